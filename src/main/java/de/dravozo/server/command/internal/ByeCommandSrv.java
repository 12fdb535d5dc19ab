package de.dravozo.server.command.internal;

import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Bye command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class ByeCommandSrv extends AbstractServerCommand {

	/**
	 * ctor
	 * 
	 * @param requestID
	 * @param sessionID
	 */
	public ByeCommandSrv(Integer requestID, int sessionID) {
		super(sessionID);

		// A Bye reply only carries its request id and session. It has no body.
		setID(requestID);
	}

	/**
	 * writes the bye command to the outputstream.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {
		// nothing to write
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		// The command name sent on the wire.
		return "Bye";
	}

}
