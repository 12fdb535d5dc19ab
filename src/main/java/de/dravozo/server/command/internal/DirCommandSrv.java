package de.dravozo.server.command.internal;

import de.dravozo.DravozoConstants;
import de.dravozo.UrlList;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.markup.UrlListFactorySrv;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class which implements a Dir command of the Dravozo-protocol on server-side.
 * 
 * 
 */
public final class DirCommandSrv extends AbstractServerCommand {

	

	private final int fromEntry;

	private final int numOfEntries;

	private final String urlPattern;

	private UrlList urlList;

	/**
	 * ctor
	 * 
	 * @param requestID
	 *            The request id for this command.
	 * @param sessionID
	 *            The session the command belongs to.
	 * @param urlPattern
	 *            The matching pattern for the url
	 * @param fromEntry
	 *            The index of the first entry to return
	 * @param numOfEntries
	 *            The number of entries to return
	 */
	public DirCommandSrv(Integer requestID, int sessionID, String urlPattern,
			int fromEntry, int numOfEntries) throws IllegalArgumentException {
		super(sessionID);

		setID(requestID);
		this.urlPattern = urlPattern;
		// Paging values are stored as they are received, with no range check.
		this.fromEntry = fromEntry;
		this.numOfEntries = numOfEntries;


	}

	/**
	 * Method used by the callback handler to provide the result of the dir
	 * command.
	 * 
	 * @param urlList
	 *            The result of the dir command.
	 * @throws IllegalArgumentException
	 *             If null is passed to urlList.
	 */
	public void configureResponse(UrlList urlList)
			throws IllegalArgumentException {
		// A null list is rejected, so writeXML on status 0 never writes a null list after the
		// command is configured.
		if (urlList == null) {
			throw new IllegalArgumentException(
					"Null argument for urlList not allowed");
		}

		this.urlList = urlList;
		setConfigured(true);
	}

	/**
	 * Getter Method.
	 * 
	 * @return The index of the first entry to return.
	 */
	public int getFromEntry() {
		return fromEntry;
	}

	/**
	 * Getter Method.
	 * 
	 * @return The number of entries to return.
	 */
	public int getNumOfEntries() {
		return numOfEntries;
	}

	/**
	 * Getter Method.
	 * 
	 * @return The url matching pattern.
	 */
	public String getUrlPattern() {
		return urlPattern;
	}

	

	/**
	 * Writes the reply command to the output stream as if it was an dravozo
	 * markup.
	 */
	@Override
	public void writeXML(XMLWriter writer) throws IOException {

		// The list is written only on success. Otherwise the reply has no body.
		if (getStatus() == DravozoConstants.STATUS_OK) {
			UrlListFactorySrv.writeXML(writer, urlList);
		}
	}

	/**
	 * @return The signature of this command.
	 */
	@Override
	public String getSignature() {
		return "Dir";
	}

}
