package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents a Unsubscribe-Command.
 */
public final class UnsubscribeCommand extends ClientCommand
{
	private String url;
    private AsyncCallback resultListener;
    
    /**
     * This method configures the unsubscribe command.
     * @param resURI the URI of the resource to unsubscribe.
     * @param listener the message queue who receive the results.
     */
    public void configure(String resURI, AsyncCallback listener)
    throws IllegalArgumentException
    {
    	configure(resURI);
    	resultListener = listener;
    }

    /**
     * This method configures the unsubscribe command.
     * @param resURI the URI of the resource to unsubscribe.
     */
	public void configure(String resURI)
	throws IllegalArgumentException
	{
		// Cleared before the URL check so that a failed configure never leaves an old listener
		// attached.
		resultListener = null;
		this.url = resURI;
		checkUrl(url);
		super.setConfigured(true);
	}
	
	public void extractDataFromEnvelopeBody(XMLParser xmlp)
	throws XMLParserException
	{}
	
	public void writeXML(XMLWriter writer)
	throws IOException
	{
    	writer.appendOpenElement(getSignature());
    	writer.appendAttribute("url",url);
        writer.appendCloseElement();
	}
	
	public AsyncCallback getCallback()
	{
        return resultListener;
	}
	
	public String getSignature()
	{
		return "Unsubscribe";
	}
}
