package de.dravozo;

import de.dravozo.command.AliveCommand;
import de.dravozo.command.AuthCommand;
import de.dravozo.command.CallCommand;
import de.dravozo.command.CommandProcessor;
import de.dravozo.command.DirCommand;
import de.dravozo.command.GetCommand;
import de.dravozo.command.InterfaceCommand;
import de.dravozo.command.SubscribeCommand;
import de.dravozo.command.UnsubscribeCommand;

import java.io.IOException;

/**
 * The DravozoClient Class implements the client side interface of the 
 * Dravozo Protocol.<br>
 * <br>
 * In order to use the client side interface first a connection has to be 
 * established. Once connected, authentication can be
 * started with the authenticate call (if necessary).<br>
 * <br>
 * Example:<br>
 * <code>
 * DravozoClient client = new DravozoClient("dravozo://somehost:somePort");<br>
 * client.connect();<br>
 * ....
 * <br>
 * client.disconnect();
 * </code>
 * <br>
 * <br>
 * The DravozoClientAsync implements the same interface, but allows asynchronous
 * receiving of the data.
 * 
 */
// -----------------------------------------------------------------------------
public class DravozoClient {
// -----------------------------------------------------------------------------
	/** Message for illegal calls after using shutdown() or when usin the default
	 * constructor without prior connection */
	protected static final String CALL_AFTER_SHUTDOWN = 
		"It is not allowed to call this method after calling shutdown() or when using the default constructor without prior connection.";
	
	/** DravoZo Protocol engine */
	protected CommandProcessor cmdProc = new CommandProcessor(false);


	/**
	 *  Creates a new DravozoClient without configuring an address. You have to 
	 *  call {@link #connect(ConnectionConfiguration)} with a non null value after 
	 *  instantiating an object using this constructor. 
	 */
	public DravozoClient() {
	// -----------------------------------------------------------------------------
	}


	/**
	 *  Creates a new DravozoClient and initializes the connection to the given 
	 *  address. 
	 * @param address The address to connect to
	 */
	public DravozoClient(final String address) {
	// -----------------------------------------------------------------------------
		cmdProc.setConnectionConfiguration(new ConnectionConfiguration(address));
	}


	/**
	 *  Creates a new DravozoClient and initializes the connection with the 
	 *  ConnectionConfiguration. 
	 *  
	 * @param connectionConfiguration The ConnectionConfiguration to use.
	 */
	public DravozoClient(final ConnectionConfiguration connectionConfiguration) {
	// -----------------------------------------------------------------------------
		cmdProc.setConnectionConfiguration(connectionConfiguration);
	}


	/**
	 * Establishes the connection using the connection parameters formerly set.<br> 
	 * <br>
	 * After calling shutdown() a call to connect() will throw an
	 * IllegalStateException.
	 */
	public synchronized void connect() {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// Uses the configuration stored before this call. The default constructor stores none,
			// so this form needs one to be set first.
			cmdProc.connect();
		} else {
			// cmdProc becomes null only through shutdown(). Every method but isConnected() and
			// shutdown() repeats this check and throws.
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Establishes the connection using the given connection configuration.
	 * Supplying a connection configuration overwrites the connection
	 * parameters formerly set. Use connect() if you want to re-use a formerly
	 * used ConnectionConfiguration.
	 * 
	 * @param connectionConfiguration The connectionConfiguration to use.
	 */
	public synchronized void connect(
			final ConnectionConfiguration connectionConfiguration) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// Only connect(), disconnect() and shutdown() are synchronized on the client; the
			// request and listener methods are not.
			cmdProc.connect(connectionConfiguration);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * Returns the current connection state of the client. 
	 * @return true if the client is connected
	 */
	public boolean isConnected() {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// After shutdown this reports false instead of throwing.
			return cmdProc.isConnected();
		} else {
			return false;
		}
	}
	
	

	/**
	 * Terminates the connection to the host configured. After calling
	 * shutdown() IllegalStateExceptions are thrown on each call to
	 * DravozoClient methods (except shutdown() and isConnected()).  
	 */
	public synchronized void disconnect() {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// The processor is kept, so connect() may be called again. Only shutdown() ends the
			// client for good.
			cmdProc.disconnect();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Shuts down the protocol engine and releases it. After calling
	 * shutdown() each attempt to call DravozoClient methods will result in
	 * IllegalStateExceptions. If shutdown is not called the finalize-Method
	 * calls it when the object is garbage collected.
	 */
	public synchronized void shutdown() {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			cmdProc.shutdown();
			// Dropping the reference makes shutdown() idempotent. A second call, including the one
			// from finalize(), does nothing.
			cmdProc = null;
		}
	}


	/**
	 * Adds a connection listener to register with the dravozo client. Use
	 * isConnected() method to determine the connection status of the client. 
	 * 
	 * @param connectionListener The Connection Listener to add.
	 */
	public void addConnectionListener(
			ConnectionListener connectionListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// Only shutdown is checked, not the connection, so listeners can be registered before
			// connect().
			cmdProc.addConnectionListener(connectionListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * Removes the specified listener from the list of currently registered 
	 * connection listeners.
	 * 
	 * @param connectionListener The Connection Listener to remove.
	 */
	public void removeConnectionListener(
			ConnectionListener connectionListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			cmdProc.removeConnectionListener(connectionListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Adds a global DataListener that will be notified of the data sent by
	 * the server.
	 * 
	 * @param dataListener The DataListener to add.
	 */
	public void addDataListener(final DataListener dataListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			cmdProc.addDataListener(dataListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Adds the specified dataListener to the list of registered 
	 * dataListeners using the specified url as criteria.
	 * 
	 * @param url Url to filter data updates.
	 * @param dataListener The DataListener to add.
	 */
	public void addDataListenerForUrl(
			final String url, final DataListener dataListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {	
			// The url is handed on unchanged; this method does no pattern or null check.
			cmdProc.addDataListenerForUrl(url, dataListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Removes the specified listener from the list of currently registered
	 * data listeners.
	 * 
	 * @param dataListener The DataListener to remove.
	 */
	public void removeDataListener(
			final DataListener dataListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			cmdProc.removeDataListener(dataListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Removes the specified listener with the specified url from the list of 
	 * currently registered listeners.
	 * 
	 * @param url The url to unsubscribe.
	 * @param dataListener The DataListener to remove.
	 */
	public void removeDataListenerForUrl(
			final String url, final DataListener dataListener) {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			cmdProc.removeDataListenerForUrl(url, dataListener);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Sends an "alive?" command and waits for a reply of the peer.
	 * @throws IOException 
	 * @throws DravozoException 
	 */
	public void alive() 
	throws IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// Each call builds its own command object, so concurrent callers share no request
			// state here. configure() must run before executeSync() so the command carries its
			// parameters.
			AliveCommand threadSaveCmd = new AliveCommand(); 
			threadSaveCmd.configure();
			threadSaveCmd.executeSync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * Authenticates using a user name/password scheme.
	 * 
	 * @param username Supplied user name 
	 * @param password Supplied Password
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws DravozoException 
	 */
	public void authenticate(final String username, final String password) 
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			AuthCommand threadSaveCmd = new AuthCommand();
			threadSaveCmd.configure(username, password);
			threadSaveCmd.executeSync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * A client can request the server to send a list of URLs.
	 * 
	 * @param urlPattern Pattern for URL filtering. Contains a URL and URL wildcards (*).
	 * @return an UrlList object containing a list of addresses
	 * @throws IOException
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public UrlList getDir(final String urlPattern) 
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			DirCommand threadSaveCmd = new DirCommand();
			threadSaveCmd.configure(urlPattern);
			threadSaveCmd.executeSync(cmdProc);
			// The result is read from the command only after executeSync() has returned.
			return threadSaveCmd.getUrlList();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * A client can request the server to send a list of URLs.<br> 
	 * <br>  
	 * By defining a start entry and a maximum number of entries, the client
	 * can skip the first entries and limit the size of the returned list.
	 * 
	 * @param urlPattern Pattern for URL filtering. Contains a URL and URL wildcards (*).
	 * @param fromEntry Start searching at index fromEntry
	 * @param numOfEntries Limit return data to numOfEntries
	 * @return an UrlList object containing a list of addresses
	 * @throws IOException
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public UrlList getDir(
				final String urlPattern, 
				final int fromEntry,
				final int numOfEntries) 
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			DirCommand threadSaveCmd = new DirCommand();
			// Paging values are passed on unchanged; any range check is left to configure().
			threadSaveCmd.configure(urlPattern, fromEntry, numOfEntries);
			threadSaveCmd.executeSync(cmdProc);
			return threadSaveCmd.getUrlList();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * The client can subscribe instance or list items.<br> 
	 * <br> 
	 * The client must register a dataListener in order to receive data.
	 * 
	 * @param url URL of the instance to subscribe
	 * @param ival Specified client notification interval cycle.
	 * @param sendContent Whether the content is to be sent
	 * @param useTimeStamp Whether timestamps are to be used
	 * @throws IOException 
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public void subscribeObject(
				String url, int ival, 
				boolean sendContent, boolean useTimeStamp) 
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			threadSaveCmd.configure(
					url, ival, sendContent, useTimeStamp);
			threadSaveCmd.executeSync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * The client can subscribe instance or list items. 
	 * Registers instance for subscription using an ival parameter, with
	 * content and without timestamps. 
	 * @param url URL of the instance to subscribe
	 * @param ival Specified client notification interval cycle.
	 * @throws IOException 
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public void subscribeObject(final String url, final int ival)
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			threadSaveCmd.configure(
					url, ival, true, false);
			threadSaveCmd.executeSync(cmdProc);
		} else {
			// Only this overload writes to standard output before throwing.
			System.out.println("FAILED TO SUBSCRIBE TO " + url);
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * The client can subscribe instance or list items.<br> 
	 * <br> 
	 * The client must register a dataListener in order to receive data.
	 * In this form of the function the subscription uses ival=0, with
	 * content and without timestamps.
	 * 
	 * @param url URL of the instance to subscribe
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws DravozoException 
	 */
	public void subscribeObject(final String url)
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			threadSaveCmd.configure(
					url, 0, true, false);
			threadSaveCmd.executeSync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * The client can unsubscribe instance or list items.
	 * @param url Address of the instance whose subscription should be removed
	 * @throws IOException
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public void unsubscribeObject(final String url)
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
			threadSaveCmd.configure(url);
			threadSaveCmd.executeSync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * The client can call functions. The function to be executed in the peer
	 * is addressed with the aid of the URL.
	 * @param url Address of the function to be addressed
	 * @param callParameter Given for the function call
	 * @return The received data object
	 * @throws IOException 
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public DataObject callFunction(final String url, final DataObject callParameter) 
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			CallCommand threadSaveCmd = new CallCommand();
			threadSaveCmd.configure(url, callParameter);
			threadSaveCmd.executeSync(cmdProc);
			// Returns whatever the command holds after the exchange; this method does no null
			// check.
			return threadSaveCmd.getDataObject();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * The client can request single instance or list items. The getObject()
	 * request is used for polling data from the peer.
	 * 
	 * @param url Address of the instance or list item to be addressed
	 * @return The received DataObject
	 * @throws IOException 
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public DataObject getObject(final String url)
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			GetCommand threadSaveCmd = new GetCommand();
			threadSaveCmd.configure(url);
			threadSaveCmd.executeSync(cmdProc);
			return threadSaveCmd.getDataObject();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * The getInterface method is used for requesting an interface description
	 * from the peer. The address may refer either to a list or to a single
	 * instance.
	 * 
	 * @param url Address of the instance or list item to be addressed
	 * @return The interface of the requested Url
	 * @throws IOException 
	 * @throws DravozoException 
	 * @throws IllegalArgumentException
	 */
	public AbstractInterface getInterface(final String url)
	throws IllegalArgumentException, IOException, DravozoException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			InterfaceCommand threadSaveCmd = new InterfaceCommand();
			threadSaveCmd.configure(url);
			threadSaveCmd.executeSync(cmdProc);
			return threadSaveCmd.getInterface();
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Fetches a file from the server through the current transport.
	 */
	public ContentStream getContentStream(final String address, final boolean allowStream)
	throws IOException, IllegalArgumentException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			// File transfer bypasses the command objects and goes straight to the transport. A
			// null transport is taken to mean there is no connection.
			if (cmdProc.getTransport() != null) {
				return cmdProc.getTransport().getFile(address, allowStream);
			} else {
				throw new IllegalStateException("There client is not connected to the server.");
			}
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	// -----------------------------------------------------------------------------
	public void putContentStream(final String address, final ContentStream content) 
	throws IOException, IllegalArgumentException {	
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			if (cmdProc.getTransport() != null) {
				cmdProc.getTransport().putFile(address, content);
			} else {
				throw new IllegalStateException("There client is not connected to the server.");
			}
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * Lets a client that was never shut down release its processor. shutdown() is idempotent, so
	 * an earlier explicit call makes this a no-op.
	 */
	protected void finalize() throws Throwable {
	// -----------------------------------------------------------------------------
		try {
			shutdown();
		} finally {
		   // In finally, so the superclass finalizer runs even if shutdown() throws.
		   super.finalize();
		}
    }
	
	
} // DravozoClient
