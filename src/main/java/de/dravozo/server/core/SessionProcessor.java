package de.dravozo.server.core;

import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.command.Status;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.command.internal.ByeCommandSrv;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.markup.ServerCommandFactory;
import de.dravozo.server.markup.StatusFactorySrv;
import de.dravozo.transport.TransportConnection;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionProcessor implements Runnable {

	private static int sessionCount = 0;

	private final Logger log = Logger.getLogger(SessionProcessor.class);
	/**
	 * Connection
	 */
	private TransportConnection transportConnection;
	/**
	 * Executer
	 */
	private SessionWorker sessionWorker;
	/**
	 * Session identifier
	 */
	private int sessionID;
	/**
	 * XML writer syncronized to write xml elements during session processing
	 * status <Dat> update or results from a DRAVOZO command
	 */
	private XMLWriter xmlWriter;
	/**
	 * XML parser
	 */
	private XMLParser inXML;
	/**
	 * Network input stream
	 */
	private InputStream inStream;
	/**
	 * Network output stream
	 */
	private OutputStream outStream;
	/**
	 * True, if the session gets terminated and session handlers will be stopped
	 */
	private boolean terminated;
	private final Object terminatedSyncObject = new Object();

	/**
	 * inbound data thread
	 */
	private Thread workerThread = null;

	private ServerCore serverCore;

	/**
	 * Create a new session processor.
	 * 
	 * @param serverCore
	 *            the server core owning this session.
	 * @param transportConnection
	 *            a valid connection.
	 * @throws IOException
	 */
	public SessionProcessor(ServerCore serverCore, TransportConnection transportConnection)
			throws IOException, Exception {
		initialize(serverCore, transportConnection);
	}

	/**
	 * Sets up streams, the session worker, XML writer and parser and starts
	 * the inbound data thread.
	 */
	private void initialize(ServerCore serverCore, TransportConnection transportConnection)
			throws Exception {
		terminated = false;
		// sessionCount is a static counter read and incremented without a lock, so ids are unique
		// only while sessions are created one at a time.
		sessionID = sessionCount;
		sessionCount++;
		log.debug("Starting session processor for session id: " + sessionID);

		this.transportConnection = transportConnection;
		this.serverCore = serverCore;

		inStream = transportConnection.getInputStream();
		outStream = transportConnection.getOutputStream();

		// Create and initialize session worker
		try {
			sessionWorker = new SessionWorker(serverCore, this, sessionID);
		} catch (Exception e) {
			throw new Exception("Cound not initialize session worker. Root cause: " + e.getMessage());
		}

		// Create XML parser for incoming DRAVOZO messages
		// Create XML writer with the server's output envelope
		try {
			xmlWriter = new XMLWriter(transportConnection, serverCore.getOutputEnvelope());
			inXML = new XMLParser();
			workerThread = new Thread(this,
					"de.dravozo.server.core.SessionProcessor: Session inbound data processing thread for id: "
							+ sessionID);
			// The thread is started before the constructor returns, so run() may send <Init/>
			// before the caller has stored this object.
			workerThread.start();
		} catch (Exception e) {
			throw new IOException(
					"Error while initializing the session processor for session: "
							+ sessionID + ". Root cause: " + e.getMessage());
		}

		log.debug("Session processor for session id: " + sessionID
				+ " started sucessful");
	}

	/**
	 * An I/O failure returns an empty string instead of throwing.
	 */
	public String getLocalAddress() {
		try {
			return transportConnection.getLocalAddress();
		} catch (IOException e) {
			return "";
		}
	}

	public String getRemoteAddress() {
		try {
			return transportConnection.getRemoteAddress();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Notify the session that an updated data object must be send to the client
	 * as DRAVOZO <Dat> element. This method may be called by a different thread
	 * than a workerthread.
	 * 
	 * @param dataObject
	 */
	public void notifyDataObjectUpdate(DataObject dataObject) {
		sessionWorker.notifyDataObjectUpdate(dataObject);
	}

	/**
	 * Send status messsages and their valid id to the client. For msg == null
	 * or msg.length() == 0 the msg is not setted.
	 * 
	 * @param dravozoStatusCode
	 * @param requestID
	 * @param msg
	 * @throws IOException
	 */
	public void sendSimpleResponse(int dravozoStatusCode, Integer requestID,
			String msg) throws IOException {
		// Once terminated, all sends return quietly, so callers still running after close do not
		// touch closed streams.
		if (terminated)
			return;
		String requestIDStr = "<none>";
		if (requestID != null)
			requestIDStr = requestID.toString();
		log.trace("Send <Rsp> for session id: " + getSessionID() + ", cmd id: "
				+ requestIDStr + " with code: "
				+ getResponseStatusAsString(dravozoStatusCode));
		try {
			// Every send locks on xmlWriter, because the worker and other threads (for example
			// data updates) write to the same stream; without the lock, elements from different
			// threads could interleave.
			synchronized (xmlWriter) {
				xmlWriter.appendOpenElement("Rsp");
				if (requestID != null)
					xmlWriter.appendAttribute("id", requestID.toString());

				xmlWriter.appendAttribute("status",
						getResponseStatusAsString(dravozoStatusCode));

				if (msg != null && msg.length() > 0)
					xmlWriter.appendAttributeProtected("msg", msg);

				xmlWriter.appendCloseElement();
				xmlWriter.flush();
			}
		} catch (IOException e) {
			log.trace("Terminating session, because i/o error sending command <Rsp/>. Root cause: "
					+ e.getMessage());
			closeInternal();
			throw e;
		}
	}

	/**
	 * 
	 * @param requestID
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public void sendProcessing(Integer requestID) throws IOException,
			IllegalArgumentException {
		sendSimpleResponse(DravozoConstants.STATUS_PROCESSING, requestID, null);
	}

	/**
	 * Send the response of a command to the client. For msg == null
	 * or msg.length() == 0 the msg is not setted.
	 * 
	 * @param cmd
	 * @throws IOException
	 */
	public void sendCommandResponse(AbstractServerCommand cmd)
			throws IOException {
		if (terminated)
			return;
		// Construct log message
		String lmsg = "Send <Rsp> for cmd: " + cmd.getSignature()
				+ ", session id: " + cmd.getSessionID() + ", msg: "
				+ cmd.getMsg() + " ," 
				+ "status: " + getResponseStatusAsString(cmd.getStatus());
		if (cmd.getID() != null)
			log.trace(lmsg + ", cmd id: " + cmd.getID().toString());
		else
			log.trace(lmsg + " for command with no id.");

		try {
			synchronized (xmlWriter) {
				xmlWriter.appendOpenElement("Rsp");
				if (cmd.getID() != null)
					xmlWriter.appendAttribute("id", cmd.getID().toString());
				// status "ok" is not written
				if (cmd.getStatus() != DravozoConstants.STATUS_OK)
					xmlWriter.appendAttribute("status",
							getResponseStatusAsString(cmd.getStatus()));
				String msg = cmd.getMsg();
				if (msg != null && msg.length() > 0)
					xmlWriter.appendAttributeProtected("msg", msg);

				cmd.writeXML(xmlWriter);
				xmlWriter.appendCloseElement();
				xmlWriter.flush();
			}
		} catch (IOException e) {
			log.trace("Terminating session, because i/o error sending command <Rsp/>. Root cause: "
					+ e.getMessage());
			closeInternal();
			throw e;
		}
	}

	/**
	 * 
	 * @param dataObject
	 * @param sendContent true, if the content of the data object is written,
	 * 			otherwise only an empty update for its url is sent.
	 * @throws IOException
	 */
	public void sendDat(DataObject dataObject, boolean sendContent)
			throws IOException {
		if (terminated)
			return;
		try {
			synchronized (xmlWriter) {
				if (sendContent)
					DataObjectFactory.writeXML(xmlWriter, dataObject, true, DataObjectFactory.OBJECT_ENVELOPE_DAT,
							dataObject.getUrl());
				else
					// empty update without content to save network traffic
					DataObjectFactory.writeXML(xmlWriter, null, true, DataObjectFactory.OBJECT_ENVELOPE_DAT,
							dataObject.getUrl());
				xmlWriter.flush();
			}
		} catch (IOException e) {
			log.trace("Terminating session, because i/o error sending <Dat/>. Root cause: "
					+ e.getMessage());
			closeInternal();
			throw e;
		}
	}

	/**
	 * Send status messsages to the client.
	 * 
	 * @param status
	 * @throws IOException
	 */
	public void sendStatus(Status status) throws IOException {
		if (terminated)
			return;
		log.trace("Send <Status> for session id: " + sessionID
				+ ", content: " + status.toString());
		try {
			synchronized (xmlWriter) {
				StatusFactorySrv.writeXML(xmlWriter, status);
				xmlWriter.flush();
			}
		} catch (IOException e) {
			log.trace("Terminating session, because i/o error sending <Status/>. Root cause: "
					+ e.getMessage());
			closeInternal();
			throw e;
		}
	}

	/**
	 * Inbound data handler for session
	 */
	public void run() {
		boolean inXMLSync = false;
		log.debug("Starting session processor thread for session id: "
				+ getSessionID());

		// create and send <Init/> status element
		try {
			// <Init/> (status 1) is the first element sent; if it fails, terminated is set
			// directly and the read loop is skipped.
			sendStatus(new Status(1));
		} catch (Exception e) {
			log.debug("Error sending status <Init/> for session id: "
					+ getSessionID() + ". Root cause: " + e.getMessage());
			terminated = true;
		}

		// init the xml parser with the input stream
		try {
			this.inXML.setInput(inStream);
		} catch (XMLParserException e) {
			log.debug("Could not init the XMLParser for session id: "
					+ getSessionID() + " with the input stream. Root cause: "
					+ e.getMessage());
			closeInternal();
		}

		String elementName;
		while (!terminated) {
			Integer requestID = null;
			try {

				// read the next DRAVOZO element
				int nextType = inXML.next();

				// end of document terminates the session
				if (nextType == XMLParser.END_DOCUMENT) {
					log.trace("Terminating session, because of END_DOCUMENT");
					closeInternal();
				} else if (inXML.isStartTagEvent()) {
					// <Req> command received ?
					elementName = inXML.getName();
					if (elementName.equals("Req")) {
						boolean closeReqOk = false;
						// inXMLSync marks that the reader is inside a well-formed <Req> sequence;
						// once it is false, stray start tags are skipped without an error until
						// the next <Req>.
						inXMLSync = true;
						// read optional command request id
						if (inXML.isAttributeThere("id")) {
							try {
								if (inXML.isAttributeThere("id"))
									requestID = new Integer(Integer
											.parseInt(inXML.getAttribute("id")));
							} catch (NumberFormatException e) {
								// must be a number
								sendSimpleResponse(DravozoConstants.STATUS_INVALIDPARAMATER,
										null,
										"Invalid argument for request id received, but only numbers allowed");
								inXMLSync = false;
							}
						}// id=..
						// A bad id sets inXMLSync to false, so the body of this <Req> is never
						// parsed and no command is queued for it.
						if (inXMLSync) {
							// read next start element
							inXML.nextTag();
							// The command is queued with the worker before its <Rsp> is sent, so
							// the worker may still be processing when the response goes out.
							AbstractServerCommand cmd = ServerCommandFactory
									.createServerCommand(inXML, requestID,
											sessionID);
							// pass the command to the session worker (queue
							// it)
							sessionWorker.onCommand(cmd);

							// check for closing </Req> element
							nextType = inXML.nextTag();
							if (inXML.isEndTagEvent()) {
								elementName = inXML.getName();
								if (elementName.equals("Req")) {
									closeReqOk = true;
								}
							}
							// A missing </Req> gets a syntaxError; the queued
							// command still runs, but its own <Rsp> is not sent.
							if (!closeReqOk) {
								sendSimpleResponse(DravozoConstants.STATUS_SYNTAXERROR, requestID,
										"Missing closing Req element");
								inXMLSync = false;
							} else {
								sendCommandResponse(cmd);
							}

							if (cmd instanceof ByeCommandSrv) {
								log.trace("Terminating session, received <Bye/> command");
								try {
									// The 250 ms pause lets the <Rsp> for <Bye/> be flushed to the
									// client before the session is torn down.
									Thread.sleep(250);
								} catch (Exception e) {
								}
								closeInternal();
							}
						}// in sync
					} else if (inXMLSync) {
						sendSimpleResponse(DravozoConstants.STATUS_SYNTAXERROR, null,
								"Expected: Req but got: " + elementName);
						inXMLSync = false;
					}// start element Req
				}// start tag event
			} catch (IOException e) {
				log.trace("Terminating session, because of i/o error or remote connection loss. Root cause: "
						+ e.getMessage());
				closeInternal();
			} catch (XMLParserException e) {
				try {
					sendSimpleResponse(DravozoConstants.STATUS_SYNTAXERROR, requestID,
							"Invalid DRAVOZO markup received, root cause: "
									+ e.getMessage());
					log.warn("Invalid DRAVOZO markup received. Root cause: "
							+ e.getMessage());
					// After malformed markup the old parser cannot resume, so a new parser is
					// attached to the same input stream and reading continues; if that fails, the
					// session ends.
					inXML = new XMLParser();
					this.inXML.setInput(inStream);
				} catch (XMLParserException xe) {
					log.trace("Terminating session, because unrecoverable XML parser exception. Root cause: "
							+ xe.getMessage());
					closeInternal();
				} catch (IOException ie) {
					log.trace("Terminating session, because unrecoverable XML parser i/o exception. Root cause: "
							+ ie.getMessage());
					closeInternal();
				}
			} catch (IllegalArgumentException e) {
				// missing (id) attribute or wrong valued attributes
				try {
					sendSimpleResponse(DravozoConstants.STATUS_SYNTAXERROR, requestID,
							"Invalid or missing attribute values in DRAVOZO markup stream received!");
					log.warn("Invalid or missing attribute values in DRAVOZO markup stream received. Root error: "
							+ e.getMessage());
					inXML = new XMLParser();
					this.inXML.setInput(inStream);
				} catch (Exception xe) {
					log.trace("Terminating session, because unrecoverable XML parser exception caused by invalid arguments. Root cause: "
							+ xe.getMessage());
					closeInternal();
				}
			} catch (Exception e) {
				log.warn("Terminating session, because of unexpected error while processing XML stream. Root error: "
						+ e.getMessage());
				e.printStackTrace();
				closeInternal();
			}
		}
		log.info("Session processor thread stopped for session id: "
				+ getSessionID());
	}

	public int getSessionID() {
		return sessionID;
	}

	/**
	 * Maps an DRAVOZO response status code to its markup value.
	 * 
	 * @param responseStatus
	 * @return the status name used in the markup
	 */
	private static final String getResponseStatusAsString(int responseStatus)
			throws IllegalArgumentException {
		// Code 7 has no name here and, like any other code not listed, throws
		// IllegalArgumentException.
		if (responseStatus == DravozoConstants.STATUS_OK)
			return "ok";
		else if (responseStatus == DravozoConstants.STATUS_ERROR)
			return "error";
		else if (responseStatus == DravozoConstants.STATUS_NOTIMPLEMENTED)
			return "notImplemented";
		else if (responseStatus == DravozoConstants.STATUS_SUBSCRIPTIONLIMIT)
			return "subscriptionLimitReached";
		else if (responseStatus == DravozoConstants.STATUS_NOMATCHINGURL)
			return "noMatchingUrl";
		else if (responseStatus == DravozoConstants.STATUS_PROTOCOLNOTSUPPORTED)
			return "versionNotSupported";
		else if (responseStatus == DravozoConstants.STATUS_AUTHENTICATIONFAILED)
			return "authenticationFailed";
		else if (responseStatus == DravozoConstants.STATUS_SYNTAXERROR)
			return "syntaxError";
		else if (responseStatus == DravozoConstants.STATUS_INTERNALERROR)
			return "internalError";
		else if (responseStatus == DravozoConstants.STATUS_ACCESSVIOLATION)
			return "accessViolation";
		else if (responseStatus == DravozoConstants.STATUS_INVALIDPARAMATER)
			return "invalidParameter";
		else if (responseStatus == DravozoConstants.STATUS_PROCESSING)
			return "processing";
		else
			throw new IllegalArgumentException("Illegal response status: "
					+ responseStatus);
	}

	/**
	 * Internal. Used to stop the session by closing in and output stream
	 */
	private void closeInternal() {
		boolean enterClose = false;
		synchronized (terminatedSyncObject) {
			if (!terminated) {
				terminated = true;
				enterClose = true;
			}
		}

		if (enterClose) {

			log.info("Terminating session processor for session id: "
					+ sessionID);

			// send close status
			try {
				// The worker is told first, then the close status (4) goes out while the writer is
				// still open; an IOException here is ignored because the streams are closed below
				// anyway.
				sessionWorker.onClose();
				// written directly, since sendStatus returns at once when terminated
				synchronized (xmlWriter) {
					StatusFactorySrv.writeXML(xmlWriter, new Status(4));
					xmlWriter.flush();
				}
			} catch (IOException e) {
			}

			
			// The 250 ms pause gives the close status time to reach the client before the streams
			// are closed.
			try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {
			}
			
			sessionWorker.close();
			
			// The server core is told before the writer and streams are closed, so it can drop
			// this session by its id.
			serverCore.closeSession(sessionID);
			
			// close output xml writer
			try {
				xmlWriter.close();
			} catch (Exception e) {
			}

			// close output stream
			try {
				outStream.close();
				outStream = null;
			} catch (Exception e) {
			}

			// close input stream
			try {
				inStream.close();
				inStream = null;
			} catch (Exception e) {
			}

			// close connection
			try {
				transportConnection.close();
				transportConnection = null;
			} catch (Exception e) {
			}
		}
	}

	public synchronized void close() {
		// Stopping session
		if (!terminated) {
			this.closeInternal();
			// Wait for destruction of the worker
			try {
				// Interrupting and joining wait until the inbound thread has left its loop;
				// calling close from that thread itself would block forever on join.
				workerThread.interrupt();
				workerThread.join();
				workerThread = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			terminated = true;
			if (workerThread != null)
				workerThread.interrupt();
		} finally {
			super.finalize();
		}
	}
}
