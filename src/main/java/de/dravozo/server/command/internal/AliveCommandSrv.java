package de.dravozo.server.command.internal;

import de.dravozo.DravozoConstants;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements an Alive command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class AliveCommandSrv extends AbstractServerCommand {
	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 */
	public AliveCommandSrv(Integer requestID, int sessionID) {
		super(sessionID);

		setID(requestID);
	}

	/**
	 * Writes the reply command to the output stream as if it was an dravozo
	 * markup.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {
		// This is the only place that sets the status. Writing an Alive reply always reports
		// success and has no body.
		setStatus(DravozoConstants.STATUS_OK);
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Alive";
	}



}
