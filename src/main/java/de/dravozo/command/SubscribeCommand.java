package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents a Subscribe-Command.
 */
public final class SubscribeCommand extends ClientCommand
{
	private boolean timeStamp;
	private String url;
	private int ival;
	private boolean content;
    private AsyncCallback resultListener;

    /**
     * This method configures the subscribe command.
     * @param resURI the URI of the resource to subscribe.
     * @param ival the ivalue is milliseconds.
     * @param content the ivalue if the content should be transmited. 
     * @param timeStamp the ivalue if it should use a timestamp.
     * @param listener the message queue who recieved the results.
     */
    public void configure(String resURI, int ival, boolean content, boolean timeStamp, AsyncCallback listener)
    throws IllegalArgumentException
    {
    	configure(resURI, ival, content, timeStamp);
        resultListener = listener;
    }

    /**
     * This method configures the subscribe command.
     * @param resURI the URI of the resource to subscribe.
     * @param ival the ivalue is milliseconds.
     * @param content the ivalue if the content should be transmited. 
     * @param timeStamp the ivalue if it should use a timestamp.
     */
	public void configure(String resURI, int ival, boolean content, boolean timeStamp)
	throws IllegalArgumentException
	{
		// The listener is cleared first; the five-argument overload sets it again only after this
		// method returns without throwing.
		resultListener = null;
		this.url = resURI;
		this.timeStamp = timeStamp;
		this.ival = ival;
		this.content = content;
		checkUrl(url);
		// Fields are assigned before validation, so a rejected URL or interval still overwrites
		// the stored values.
		if (ival < 0 || ival > 60000)
			throw new IllegalArgumentException("The parameter ival must between 0 and 60000!");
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
        // An interval of 0 is sent by leaving the attribute out.
        if (ival != 0)
        {
            writer.appendAttribute("ival",new Integer(ival).toString());
        }
        // Version 1.0 needs notification="onChange" and versions 1.1 to 1.2 need "onUpdate"; from
        // 1.3 on, and for any other major version, no notification attribute is written.
        if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() == 0)
        {
            writer.appendAttribute("notification","onChange");
        }
        else if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() < 3)
        {
            writer.appendAttribute("notification","onUpdate"); // for backwards compatibility SLAP-Client <= 1.2 handles onUpdate notifications
        }
        // Content defaults to true on the wire, so only false is written.
        if (content == false)
            writer.appendAttribute("content","false");
        if (timeStamp == true)
        {
        	// Version 1.0 spells the enabled timestamp as "enable"; later versions use "true".
        	if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() == 0)
        	{
        		writer.appendAttribute("timeStamp","enable");
        	}
        	else
        	{
        		writer.appendAttribute("timeStamp","true");
        	}
        }
        writer.appendCloseElement();
	}
	
	public AsyncCallback getCallback()
	{
        return resultListener;
	}
	
	public String getSignature()
	{
		return "Subscribe";
	}
}
