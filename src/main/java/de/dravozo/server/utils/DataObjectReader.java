package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;
import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads data objects from DRAVOZO DAT- or RES-files.
 * 
 * This class implements an DRAVOZO .dat- or .res-file reader.
 */
public class DataObjectReader 
{
	/**
	 * Reads an DRAVOZO DAT file.
	 * Reads a DAT file and returns a list of DAT objects, which is empty if
	 * the file doesn't contain dat information.
	 * @param filename The filename that contains the dat information.
	 * @return The list of DAT objects in the file.
	 * @throws IOException If an error occured while reading the file.
	 */
	public static DataObject[] readConfigurationFromFile(String filename) throws IOException, IllegalArgumentException
	{
		// open the file
		InputStream datStream = new FileInputStream(filename);
		// The stream is closed even when parsing throws.
		DataObject[] datList;
		try
		{
			datList = readConfigurationFromStream(datStream);
		}
		finally
		{
			datStream.close();
		}
		return datList;
	}
	
	/**
	 * Reads a DAT list from an InputStream and returns a list of DAT objects, which
	 * is empty if there is no dat information in the stream.
	 * @param inputStream The stream to read the dat information from.
	 * @return A list of dat information from the stream.
	 * @throws IOException If an error occured while reading the stream
	 */
	public static DataObject[] readConfigurationFromStream(InputStream inputStream) throws IOException, IllegalArgumentException
	{
		// An empty document gives an empty array, not null.
		DataObject[] datList = null; 
		String firstUrl = null;
		
		try
		{
			Vector list = new Vector();
			XMLParser parser = new XMLParser();
			parser.setInput(inputStream);
	
			// parse data objects
			int event;
			do
			{
				event = parser.next();
				if (event == XMLParser.START_TAG) // start of an element
				{
					// Only Dat and Result elements are read; all other elements are skipped.
					if (parser.getName().equals("Dat") || parser.getName().equals("Result"))
					{
						// parse the data object
						list.add(DataObjectFactory.createDataObject(parser));
						
						// check all urls are equal
						if (firstUrl == null)
							firstUrl = ((DataObject)list.elementAt(0)).getUrl();
						else
						{
							// Every object must share the url of the first one; for example a Dat
							// with url "a" followed by one with url "b" is rejected.
							if (!firstUrl.equals(((DataObject)list.elementAt(list.size()-1)).getUrl()))
							{ throw new IllegalArgumentException("All urls in a data object file must be of the same url!"); }
						}
					}
				}
			} while (event != XMLParser.END_DOCUMENT); // until the end of the document
		
			// return the list
			datList = new DataObject[list.size()];
			for (int cnt=0;cnt<list.size();cnt++)
				datList[cnt] = (DataObject)list.get(cnt);
		}
		catch (XMLParserException e)
		{
			// Parser errors are reported as IOException, but IllegalArgumentException from the url
			// check passes through unchanged.
			throw new IOException("Error reading dat file: "+e.getMessage());
		}		
		
		return datList;
	}
	
	/**
	 * Parses first, then validates every object; it fails on the first invalid one.
	 */
	public static DataObject[] readConfigurationFromStreamValidated(InputStream inputStream, Hashtable interfaces) throws IOException, IllegalArgumentException
	{
		DataObject[] list =	readConfigurationFromStream(inputStream);
		DataObjectReader.validateDataObjects(interfaces, list);
		return list;
	}
	
	public static DataObject[] readConfigurationFromFileValidated(String filename, Hashtable interfaces) throws IOException, IllegalArgumentException
	{
		DataObject[] list =	readConfigurationFromFile(filename);
		DataObjectReader.validateDataObjects(interfaces, list);
		return list;
	}

	/**
	 * Objects whose url maps to a function interface (type 0) are checked as function output; all
	 * others are checked as type data.
	 */
	private static void validateDataObjects(Hashtable interfaces,DataObject[] list) throws IllegalArgumentException 
	{
		for (int cnt=0;cnt<list.length;cnt++)
		{
			AbstractInterface iface = (AbstractInterface)interfaces.get(list[cnt].getUrl());
			if (iface != null && iface.getInterfaceType() == 0) // function interface
			{ DataObjectValidator.validateFunctionObject(list[cnt],interfaces, false); }
			else
			{ DataObjectValidator.validateDataObject(list[cnt],interfaces); }
		}
	}
}
