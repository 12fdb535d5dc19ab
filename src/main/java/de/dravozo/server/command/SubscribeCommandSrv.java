package de.dravozo.server.command;

import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * 
 * Class which implements a Subscribe command of the Dravozo-protocol on server-side.
 * 
 *
 */
public final class SubscribeCommandSrv extends AbstractServerCommand {
    private final boolean timeStamp;
    private final String url;
    private final int ival;
    private final boolean content;


	/**
	 * ctor
	 * 
	 * @param requestID
	 * @param sessionID		
	 * @param url
	 *            The Url which connects to the callback.
	 * @param ival
	 *            The interval for periodic notification or for &lt; 0.
	 * @param content
	 *            Whether the content of the source should be subscription on
	 *            the client side. If ival &lt; 0, contend is ignored.
	 * @param timeStamp
	 *            Whether any status message from the source should be
	 *            subscribed on the client side.
	 */
	public SubscribeCommandSrv(Integer requestID, int sessionID, String url,
			int ival, boolean content, boolean timeStamp)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		this.url = url;
		// A negative ival means no periodic notification, and content is then ignored.
		this.ival = ival;
		this.content = content;
		this.timeStamp = timeStamp;
	}

	/**
	 * Getter method.
	 * 
	 * @return Whether any status message from the source should be subscribed
	 *         on the client site.
	 */
	public boolean isTimeStamp() {
		// Whether status messages from the source are subscribed on the client side.
		return timeStamp;
	}

	/**
	 * Getter method.
	 * 
	 * @return The url which connects to the callback.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Getter method.
	 * 
	 * @return The interval for periodic notification or &lt; 0.
	 */
	public int getIval() {
		return ival;
	}

	/**
	 * Getter method.
	 * 
	 * @return Whether the content of the source should be subscription on the
	 *         client side. If ival &lt; 0, contend is ignored.
	 */
	public boolean isContent() {
		return content;
	}

	/**
	 * The subscribe reply has no body to write.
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
		return "Subscribe";
	}

}
