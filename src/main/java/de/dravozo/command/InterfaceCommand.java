package de.dravozo.command;

import de.dravozo.AbstractInterface;
import de.dravozo.AsyncCallback;
import de.dravozo.markup.InterfaceFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents an Interface-Command.
 */
public final class InterfaceCommand extends ClientCommand
{
	private String url;
    private AbstractInterface interfaceDescription;
    private AsyncCallback resultListener;

    /**
 	 * This method configures the interface command.
 	 * @param procURI The URI of the procedure.
 	 * @param listener The message queue.
 	 * @throws IllegalArgumentException if one of the specified argument is not valid.
 	 */
    public void configure(String procURI, AsyncCallback listener)
    throws IllegalArgumentException
    {
        // The delegate resets the listener to null, so the listener is assigned only afterwards.
        configure(procURI);
        resultListener = listener;
    }

    /**
     * This method configures the interface command.
     * @param procURI The URI of the procedure.
     * @throws IllegalArgumentException if one of the specified argument is not valid.
     */
	public void configure(String procURI)
	throws IllegalArgumentException
	{
		this.url = procURI;
		checkUrl(url);
		resultListener = null;
		// Discards a description from an earlier request so that getInterface returns null until a
		// new response is parsed.
		interfaceDescription = null;
		super.setConfigured(true);
	}
	
	public void extractDataFromEnvelopeBody(XMLParser xmlp)
	throws IllegalArgumentException, XMLParserException, IOException
	{
		// Unlike GetCommand, this does not advance the parser first; the factory is handed the
		// parser at its current position.
		interfaceDescription = InterfaceFactory.createInterfaceObject(xmlp);
    }
	
	public void writeXML(XMLWriter writer)
	throws IOException
	{
    	// Protocol 1.0 names this request ObjectInfo; every later version uses Interface with the
    	// same url attribute.
    	if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() == 0)
    	{
    		writer.appendOpenElement("ObjectInfo");
    	}
    	else
    	{
    		writer.appendOpenElement("Interface");
    	}
    	writer.appendAttribute("url",url);
        writer.appendCloseElement();
	}
	
    /**
     * This method returns the interface of the procedure.
     * @return The interface of the procedure.
     */
    public AbstractInterface getInterface()
    {
        return interfaceDescription;
    }
	
	public AsyncCallback getCallback()
	{
        return resultListener;
	}

	public String getSignature()
	{
		return "Interface";
	}
}
