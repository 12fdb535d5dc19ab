package de.dravozo.server.command.internal;

import de.dravozo.AbstractInterface;
import de.dravozo.DravozoConstants;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.markup.InterfaceFactorySrv;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Interface command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class InterfaceCommandSrv extends AbstractServerCommand {
	private AbstractInterface iface;

	private final String url;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param url
	 *            The url for which to return the interface
	 */
	public InterfaceCommandSrv(Integer requestID, int sessionID, String url)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		this.url = url;

	}

	/**
	 * Method used by the callback handler to provide the result of the
	 * interface command.
	 * 
	 * @param simpleInterface
	 *            The result of the interface command.
	 * @throws IllegalArgumentException
	 *             If null is passed to simpleInterface.
	 */
	public void configureResponse(AbstractInterface simpleInterface)
			throws IllegalArgumentException {
		// A null interface is rejected, so writeXML on status 0 has an interface to write.
		if (simpleInterface == null) {
			throw new IllegalArgumentException(
					"Null argument for simpleInterface not allowed");
		}

		this.iface = simpleInterface;
		setConfigured(true);
	}

	/**
	 * Getter Method.
	 * 
	 * @return The url of this object
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Writes the reply command to the output stream as if it was an dravozo
	 * markup.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

		if (getStatus() == DravozoConstants.STATUS_OK) {
			// The interface is written only on success. Otherwise the body is empty.
			InterfaceFactorySrv.writeXML(writer, iface);
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Interface";
	}

}
