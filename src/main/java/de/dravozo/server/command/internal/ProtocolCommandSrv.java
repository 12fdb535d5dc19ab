package de.dravozo.server.command.internal;

import de.dravozo.Capabilities;
import de.dravozo.DravozoConstants;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.markup.ProtocolFactorySrv;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Protocol command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class ProtocolCommandSrv extends AbstractServerCommand {

	private final int majorVersion;

	private Capabilities caps;

	private final boolean returnCapabilities;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param majorVersion
	 *            The magior version request from the client.
	 * @param returnCapabilities
	 *            True if the capabilities within the response should be send to
	 *            the client or false.
	 */
	public ProtocolCommandSrv(Integer requestID, int sessionID,
			int majorVersion, boolean returnCapabilities)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		this.majorVersion = majorVersion;
		// The capabilities stay null until configureResponse sets them.
		this.caps = null;
		this.returnCapabilities = returnCapabilities;


	}

	/**
	 * Getter method.
	 * 
	 * @return The major version number from the request.
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Callback method.
	 * 
	 * @param capabilities
	 *            The capabilities to return.
	 * @throws IllegalArgumentException
	 *             If capabilities are null.
	 */
	public void configureResponse(Capabilities capabilities)
			throws IllegalArgumentException {
		if (capabilities == null) {
			throw new IllegalArgumentException(
					"Null argument for capabilities not allowed");
		}

		this.caps = capabilities;
		setConfigured(true);
	}

	

	/**
	 * Writes the reply command to the output stream as if it was an dravozo
	 * markup.
	 * 
	 * @param writer
	 *            The print writer to write the output to.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

		if (getStatus() == DravozoConstants.STATUS_OK) {
			// If capabilities were not requested, the successful reply has no body.
			if (returnCapabilities) {
				// A 1.0 or 1.1 session is raised to 1.2 before the capabilities are written. Later
				// output uses the raised minor version.
				if (writer.getProtocolMajorVersion() == 1
						&& writer.getProtocolMinorVersion() < 2) {
					// Protocol was upgraded:
					writer.setProtocolMinorVersion(2);
				}
				ProtocolFactorySrv.writeXML(writer, caps);
			}
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Protocol";
	}

}
