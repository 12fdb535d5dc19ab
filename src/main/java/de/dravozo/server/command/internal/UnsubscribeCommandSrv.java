package de.dravozo.server.command.internal;

import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Unsubscribe command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class UnsubscribeCommandSrv extends AbstractServerCommand {
	private final String url;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param url
	 *            Url of the object from which to unsubscribe.
	 */
	public UnsubscribeCommandSrv(Integer requestID, int sessionID, String url)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		// The url is stored as received, with no check.
		this.url = url;
	}

	/**
	 * 
	 * @return The url of the object to unsubscribe.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The unsubscribe reply has no body to write.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		// The command name sent on the wire.
		return "Unsubscribe";
	}

}
