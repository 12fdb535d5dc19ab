package de.dravozo.server.command;

import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Call command of the Dravozo-protocol on server-side.
 * 
 *
 */
public final class CallCommandSrv extends AbstractServerCommand {

	private final DataObject requestData;

	private DataObject resultData;

	private final String url;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session id this command belongs to.
	 * @param url
	 *            The url of the callee
	 * @param requestData
	 *            The data to pass to the callee.
	 */
	public CallCommandSrv(Integer requestID, int sessionID,
					   String url, DataObject requestData
					   ) throws IllegalArgumentException {
		super(sessionID);

		// The request id is set right after the base constructor, so the reply can be matched to
		// its request.
		setID(requestID);
		this.url = url;
		this.requestData = requestData;
	}

	/**
	 * Method used by the callback handler to provide the result of the call
	 * command.
	 * 
	 * @param resultData
	 *            The result of the call command.
	 * @throws IllegalArgumentException
	 *             If null is passed to resultData.
	 */
	public void configureResponse(DataObject resultData)
			throws IllegalArgumentException {
		// A null result is rejected here, so writeXML never writes a null result after the call is
		// marked configured.
		if (resultData == null) {
			throw new IllegalArgumentException(
					"Null argument for resultData not allowed");
		}

		this.resultData = resultData;
		// The call is marked configured only after resultData is assigned, so a configured call
		// always has a result.
		setConfigured(true);
	}
	
	/**
	 * getter method.
	 * 
	 * @return The data to pass to the callee.
	 */
	public DataObject getRequestData() {
		return this.requestData;
	}

	/**
	 * getter method.
	 * 
	 * @return The url of the callee
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * Writes the reply command to the output stream as if it was an dravozo
	 * markup.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

		// The result is written only on STATUS_OK. Any other status leaves the body empty, which
		// includes a call cancelled by CallWorker.cancel with STATUS_ERROR.
		if (getStatus() == DravozoConstants.STATUS_OK) {
			// The result goes in a Result envelope. GetCommandSrv passes OBJECT_ENVELOPE_OBJECTDATA in
			// the same place.
			DataObjectFactory.writeXML(writer, resultData, true, DataObjectFactory.OBJECT_ENVELOPE_RESULT, url);
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Call";
	}


}
