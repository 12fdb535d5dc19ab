package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents a Heartbeat-Command.
 */
public final class HeartbeatCommand extends ClientCommand
{
	private int ival;

    /**
     * This method configures the heartbeat command.
     * @param ival int the ivalue in seconds.
     * @throws IllegalArgumentException if ival is not in range.
     */
	public void configure(int ival)
	throws IllegalArgumentException
	{
		this.ival = ival;
		// Zero switches the heartbeat off; 60 is the largest accepted interval in seconds. The
		// value is stored before the check, so a rejected value is still kept.
		if (ival < 0 || ival > 60)
			throw new IllegalArgumentException("ival out of range, must be beween 0 (off) and 60 seconds");
		super.setConfigured(true);
	}
	
	public void extractDataFromEnvelopeBody(XMLParser xmlp)
	throws XMLParserException
	{}
	
	public void writeXML(XMLWriter writer)
	throws IOException
	{
    	writer.appendOpenElement(getSignature());
        // The interval goes out as a decimal string, for example 30 becomes ival="30".
        writer.appendAttribute("ival",new Integer(ival).toString());
    	writer.appendCloseElement();
	}
	
	public AsyncCallback getCallback()
	{
		return null;
	}

	public String getSignature()
	{
		return "Heartbeat";
	}
}
