package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.Capabilities;
import de.dravozo.markup.CapabilitiesFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This class represents an Protocol-Command.
 */
public final class ProtocolCommand extends ClientCommand
{
	private int majorVersion;
	private boolean returnCapabilities;
    private Capabilities remoteCapabilities = null;
    
    /**
     * This method returns the remote capabilities of the server.
     * @return The remote capabilities of the server.
     */
    public Capabilities getCapabilities()
    {
        return remoteCapabilities;
    }
	
    /**
     * This method configures a protocol command.
     * @param majorVersion The major version.
     * @param returnCapabilities Indicator if the capabilities should be send or not.
     */
	public void configure(int majorVersion, boolean returnCapabilities)
	throws IllegalArgumentException
	{
		this.majorVersion	  = majorVersion;
		this.returnCapabilities  = returnCapabilities;
        // No range check is made on the version, so any int is accepted and written out.
        super.setConfigured(true);
	}
	
	public void extractDataFromEnvelopeBody(XMLParser xmlp)
	throws XMLParserException, IOException
	{
		// A response body may hold no capabilities; only a following start tag is parsed,
		// otherwise remoteCapabilities keeps its previous value.
		xmlp.nextTag();
		if (xmlp.isStartTagEvent())
			remoteCapabilities = CapabilitiesFactory.createCapabilities(xmlp);
    }
	
	public void writeXML(XMLWriter writer)
	throws IOException
	{
    	writer.appendOpenElement(getSignature());
        writer.appendAttribute("version",new Integer(majorVersion).toString());
        // The attribute is omitted when false rather than sent as "false".
        if (returnCapabilities)
            writer.appendAttribute("returnCapabilities","true");
    	writer.appendCloseElement();
	}
	
	public AsyncCallback getCallback()
	{
		return null;
	}

	public String getSignature()
	{
		return "Protocol";
	}
}
