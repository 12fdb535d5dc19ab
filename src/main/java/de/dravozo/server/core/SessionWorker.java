package de.dravozo.server.core;

import de.dravozo.AbstractInterface;
import de.dravozo.Capabilities;
import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.ObjectInterface;
import de.dravozo.Url;
import de.dravozo.UrlList;
import de.dravozo.command.Status;
import de.dravozo.server.SessionHandler;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.command.SubscribeCommandSrv;
import de.dravozo.server.command.internal.AliveCommandSrv;
import de.dravozo.server.command.internal.AuthCommandSrv;
import de.dravozo.server.command.internal.ByeCommandSrv;
import de.dravozo.server.command.internal.DirCommandSrv;
import de.dravozo.server.command.internal.GetCommandSrv;
import de.dravozo.server.command.internal.HeartbeatCommandSrv;
import de.dravozo.server.command.internal.InterfaceCommandSrv;
import de.dravozo.server.command.internal.ProtocolCommandSrv;
import de.dravozo.server.command.internal.UnsubscribeCommandSrv;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.utils.DataObjectValidator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SessionWorker implements Runnable {

	private static final Logger log = Logger.getLogger(SessionWorker.class);
	
	private static final int MAX_PENDING_ITEMS = 1024;

	private final Vector pendingItems, throttledItems;
	
	private boolean terminated;
	
	private final Object terminatedSyncObject = new Object();
	
	private Thread workerThread  =null;
	
	private final int sessionID;
	
	private final Object waitObject;

	private final Hashtable subscriptions;
	
	private int heartbeatIval;
	
	private long lastHeartbeat;
	
	private final Vector callWorkerQueue;
	
	private final SessionProcessor sessionProcessor;
	
	private final SessionHandler sessionHandler;

	private String authUser;
	
	private final ServerCore serverCore;



	/**
	 * Creates a new instance of the <code>SessionWorker</code> class and starts its worker thread.
	 * 
	 * @param serverAccess The associated server core.
	 * @param sessionProcessor The associated session processor.
	 * @param sessionID The associated session id.
	 * @throws Exception
	 */
	public SessionWorker(ServerCore serverAccess, SessionProcessor sessionProcessor, int sessionID) throws Exception {
		this.serverCore = serverAccess;
		this.sessionID = sessionID;
		this.sessionProcessor = sessionProcessor;
		
		this.sessionHandler = serverAccess.createSessionHandler(sessionID, sessionProcessor.getRemoteAddress(), sessionProcessor.getLocalAddress());
		
		this.heartbeatIval = 0;
		this.callWorkerQueue = new Vector();
		this.subscriptions = new Hashtable();
		this.pendingItems = new Vector();
		this.throttledItems = new Vector();
		this.waitObject = new Object();
		this.authUser = null;
		this.terminated = false;
		
		this.workerThread = new Thread(this, "de.dravozo.server.core.SessionWorker: Session monitor/control thread for id: " + sessionID);
		this.workerThread.start();
		
	}
	
	public void run() {
		
		log.debug("Starting session worker thread for session id: " + this.sessionID);
		
		try {
			while (!terminated) {
				
				long currentTime = System.currentTimeMillis();
				
				// check heartbeat
				if (this.heartbeatIval>0 && this.lastHeartbeat + (this.heartbeatIval * 1000L)< currentTime) {
					// A failed heartbeat send ends the loop at its next test instead of throwing,
					// so the session is shut down through the normal exit path.
					try {this.sessionProcessor.sendStatus(new Status(3));} catch (IOException e) {terminated = true;};
					// The timestamp is reset even when the send failed, so a broken session does
					// not retry on every pass.
					lastHeartbeat = currentTime;
				}
				
				// execute or remove call worker
				synchronized (callWorkerQueue) {
					for (int cnt=0; cnt<this.callWorkerQueue.size();) {
						CallWorker callWorker = (CallWorker)callWorkerQueue.elementAt(cnt);
												
						// DISPOSABLE workers are dropped from the queue; the index is not advanced
						// because removeElementAt shifts the next element into this slot.
						if (callWorker.getState() == CallWorker.DISPOSABLE) {
							this.callWorkerQueue.removeElementAt(cnt);
							continue;
						}
						else if (callWorker.getLastProcessingTime() + 5000 < currentTime && callWorker.getState() != CallWorker.COMPLETED) {
							// A processing notice is resent for every worker that has gone 5000 ms
							// without an update, unless it is COMPLETED; the timestamp is
							// refreshed only after a successful send.
							try {this.sessionProcessor.sendProcessing(callWorker.getCallCommand().getID());callWorker.updateLastProcessingTime();} catch (Exception e) {terminated = true;}; 
						}
						
						cnt++;
					}
				}
				// This pass runs outside the queue lock so that execute() does not block
				// handleCall or close(), which take the same lock; it walks a copy, which close()
				// cannot empty under it.
				Object[] callWorkers = this.callWorkerQueue.toArray();
				for (int cnt=0; cnt<callWorkers.length; cnt++) {
					CallWorker callWorker = (CallWorker)callWorkers[cnt];
					
					if (callWorker.getState() == CallWorker.PENDING)
						callWorker.execute();
				}
				
				// handle notifications
				SubscriptionDetails subscriptionDetails = null;
				if (this.pendingItems.isEmpty()) {
					if (this.throttledItems.isEmpty()) {
						// nothing todo, wait around
						synchronized (waitObject) {try {waitObject.wait(500);}catch (InterruptedException e) {}};
						continue;
					}
					else {
						long timeToNextSend = 0;
						synchronized (this.throttledItems) {
							if (this.throttledItems.size()>0) {
								// The head of throttledItems is always the URL due soonest,
								// because addForDelayedSending keeps the list ordered by time to
								// next send.
								subscriptionDetails = (SubscriptionDetails)subscriptions.get(throttledItems.elementAt(0));
								
								if (subscriptionDetails != null) {
									timeToNextSend = subscriptionDetails.getTimeToNextSend(currentTime);
									if (timeToNextSend<=0) {
										// remove current item from stack
										this.throttledItems.removeElementAt(0);
									}
									// otherwise: we try again...
								}
								else
									this.throttledItems.removeElementAt(0);
							}
						}
						if (timeToNextSend>0) {
							// wait the given time length and check again
							subscriptionDetails = null;
							// The wait is capped at 500 ms so heartbeats, call workers and new
							// pending items are never starved by a long throttle interval.
							if (timeToNextSend>500) timeToNextSend = 500; // prevent to large wait times
							synchronized (waitObject) {try {waitObject.wait(timeToNextSend);}catch (InterruptedException e) {}}
							continue;
						}
						else if (subscriptionDetails != null) {
							// Passing null makes sendDatBasedOnDetails fetch the current value
							// from the server core, so the client gets the latest state rather
							// than the one that was throttled.
							try {sendDatBasedOnDetails(subscriptionDetails, null);} catch (IOException e) {terminated = true;};
						}
					}
				}
				else {
					Object pendingItem = null;
					
					// Removal happens under the pendingItems lock because notifyDataObjectUpdate
					// may clear the vector between the emptiness test above and this call.
					try {synchronized (pendingItems) {if (pendingItems.size()>0) pendingItem = pendingItems.remove(0);}} catch (Exception e) {}
					if (pendingItem != null) {
						if (pendingItem instanceof DataObject) {
							DataObject pendigItemDataObject = (DataObject)pendingItem;
							// Updates for URLs with no subscription in this session are silently
							// dropped.
							subscriptionDetails = (SubscriptionDetails)this.subscriptions.get(pendigItemDataObject.getUrl());
							if (subscriptionDetails != null)
								try {sendDatBasedOnDetails(subscriptionDetails, pendigItemDataObject);} catch (IOException e) {terminated = true;};
						}
						else if (pendingItem instanceof Status) {
							// A Status here is the overflow marker queued by
							// notifyDataObjectUpdate.
							this.sessionProcessor.sendStatus((Status)pendingItem);
						}
						
					}
				}
				
			}
			
		}
		catch (Exception e) {
			// Any unexpected exception ends the worker and closes the whole session rather than
			// leaving a session without a worker thread.
			log.error("Unexpected exception in session worker main thread - closing session!. Root cause: " + e.getMessage());
			this.sessionProcessor.close();
		}
		log.debug("Session worker thread stopped for session id: " + this.sessionID);
		
	}

	/**
	 * Sends a DAT command based on given subscription details.
	 * 
	 * @param details The associated subscription details.
	 * @param dataObject When given any regular cache lookup will be eliminated - in rare cases the data object is already available prior the call.
	 * @throws IOException When the send attempt fails.
	 */
	private void sendDatBasedOnDetails(SubscriptionDetails details, DataObject dataObject) throws IOException {
		if (details != null) {
			long currentTime = System.currentTimeMillis();
			
			DataObject dataObjectToSend;
			
			if (dataObject != null)
				dataObjectToSend = dataObject;
			else
				dataObjectToSend = this.serverCore.getDataObject(details.getUrl(), this.sessionID);
			
			if (dataObjectToSend != null) {
				// Throttling rule: a value is sent only if at least ival ms have passed since the
				// last send. With an ival of 0 every update goes out at once.
				if ((currentTime - details.getLastSend()) >= details.getIval()) {
					// When a delayed send is already scheduled, this update is neither sent nor
					// queued again; the scheduled send will fetch the latest value.
					if (!details.isAlreadyDelayed()) {
						// lastSend is updated before the send, so a failed send still counts for
						// throttling.
						details.setLastSend(currentTime);
						
						// check if the timestamp has to be send...
						if (details.isTimeStamp())
							dataObjectToSend.setTimeStamp();
						
						this.sessionProcessor.sendDat(dataObjectToSend, details.isContent());
					}
				}
				else if (!details.isAlreadyDelayed()) {
					// add to throttling
					this.addForDelayedSending(details, currentTime);
				}
			}
		}
	}

	/**
	 * Adds given details for delayed sending (throttled).
	 * @param details The details that has to be send delayed.
	 * @param currentTime The associated current time.
	 */
	private void addForDelayedSending(SubscriptionDetails details, long currentTime) {
		
		long timeToNextSend = details.getTimeToNextSend(currentTime);
		
		boolean notifyWorkerThread = false;

		// first attemp with (possible) future send time synchronized
		synchronized (this.throttledItems) {
			
			// find position in list based on future send time (earlier sends gets before later ones)
			for (int cnt = 0; cnt<this.throttledItems.size(); cnt++) {
				// The list holds URLs, and each is looked up in subscriptions to get its due time.
				// Insertion keeps the list sorted by ascending time to next send. A URL unsubscribed
				// meanwhile has no details and is passed over; run() drops it when it reaches the head.
				SubscriptionDetails queuedDetails = (SubscriptionDetails)subscriptions.get(throttledItems.get(cnt));
				if (queuedDetails != null && timeToNextSend < queuedDetails.getTimeToNextSend(currentTime)) {
	
					// insert and exit method
					throttledItems.insertElementAt(details.getUrl(), cnt);
					// A new head may be due sooner than the time the worker is currently waiting
					// for, so the worker is woken to recompute its wait.
					if (cnt == 0) // because the worker thread needs a notify in this case
						try {synchronized(waitObject){waitObject.notify();}}catch(Exception e){}
					return;
				}
			}
			
			// if method is not already excited so far --> add at the end of queue (most delayed)
			this.throttledItems.add(details.getUrl());
			// wake worker thread --> when the receiving of current item is already delayed and the worker thread is waiting
			notifyWorkerThread = (throttledItems.size() == 1);
		}
		
		// notify the worker thread for due attention
		if (notifyWorkerThread)
			try {synchronized(waitObject){waitObject.notify();}}catch(Exception e){}
			
	}

	/**
	 * Method is triggered by server core for a received command.
	 * Internal switching of calls are relevant ('dir' and 'interface' commands, ...)
	 * @param cmd The associated command.
	 */
	public void onCommand(AbstractServerCommand cmd) {
		if (cmd instanceof SubscribeCommandSrv)
			this.handleSubscribe((SubscribeCommandSrv)cmd);
		else if (cmd instanceof UnsubscribeCommandSrv)
			this.handleUnsubscribe((UnsubscribeCommandSrv)cmd);
		else if (cmd instanceof DirCommandSrv)
			this.handleDir((DirCommandSrv)cmd);
		else if (cmd instanceof CallCommandSrv)
			this.handleCall((CallCommandSrv)cmd);
		else if (cmd instanceof GetCommandSrv)
			this.handleGet((GetCommandSrv)cmd);
		else if (cmd instanceof ByeCommandSrv)
			this.handleBye((ByeCommandSrv)cmd);
		else if (cmd instanceof InterfaceCommandSrv)
			this.handleInterface((InterfaceCommandSrv)cmd);
		else if (cmd instanceof AliveCommandSrv)
			this.handleAlive((AliveCommandSrv)cmd);
		else if (cmd instanceof ProtocolCommandSrv)
			this.handleProtocol((ProtocolCommandSrv)cmd);
		else if (cmd instanceof AuthCommandSrv)	
			this.handleAuth((AuthCommandSrv)cmd);
		else if (cmd instanceof HeartbeatCommandSrv)
			this.handleHeartbeat((HeartbeatCommandSrv)cmd);
	}

	/**
	 * Notifies the session handler about a session close.
	 * @throws IOException 
	 */
	public void onClose() throws IOException {
		this.sessionHandler.onClose();
	}
	
	/**
	 * Handles an incoming alive command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleAlive(AliveCommandSrv cmd) {
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for session: " + cmd.getSessionID());

		// The session handler decides the answer: STATUS_OK when it reports alive, otherwise STATUS_ERROR.
		if (this.sessionHandler.onAlive())
			cmd.setStatus(DravozoConstants.STATUS_OK);
		else
			cmd.setStatus(DravozoConstants.STATUS_ERROR);
	}

	/**
	 * Handles an incoming auth command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleAuth(AuthCommandSrv cmd) {
		
		// Phase 0 is the challenge and phase 1 the response. No nonce means the challenge phase
		// was never run for this command.
		if (cmd.getPhase() == AuthCommandSrv.PHASE_CHALLENGE) {
			log.debug("Incomming cmd: '" + cmd.getSignature() + "', phase: Challenge for session: " + cmd.getSessionID());
			
			// nothing to do here
			cmd.setStatus(DravozoConstants.STATUS_OK);
		}
		else if (cmd.getPhase() == AuthCommandSrv.PHASE_RESPONSE) {
			log.debug("Incomming cmd: '" + cmd.getSignature() + "', phase: Response for session: " + cmd.getSessionID());
			
			if (cmd.getNonce() == null) {
				cmd.setStatus(DravozoConstants.STATUS_ERROR);
				cmd.setMsg("Challenge phase required before response phase.");
			}
			else {
				String pwd = this.serverCore.getPermissions().getUserPassword(cmd.getUsername());
				// A user unknown to the permissions store gets the same STATUS_AUTHENTICATIONFAILED as a wrong
				// password.
				if (pwd != null && cmd.testPassword(pwd)) {
					// valid
					this.authUser = cmd.getUsername();
					cmd.setStatus(DravozoConstants.STATUS_OK);
				}
				else {
					// login refused
					cmd.setStatus(DravozoConstants.STATUS_AUTHENTICATIONFAILED);
				}
					
			}
		}
		else {
			cmd.setStatus(DravozoConstants.STATUS_ERROR);
			cmd.setMsg("Unknown value in phase attribute.");
		}
		
	}

	/**
	 * Handles an incoming bye command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleBye(ByeCommandSrv cmd) {
		
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for session: " + cmd.getSessionID());

		cmd.setStatus(DravozoConstants.STATUS_OK);
	}

	/**
	 * Handles an incoming protocol command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleProtocol(ProtocolCommandSrv cmd) {
		
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for protocol version: " + cmd.getMajorVersion() + " for session: " + cmd.getSessionID());
		
		// Only major version 1 is accepted, yet the capabilities response is built in both cases.
		if (cmd.getMajorVersion() != 1) {
			cmd.setStatus(DravozoConstants.STATUS_PROTOCOLNOTSUPPORTED);
		}
		else {
			cmd.setStatus(DravozoConstants.STATUS_OK);
		}
		
		// set session level capabilities
		Capabilities serverCaps = this.serverCore.getCapabilities();
		
		// only the current major protocol version...
		Vector versionCaps = new Vector();
		versionCaps.add(serverCaps.getProtocolVersionCapabilities(1));
		Capabilities sessionCaps = new Capabilities(
				versionCaps, 
				serverCaps.getId(), 
				serverCaps.getDescription(), 
				serverCaps.getServiceName(), 
				serverCaps.getServiceMajorVersion(), 
				serverCaps.getServiceMinorVersion(), 
				serverCaps.getRemoteManagementAddress());
		
		// For socket connections, the remote management address is rewritten to this session's own
		// local address plus the management port.
		if (this.sessionProcessor.getLocalAddress().startsWith("socket"))
			sessionCaps.setRemoteManagementAddress(this.sessionProcessor.getLocalAddress() + ":" + sessionCaps.getRemoteManagementPort());
		
		cmd.configureResponse(sessionCaps);
	}

	/**
	 * Handles an incoming heartbeat command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleHeartbeat(HeartbeatCommandSrv cmd) {
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' with ival of: " + cmd.getIval() + " for session: " + cmd.getSessionID());
		
		// Intervals above 60 seconds are rejected and the previous heartbeat setting is kept. An
		// ival of 0 switches heartbeats off in run().
		if (cmd.getIval() > 60) {
			cmd.setMsg("Max ival is 60 seconds, received ival was: " + cmd.getIval());
			cmd.setStatus(DravozoConstants.STATUS_ERROR);
		}
		else {
			// lastHeartbeat is reset so the first status under the new interval comes a full ival
			// later.
			this.lastHeartbeat = System.currentTimeMillis();
			this.heartbeatIval = cmd.getIval();
			
			cmd.setStatus(DravozoConstants.STATUS_OK);
		}
	}

	/**
	 * Handles an incoming dir command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleDir(DirCommandSrv cmd) {
		
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' with wildcard: " + cmd.getUrlPattern() + " for session: " + cmd.getSessionID());
		
		Vector dirElements = new Vector();
		Enumeration allInterfaces = this.serverCore.getInterfaces().elements();
		int numCnt = 0;
		while (allInterfaces.hasMoreElements()) {
			AbstractInterface iface = (AbstractInterface)allInterfaces.nextElement();
			// Interfaces of type 2 are never listed. Paging counts only entries that match and are
			// permitted, and the count starts at 1.
			if (Url.isMatch(iface.getUrl(), cmd.getUrlPattern()) && this.serverCore.getPermissions().checkUrlAccess(iface.getUrl(), this.authUser) && iface.getInterfaceType()!=2) {
				numCnt++;
				// Entries numbered from fromEntry up to, but not including, fromEntry +
				// numOfEntries are returned; with fromEntry 1 and numOfEntries 10 that is matches
				// 1 through 10.
				if (numCnt >= cmd.getFromEntry() && numCnt < cmd.getFromEntry() + cmd.getNumOfEntries()) {
					if (iface.getInterfaceType()==0)
						dirElements.add(new Url(iface.getUrl()));
					else {
						// check if the subscribed flag has to be set in url
						boolean isSubscribed = subscriptions.containsKey(((ObjectInterface)iface).getUrl());
						dirElements.add(new Url(iface.getUrl(), Url.TYPE_OBJECT, isSubscribed));
					}
				}
			}
		}
		
		cmd.configureResponse(new UrlList(dirElements));
		cmd.setStatus(DravozoConstants.STATUS_OK);
	}

	/**
	 * Handles an incoming interface command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleInterface(InterfaceCommandSrv cmd) {
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for url: " + cmd.getUrl() + " for session: " + cmd.getSessionID());
		
		// determine interface
		AbstractInterface iface = this.serverCore.getInterfaceByUrl(cmd.getUrl());
		// An unknown URL and a forbidden URL both get STATUS_NOMATCHINGURL, so the client cannot tell them
		// apart.
		if (iface == null || !this.serverCore.getPermissions().checkUrlAccess(cmd.getUrl(), this.authUser))
			cmd.setStatus(DravozoConstants.STATUS_NOMATCHINGURL);
		else {
			cmd.configureResponse(iface);
			cmd.setStatus(DravozoConstants.STATUS_OK);
		}
		
	}

	/**
	 * Handles an incoming call command and queues the call worker returned by the session handler.
	 * @param cmd The associated command.
	 */
	protected void handleCall(CallCommandSrv cmd) {
		log.debug("Incomming cmd: " + cmd.getSignature() + " for url: " + cmd.getUrl() + " for session: " + cmd.getSessionID());
		
		AbstractInterface iface = this.serverCore.getInterfaceByUrl(cmd.getUrl());
		if (iface != null && this.serverCore.getPermissions().checkUrlAccess(cmd.getUrl(), this.authUser)) {
			// Only interfaces of type 0, the callable ones, can be called. Parameters are
			// validated before the session handler sees the call.
			if (iface.getInterfaceType() == 0) {
			
				// validate parameters
				try {
					DataObjectValidator.validateFunctionObject(cmd.getRequestData(), this.serverCore.getInterfaces(), true);
					
					CallWorker callWorker = this.sessionHandler.onCall(cmd);

					// When the handler returns null no status is set here, so the command keeps
					// whatever status it had.
					if (callWorker != null) {
						// STATUS_PROCESSING tells the client the call was accepted and will finish
						// asynchronously; run() executes queued PENDING workers.
						callWorker.setCompletionListener(this.serverCore);
						synchronized (callWorkerQueue){this.callWorkerQueue.add(callWorker);}
						
						cmd.setStatus(DravozoConstants.STATUS_PROCESSING);
					}
				}
				catch (IllegalArgumentException e) {
					cmd.setStatus(DravozoConstants.STATUS_INVALIDPARAMATER);
					cmd.setMsg("Invalid parameter received. Root cause: " + e.getMessage());
				}
				
			}
			else {
				cmd.setStatus(DravozoConstants.STATUS_ACCESSVIOLATION);
				cmd.setMsg("Calling objects is not allowed.");
			}
		}
		else
			cmd.setStatus(DravozoConstants.STATUS_NOMATCHINGURL);
		
		
		
	}

	/**
	 * Handles an incoming get command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleGet(GetCommandSrv cmd) {

		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for url: " + cmd.getUrl() + " for session: " + cmd.getSessionID());
		
		// determine interface
		AbstractInterface iface = this.serverCore.getInterfaceByUrl(cmd.getUrl());
		if (iface != null && this.serverCore.getPermissions().checkUrlAccess(cmd.getUrl(), this.authUser)) {
			if (iface.getInterfaceType() == 1) {
			
				this.sessionHandler.onGet(cmd.getUrl());
				
				DataObject dataObject = this.serverCore.getDataRepository().getDataObject(cmd.getUrl(), this.sessionID);
				
				if (dataObject != null) {
					cmd.configureResponse(dataObject);
				}
				else {
					// If no value is stored yet, an empty data object for the URL is returned so
					// Get still succeeds with STATUS_OK.
					cmd.configureResponse(new DataObject(cmd.getUrl(), this.serverCore.getInterfaces()));
				}
				
				cmd.setStatus(DravozoConstants.STATUS_OK);
			}
			else {
				cmd.setStatus(DravozoConstants.STATUS_ACCESSVIOLATION);
				cmd.setMsg("The <Get> command does only apply to data objects.");
			}
		}
		else
			cmd.setStatus(DravozoConstants.STATUS_NOMATCHINGURL);
		
	}

	/**
	 * Handles an incoming subscribe command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleSubscribe(SubscribeCommandSrv cmd) {
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for url: " + cmd.getUrl() + " for session: " + cmd.getSessionID());
		
		// determine interface
		AbstractInterface iface = this.serverCore.getInterfaceByUrl(cmd.getUrl());
		if (iface != null && this.serverCore.getPermissions().checkUrlAccess(cmd.getUrl(), this.authUser)) {
			if (iface.getInterfaceType() == 1) {
			
				cmd.setStatus(DravozoConstants.STATUS_OK);
				
				// the session handler may refuse the subscription by changing the status
				this.sessionHandler.onSubscribe(cmd);
				
				if (cmd.getStatus() == DravozoConstants.STATUS_OK) {
					// check for "char" attribute from interface (for ival / sendall configurations)
					int ival = 0;
					// The subscription interval from the client applies only when the interface
					// characteristic is CHARACTERISTIC_DYNAMIC; otherwise updates are never throttled.
					if (((ObjectInterface)iface).getCharacteristic() == ObjectInterface.CHARACTERISTIC_DYNAMIC)
						ival = cmd.getIval();
					
					SubscriptionDetails subscriptionDetails = new SubscriptionDetails(
							cmd.getUrl(),
							ival,
							cmd.isContent(),
							cmd.isTimeStamp());
					
					// Subscribing to the same URL again replaces its details, which also resets
					// its throttling state.
					synchronized (subscriptions){subscriptions.put(cmd.getUrl(), subscriptionDetails);}
					
					// subscribe for data object changes
					this.serverCore.getDataRepository().addSubscribtion(this.sessionID, cmd.getUrl());
					
				}
				
			}
			else {
				cmd.setStatus(DravozoConstants.STATUS_ACCESSVIOLATION);
				cmd.setMsg("The <Subscribe> command does only apply to data objects.");
			}
		}
		else
			cmd.setStatus(DravozoConstants.STATUS_NOMATCHINGURL);
	}
	
	/**
	 * Handles an incoming unsubscribe command and returns the response.
	 * @param cmd The associated command.
	 */
	protected void handleUnsubscribe(UnsubscribeCommandSrv cmd) {
		log.debug("Incomming cmd: '" + cmd.getSignature() + "' for url: " + cmd.getUrl() + " for session: " + cmd.getSessionID());
		
		// determine interface
		AbstractInterface iface = this.serverCore.getInterfaceByUrl(cmd.getUrl());
		if (iface != null && this.serverCore.getPermissions().checkUrlAccess(cmd.getUrl(), this.authUser)) {
			if (iface.getInterfaceType() == 1) {
			
				synchronized (subscriptions) {
					// check for existance of subscription
					if (subscriptions.containsKey(cmd.getUrl())) {
						subscriptions.remove(cmd.getUrl());
						// onUnsubscribe fires only if the repository reports that a subscription
						// was actually removed. Unsubscribing something not subscribed still
						// answers STATUS_OK.
						if (this.serverCore.getDataRepository().removeSubscription(cmd.getSessionID(), cmd.getUrl()))
							// method triggerd only when subscription existed
							this.sessionHandler.onUnsubscribe(cmd.getUrl());
					}
				}
				cmd.setStatus(DravozoConstants.STATUS_OK);
				
			}
			else {
				cmd.setStatus(DravozoConstants.STATUS_ACCESSVIOLATION);
				cmd.setMsg("The <Unsubscribe> command does only apply to data objects.");
			}
		}
		else
			cmd.setStatus(DravozoConstants.STATUS_NOMATCHINGURL);
		
	}	
	
	/**
	 * Notifies about a (pending) data object update.
	 * @param dataObject The updated data object 
	 */
	public void notifyDataObjectUpdate(DataObject dataObject) {
		if (dataObject != null) {
			
			// clean up obsolete throttled updates
			if (!this.throttledItems.isEmpty())
				synchronized (this.throttledItems){
					// Any throttled entry for this URL is dropped because the new value replaces
					// it and goes through the pending path.
					throttledItems.removeElement(dataObject.getUrl());
				}
			
			// check for maximum reached situation
			if (pendingItems.size() > MAX_PENDING_ITEMS) {
				// discard all current pending items and fire a status instead
				synchronized (this.pendingItems) {this.pendingItems.clear();this.pendingItems.insertElementAt(new Status(2), 0);}
			}
			else
				synchronized(this.pendingItems){this.pendingItems.add(dataObject);}

			
			// wake worker thread
			try {synchronized(this.waitObject){this.waitObject.notify();}}catch(Exception e){}
		}
			
	}

	/**
	 * Ends this session worker.
	 */
	public synchronized void close() {
		boolean enterClose = false;
		
		// triggert shutdown...
		synchronized(terminatedSyncObject){
			// The check and set happen under terminatedSyncObject so that the cleanup below runs
			// only once, even when close() is called repeatedly.
			if (!terminated) {
				this.terminated = true;enterClose=true;
			}
		}
		if (enterClose) {
			// End pending CallWorker by sending cancel status update... and delete them
			synchronized (this.callWorkerQueue) {
				while (!this.callWorkerQueue.isEmpty()) {
					CallWorker callWorker = (CallWorker)this.callWorkerQueue.get(0);
					
					// send cancel status
					if (callWorker.getState() == CallWorker.RUNNING)
						callWorker.cancel();
					// send response status (independent if it was already send or not)
					try {
						callWorker.getCallCommand().setStatus(DravozoConstants.STATUS_ERROR);
						callWorker.getCallCommand().setMsg("Cancelation of processing due to server shutdown.");
						this.sessionProcessor.sendCommandResponse(callWorker.getCallCommand());
					}	catch (IOException e) {}
					
					this.callWorkerQueue.removeElementAt(0);
				}
			}
			
			// Interrupt ends any wait in run(), and join blocks until the worker thread has
			// exited.
			try {this.workerThread.interrupt(); this.workerThread.join(); this.workerThread=null;} catch (Exception e) {}
		}
	}
	
	/**
	* Stops the worker thread when this instance is garbage collected.
	*/
	protected void finalize() throws Throwable {
		try {
			this.terminated = true;
			if (this.workerThread != null)
				this.workerThread.interrupt();
		}
		finally {
			super.finalize();
		}
	}
	
	
	
}
