package de.dravozo.server.command.internal;

import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Heartbeat command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class HeartbeatCommandSrv extends AbstractServerCommand {

	private final int ival;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id sent with the command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param ival
	 *            The heartbeat interval
	 */
	public HeartbeatCommandSrv(Integer requestID, int sessionID, int ival)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		// The interval is stored as received, with no range check.
		this.ival = ival;
	}

	/**
	 * The interval between two heartbeat messages.
	 * 
	 * @return The heartbeat interval
	 */
	public int getIval() {
		// The interval sent with the heartbeat request.
		return ival;
	}

	/**
	 * The heartbeat reply has no body to write.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Heartbeat";
	}

}
