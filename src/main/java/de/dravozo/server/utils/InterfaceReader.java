package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;
import de.dravozo.markup.InterfaceFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the interface.xml file and parses its content to build an interface
 * definition Object of the Dravozo Values. This may be the base of many other
 * classes using the information provided by that file.
 */
public class InterfaceReader
{

	/**
	 * Read the interface definition from a file.
	 * 
	 * @param filename
	 *            The name of the file to be read.
	 * @return A new InterfaceDefinition object containing the interface
	 *         definition.
	 * @throws IOException
	 *             If an input output error occurs.
	 * @throws IllegalArgumentException
	 *             If the content of the file does not match the expectations.
	 */
	public static InterfaceDefinition readInterfaceDefinitionFromFile(
			String filename) throws IOException, IllegalArgumentException
	{
		InputStream stream = new FileInputStream(filename);
		try
		{
			return readInterfaceDefinitionFromStream(stream);
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Read the interface definition from a InputStream. It is ok to give an
	 * buffered InputStream here.
	 * 
	 * @param inputStream
	 *            The InputStream to read values.
	 * @return A new InterfaceDefinition object containing the interface
	 *         definition.
	 * @throws IOException
	 *             If an input output error occurs.
	 * @throws IllegalArgumentException
	 *             If the content of the file does not match the expectations.
	 */
	public static InterfaceDefinition readInterfaceDefinitionFromStream(
			InputStream inputStream) throws IOException, IllegalArgumentException
	{
		Vector list;
		AbstractInterface[] simpleList = null;
		String comment = null;
		String description = "";
		String version, serviceName;
		int serviceMajorVersion = 1;
		int serviceMinorVersion = 0;

		try
		{
			list = new Vector();
			XMLParser xmlp = new XMLParser();
			xmlp.setInput(inputStream);
			int recognized;
			serviceName = null;
			// event codes as returned by XMLParser.nextToken()
			do
			{
				recognized = xmlp.nextToken();
				// An Object, Function or Type start tag becomes an interface, and so does a
				// description comment (a COMMENT event) once a Profile name has been read: the factory
				// reads it with the interface that follows. Other comments go to the branches below.
				if (recognized == XMLParser.START_TAG
						&& (xmlp.getName().equals("Object")
								|| xmlp.getName().equals("Function") || xmlp
								.getName().equals("Type"))
						|| recognized == XMLParser.COMMENT
						&& serviceName != null
						&& xmlp.getText().indexOf(InterfaceFactory.COMMENT_DESCRIPTION_TAG) >= 0)
				{
					list.add(InterfaceFactory.createInterfaceObject(xmlp));

				}
				else if (recognized == XMLParser.COMMENT && comment == null)
				{
					comment = xmlp.getText();

				}
				else if (recognized == XMLParser.START_TAG
						&& (xmlp.getName().equals("Profile")))
				{
					// The version must have the form "major.minor", e.g. "2.5" gives 2 and 5;
					// without a dot, substring(0, -1) throws and this is reported as an invalid
					// version.
					version = xmlp.getAttribute("version");
					// With no version attribute, the defaults 1.0 are kept.
					if (version != null)
					{
						try
						{
							serviceMajorVersion = Integer.valueOf(version
									.substring(0, version.indexOf('.')))
									.intValue();
							serviceMinorVersion = Integer.valueOf(version
									.substring(version.indexOf('.') + 1))
									.intValue();
						} catch (Exception e)
						{
							throw new IllegalArgumentException(
									"Invalid argument in version attribute: "
											+ version);
						}
					}
					serviceName = xmlp.getAttribute("name");
					if (serviceName == null || serviceName.equals(""))
					{
						throw new IllegalArgumentException(
								"The 'name' attribute in a Profile must be specified!");
					}

				}
				else if (recognized == XMLParser.START_TAG
						&& (xmlp.getName().equals("About")))
				{
					// Reads one more token and takes it as the description only if it is TEXT;
					// otherwise that token is consumed and skipped.
					if (xmlp.nextToken() == XMLParser.TEXT)
					{
						description = xmlp.getText();
					}
				}
			} while (recognized != XMLParser.END_DOCUMENT);
			simpleList = new AbstractInterface[list.size()];
			for (int cnt = 0; cnt < list.size(); cnt++)
			{
				simpleList[cnt] = (AbstractInterface) list.get(cnt);
			}

		} catch (XMLParserException ex)
		{
			// Parser errors are turned into IOException, so callers only need to handle I/O and
			// argument failures.
			throw new IOException("Error reading interface file: "
					+ ex.getMessage());
		}
		// serviceName can still be null here if the input had no Profile element; this is not
		// checked.
		return new InterfaceDefinition(simpleList, description, comment,
				serviceName, serviceMajorVersion, serviceMinorVersion);
	}
}
