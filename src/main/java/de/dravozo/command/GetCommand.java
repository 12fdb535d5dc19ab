package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents an GET-Command.
 */
public final class GetCommand extends ClientCommand
{
	private String url;
    private DataObject dataObject;
    private AsyncCallback resultListener;

    /**
 	 * This method configures the get command.
 	 * @param resURI The URI of the wanted resource.
 	 * @param listener The message queue to which the result should be returned.
 	 * @throws IllegalArgumentException if the specified argument is not valid.
 	 */
    public void configure(String resURI, AsyncCallback listener)
    throws IllegalArgumentException
    {
        // The delegate clears the listener, so the assignment has to follow it.
        configure(resURI);
        this.resultListener = listener;
    }

    /**
     * This method configures the get command.
     * @param resURI The URI of the wanted resource.
     * @throws IllegalArgumentException if the specified argument is not valid.
     */
	public void configure(String resURI)
	throws IllegalArgumentException
	{
		this.url = resURI;
		// The URL is stored before it is checked, so a rejected URL still replaces the previous
		// one while the configured flag is left unchanged.
		checkUrl(url);
		// Configuring again drops any result and listener from an earlier run, so the two-argument
		// overload must set its listener after this call.
		dataObject = null;
        resultListener = null;
        super.setConfigured(true);
	}

    public void extractDataFromEnvelopeBody(XMLParser xmlp)
    throws IllegalArgumentException, XMLParserException, IOException
    {
        // Steps from the envelope body to the first child element, which the factory expects as
        // its current start tag.
        xmlp.nextTag();
        dataObject = DataObjectFactory.createDataObject(xmlp);
    }
    
	public void writeXML(XMLWriter writer)
	throws IOException
	{
    	writer.appendOpenElement(getSignature());
        writer.appendAttribute("url",url);
        writer.appendCloseElement();
	}
	
    /**
     * This method returns the retrieved DataObject.
     * @return The retrieved DataObject.
     */
    public DataObject getDataObject()
    {
        return dataObject;
    }
	
	public AsyncCallback getCallback()
	{
        return resultListener;
	}

	public String getSignature()
	{
		return "Get";
	}
}
