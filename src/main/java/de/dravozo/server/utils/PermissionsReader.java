package de.dravozo.server.utils;

import de.dravozo.server.Permissions;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to read a permissions file.
 */
public class PermissionsReader
{

	// element and attribute names of the configuration file
	private static final String PERMISSIONS_PERMIT_ELEMENT = "Permit";
	private static final String PERMISSIONS_USER_ELEMENT = "User";
	private static final String PERMISSIONS_NAME_ATTRIBUTE = "name";
	private static final String PERMISSIONS_PASSWORD_ATTRIBUTE = "password";
	private static final String PERMISSIONS_GROUP_ATTRIBUTE = "group";
	private static final String PERMISSIONS_URL_ATTRIBUTE = "url";
	private static final String PERMISSIONS_ASSIGN_ELEMENT = "Assign";
	private static final String PERMISSIONS_ACCESS_ELEMENT = "Access";
	private static final String PERMISSIONS_USERS_ELEMENT = "Users";
	private static final String PERMISSIONS_ELEMENT = "Permissions";

	/**
	 * Read the permissions from a file.
	 * 
	 * @param filename
	 *            The name of the file to be read.
	 * @return A new Permissions object containing the permission definition.
	 * @throws IOException
	 *             If an input output error occurs.
	 * @throws IllegalArgumentException
	 *             If the content of the file does not match the expectations.
	 */
	public static Permissions readConfigurationFromFile(String filename)
			throws IOException, IllegalArgumentException
	{
		InputStream stream = null;
		Permissions perms = null;
		try
		{
			stream = new FileInputStream(filename);
			perms = readConfigurationFromStream(stream);
		}
		finally
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		return perms;
	}

	/**
	 * Read the permission definition from a InputStream. It is ok to give a
	 * buffered InputStream here.
	 * 
	 * @param inputStream
	 *            The InputStream to read values from.
	 * @return A new Permissions Object containing the permission definition.
	 * @throws IOException
	 *             If an input output error occurs.
	 * @throws IllegalArgumentException
	 *             If the content of the file does not match the expectations.
	 */
	public static Permissions readConfigurationFromStream(InputStream inputStream)
			throws IOException, IllegalArgumentException
	{
		// Stays null if the input has no Permissions element; if there are several, the last one
		// wins.
		Permissions perms = null;
		try
		{
			XMLParser xmlp = new XMLParser();
			xmlp.setInput(inputStream);
			int recognized;
			// event codes as returned by XMLParser.next()
			do
			{
				// Unlike the interface reader, this uses next() rather than nextToken().
				recognized = xmlp.next();
				if ((recognized == XMLParser.START_TAG)
						&& (xmlp.getName().equals(PERMISSIONS_ELEMENT)))
				{
					perms = createPermissions(xmlp);
				}
			} while (recognized != XMLParser.END_DOCUMENT);
		}
		catch (XMLParserException ex)
		{
			throw new IOException("Error reading permissions file: "
					+ ex.getMessage());
		}
		return perms;
	}

	/**
	 * Create <code>Permissions</code> from XML data.
	 * 
	 * @param xmlp
	 *            The <code>XMLParser</code> to get the XML data from.
	 * @return The created <code>Permissions</code> Object.
	 */
	private static final Permissions createPermissions(XMLParser xmlp)
			throws IllegalArgumentException, XMLParserException, IOException
	{
		Permissions perms = new Permissions();

		if (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_ELEMENT))
		{
			xmlp.nextTag();
		}
		else throw new IllegalArgumentException(
				"Opening tag for <Permissions> expected");

		while (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_USERS_ELEMENT)
				|| xmlp.isStartTagEventAndNameEquals(PERMISSIONS_ACCESS_ELEMENT)
				|| xmlp.isEndTagEventAndNameEquals(PERMISSIONS_USERS_ELEMENT)
				|| xmlp.isEndTagEventAndNameEquals(PERMISSIONS_ACCESS_ELEMENT))
		{

			if (xmlp.isStartTagEvent())
			{
				if (xmlp.getName().equals(PERMISSIONS_USERS_ELEMENT))
				{
					createUsers(xmlp, perms);
				}
				else if (xmlp.getName().equals(PERMISSIONS_ACCESS_ELEMENT))
				{
					createAccess(xmlp, perms);
				}
			}

			// Each sub-reader returns positioned on its own end tag, and this step moves past it.
			xmlp.nextTag();
		}

		if (xmlp.isEndTagEventAndNameEquals(PERMISSIONS_ELEMENT))
		{
			return perms;
		}
		else throw new IllegalArgumentException(
				"Closing tag for <Permissions> expected");
	}

	/**
	 * Reads Assign elements inside an Access element, mapping each url to a group; both attributes
	 * must be non-empty.
	 */
	private static void createAccess(XMLParser xmlp, Permissions perms)
			throws IllegalArgumentException, XMLParserException, IOException
	{

		if (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_ACCESS_ELEMENT))
			xmlp.nextTag();
		else
			throw new IllegalArgumentException(
					"Opening tag for <Access> expected");

		while (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_ASSIGN_ELEMENT)
				|| xmlp.isEndTagEventAndNameEquals(PERMISSIONS_ASSIGN_ELEMENT))
		{

			if (xmlp.isStartTagEvent())
			{
				String url = xmlp.getAttribute(PERMISSIONS_URL_ATTRIBUTE);
				String group = xmlp.getAttribute(PERMISSIONS_GROUP_ATTRIBUTE);

				if (url == null || group == null || url.length() <= 0
						|| group.length() <= 0)
				{
					throw new IllegalArgumentException(
							"Attribute or values for 'url' and/or 'group' "
									+ "are missing in element <"
									+ PERMISSIONS_ASSIGN_ELEMENT + ">");
				}

				perms.assignGroupToUrl(url, group);
			}

			// Moves from the Assign start tag to its end tag, then past that tag, so an Assign
			// with nested elements is rejected as a missing closing tag.
			xmlp.nextTag();
		}

		if (xmlp.isEndTagEventAndNameEquals(PERMISSIONS_ACCESS_ELEMENT))
		{
		}
		else throw new IllegalArgumentException(
				"Closing tag for <Access> expected");

	}

	/**
	 * Reads User elements and their optional Permit children, which assign the user to groups; the
	 * name and password must be non-empty.
	 */
	private static void createUsers(XMLParser xmlp, Permissions perms)
			throws IllegalArgumentException, XMLParserException, IOException
	{

		if (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_USERS_ELEMENT))
			xmlp.nextTag();
		else
			throw new IllegalArgumentException(
					"Opening tag for <Users> expected");

		while (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_USER_ELEMENT)
				|| xmlp.isEndTagEventAndNameEquals(PERMISSIONS_USER_ELEMENT))
		{

			if (xmlp.isStartTagEvent())
			{
				String name = xmlp.getAttribute(PERMISSIONS_NAME_ATTRIBUTE);
				String password = xmlp
						.getAttribute(PERMISSIONS_PASSWORD_ATTRIBUTE);

				if (name == null || password == null || name.length() <= 0
						|| password.length() <= 0)
				{
					throw new IllegalArgumentException(
							"Attribute or values for 'name' and/or 'password' "
									+ "are missing in element <"
									+ PERMISSIONS_USER_ELEMENT + ">");
				}

				// The user is added before its Permit children are checked, so a later error still
				// leaves the user in perms.
				perms.addUser(name, password);

				// After this step the parser is on either the first Permit tag or, for a user with
				// no Permit children, the User end tag.
				xmlp.nextTag();
				if (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_PERMIT_ELEMENT))
				{
					while (xmlp.isStartTagEventAndNameEquals(PERMISSIONS_PERMIT_ELEMENT)
							|| xmlp.isEndTagEventAndNameEquals(PERMISSIONS_PERMIT_ELEMENT))
					{

						if (xmlp.isStartTagEvent())
						{
							String group = xmlp
									.getAttribute(PERMISSIONS_GROUP_ATTRIBUTE);

							if (group == null || group.length() <= 0)
							{
								throw new IllegalArgumentException(
										"Attribute or values for 'group' "
												+ "are missing in element <"
												+ PERMISSIONS_PERMIT_ELEMENT
												+ ">");
							}

							perms.addUserToGroup(name, group);
						}
						xmlp.nextTag();
					}

					// The Permit loop must stop on the User end tag; any other element here is an
					// error.
					if (xmlp.isEndTagEventAndNameEquals(PERMISSIONS_USER_ELEMENT))
					{
					}
					else throw new IllegalArgumentException(
							"Closing tag for <" + PERMISSIONS_USER_ELEMENT
									+ "> expected");
				}
			}
			// Moves past the User end tag, or past whatever tag the user-with-no-Permit case
			// stopped on.
			xmlp.nextTag();
		}

		if (xmlp.isEndTagEventAndNameEquals(PERMISSIONS_USERS_ELEMENT))
		{
		}
		else throw new IllegalArgumentException(
				"Closing tag for <Users> expected");
	}

}
