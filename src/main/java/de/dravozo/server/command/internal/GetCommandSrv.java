package de.dravozo.server.command.internal;

import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Get command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class GetCommandSrv extends AbstractServerCommand {

	private final String url;

	private DataObject returnObject;

	/**
	 * Constructs a new get command.
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param url
	 *            The url for the information targeted in this command.
	 */
	public GetCommandSrv(Integer requestID, int sessionID, String url)
			throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		// The url is stored as received. It is also passed to the writer as the name of the
		// returned object.
		this.url = url;

	}

	/**
	 * Method used by the callback handler to provide the result of the get
	 * command.
	 * 
	 * @param returnObject
	 *            The result of the get command.
	 * @throws IllegalArgumentException
	 *             If null is passed to returnObject.
	 */
	public void configureResponse(DataObject returnObject)
			throws IllegalArgumentException {
		// A null result is rejected, so a configured Get always has an object to write.
		if (returnObject == null) {
			throw new IllegalArgumentException(
					"Null argument for returnObject not allowed");
		}

		this.returnObject = returnObject;
		setConfigured(true);
	}

	/**
	 * Getter Method.
	 * 
	 * @return The url from which to retrieve information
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
			// Unlike Call, which uses a Result envelope, this uses an ObjectData envelope.
			DataObjectFactory.writeXML(writer, returnObject, true, DataObjectFactory.OBJECT_ENVELOPE_OBJECTDATA, url);
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Get";
	}

}
