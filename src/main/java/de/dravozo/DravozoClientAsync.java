package de.dravozo;

import de.dravozo.command.CallCommand;
import de.dravozo.command.CommandProcessor;
import de.dravozo.command.DirCommand;
import de.dravozo.command.GetCommand;
import de.dravozo.command.InterfaceCommand;
import de.dravozo.command.SubscribeCommand;
import de.dravozo.command.UnsubscribeCommand;

import java.io.IOException;

// -----------------------------------------------------------------------------
public class DravozoClientAsync extends DravozoClient {
// -----------------------------------------------------------------------------
	
	/**
	 *  Creates a new DravozoClient without configuring an address. You have to 
	 *  call {@link #connect(ConnectionConfiguration)} with a non null value after 
	 *  instantiating an object using this constructor. 
	 */
	public DravozoClientAsync() {
	// -----------------------------------------------------------------------------
		cmdProc = new CommandProcessor(true);
	}


	/**
	 *  Creates a new DravozoClient and initializes the connection to the given 
	 *  address. 
	 * @param address The address to connect to
	 */
	public DravozoClientAsync(final String address) {
	// -----------------------------------------------------------------------------
		cmdProc = new CommandProcessor(true);
		// The implicit super() has already built a processor with false. It is replaced above by
		// one built with true, so this configuration lands on the replacement.
		cmdProc.setConnectionConfiguration(new ConnectionConfiguration(address));
	}


	/**
	 *  Creates a new DravozoClient and initializes the connection with the 
	 *  ConnectionConfiguration. 
	 *  
	 * @param connectionConfiguration The ConnectionConfiguration to use.
	 */
	public DravozoClientAsync(final ConnectionConfiguration connectionConfiguration) {
	// -----------------------------------------------------------------------------
		cmdProc = new CommandProcessor(true);
		// Same replacement as above. The inherited synchronous methods remain callable and run
		// their executeSync() on this asynchronous processor.
		cmdProc.setConnectionConfiguration(connectionConfiguration);
	}

	
	/**
	 * The client can subscribe instance or list items.<br> 
	 * <br> 
	 * The client must register a dataListener in order to receive data.
	 * 
	 * @param url URL of the instance to subscribe to
	 * @param ival Specified client notification interval cycle.
	 * @param sendContent Whether the content is to be sent
	 * @param useTimeStamp Whether timestamps are to be used
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public int subscribeObject(String url, int ival, boolean sendContent, 
			boolean useTimeStamp, AsyncCallback listener) 
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			// Returns once the request is issued, giving the transaction number; the listener
			// passed to configure() receives the result.
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			threadSaveCmd.configure(url, ival, sendContent, useTimeStamp, listener);
			// No DravozoException is declared, so only IOException and unchecked exceptions can
			// surface from this call itself.
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	/**
	 * The client can subscribe instance or list items, using ival=0, with
	 * content and without timestamps.<br> 
	 * <br> 
	 * The client must register a dataListener in order to receive data.
	 * 
	 * @param url URL of the instance to subscribe to
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public int subscribeObject(final String url, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
		if (cmdProc != null) {
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			// Same defaults as the synchronous one-argument form: ival=0, content on, timestamps
			// off.
			threadSaveCmd.configure(url, 0, true, false, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * The client can subscribe instance or list items, with content and
	 * without timestamps.<br> 
	 * <br> 
	 * The client must register a dataListener in order to receive data.
	 * 
	 * @param url URL of the instance to subscribe to
	 * @param ival Specified client notification interval cycle.
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public int subscribeObject(final String url, final int ival, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------		
		if (cmdProc != null) {
			SubscribeCommand threadSaveCmd = new SubscribeCommand();
			// Content on and timestamps off, with the caller's interval.
			threadSaveCmd.configure(url, ival, true, false, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * The client can unsubscribe instance or list items.
	 * 
	 * @param url URL of the instance whose subscription should be removed
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public int unsubscribeObject(final String url, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
			threadSaveCmd.configure(url, listener);
			// Like every async method here, a fresh command per call, and configure() before
			// executeAsync().
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * The client can call functions. The function to be executed in the peer
	 * is addressed with the aid of the URL.
	 * 
	 * @param url URL of the function to be called
	 * @param callParameter Given for the function call
	 * @param listener Callback listener to be called with the result of the request
	 * @return The transaction number associated with this request.
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public int callFunction(final String url, final DataObject callParameter, AsyncCallback listener) 
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			CallCommand threadSaveCmd = new CallCommand();
			threadSaveCmd.configure(url, callParameter, listener);
			// The call parameter is passed to configure() as given.
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * The client can request single instance or list items. The getObject()
	 * request is used for polling data from the peer.
	 * 
	 * @param url URL of the instance to be queried
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public int getObject(String url, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			GetCommand threadSaveCmd = new GetCommand();
			threadSaveCmd.configure(url, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * The getInterface method is used for requesting an interface description
	 * from the peer. The address may refer either to a list or to a single
	 * instance.
	 * 
	 * @param url URL of the instance or list item of which the interface is required
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public int getInterface(String url, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			InterfaceCommand threadSaveCmd = new InterfaceCommand();
			threadSaveCmd.configure(url, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * A client can request the server to send a list of urls.
	 * 
	 * @param urlPattern Pattern for URL filtering. Contains a URL and URL wildcards (*).
	 * @param listener Callback listener to be called with the result of the request
	 * @return Transaction number to be used to refer to this request
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public int getDir(final String urlPattern, AsyncCallback listener)
	throws IllegalArgumentException, IOException {
	// -----------------------------------------------------------------------------
		if (cmdProc != null) {
			DirCommand threadSaveCmd = new DirCommand();
			// Unlike the synchronous client, there is no async form with fromEntry and
			// numOfEntries.
			threadSaveCmd.configure(urlPattern, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


} // DravozoClientAsync
