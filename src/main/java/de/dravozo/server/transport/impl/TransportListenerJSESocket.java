/*
 * Listens for TCP connections for one server configuration. openAndAccept parses the port and an
 * optional host from the configured address, then binds a ServerSocket with a one-second accept
 * timeout. It then starts a worker thread running run(), which asks the session factory about each
 * client and either hands it to the server core as a new session or closes it. shutdown() sets the
 * terminated flag, stops discovery, closes the socket and joins the thread. A discovery beacon
 * runs only if its class loaded in the constructor and the configuration enables discovery.
 */
package de.dravozo.server.transport.impl;

import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.core.ServerCore;
import de.dravozo.server.core.SessionProcessor;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.transport.TransportListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TransportListenerJSESocket implements TransportListener, Runnable 
{

    private final Logger log = Logger.getLogger(TransportListenerJSESocket.class);
    
	/**
	 * Polled by run() between accept attempts. The one-second accept timeout bounds how long the
	 * loop waits before it sees a change.
	 */
	private boolean terminated;
	private Thread workerThread;
	private ServerConfiguration serverConfiguration;
	private ServerCore serverCore;
	private ServerSocket serverSocket=null;
	private Socket clientSocket;
	
	private int     serverPort;
	/**
	 * Null means the socket is bound to all interfaces. The value is also handed to the discovery
	 * beacon.
	 */
	private String  serverHost;
	
	private static final String[] listOfDiscoverys =	{ "de.dravozo.server.transport.impl.SocketDiscoveryJSE16" };

	/**
	 * Holds the last discovery class that loaded and instantiated in the constructor. Null leaves
	 * discovery disabled.
	 */
	private Class primaryDiscoveryClass = null;
	private SocketDiscovery socketDiscovery = null;

	public TransportListenerJSESocket() 
	{
		for (int i=0;i<listOfDiscoverys.length;i++)
		{
			try
			{
				Class classReference = Class.forName(listOfDiscoverys[i]);
				// The probe instance is discarded; creating it only tests that the class can load
				// and be instantiated on this runtime.
				SocketDiscovery discoveryProbe = (SocketDiscovery)classReference.newInstance();
				primaryDiscoveryClass = classReference;
			}
			catch (Error e) { System.err.print("No Java 1.6 detected or SocketDiscoveryJSE16 package missing - disabling discovery beacon support for the server"); }
			catch (Exception e) { System.err.print("No Java 1.6 detected or SocketDiscoveryJSE16 package missing - disabling discovery beacon support for the server"); }
		}
	}

	/**
	 * Throws IllegalStateException while serverSocket is set, so the listener can only be reopened
	 * once shutdown() has cleared it.
	 */
	public synchronized void openAndAccept(ServerCore serverCore, ServerConfiguration serverConfiguration) throws IllegalArgumentException, IOException 
	{
		// service already open?
		if (serverSocket != null) { throw new IllegalStateException("The socket listener instance is already open and accepts connections"); }
		
		// transfer parameter
		this.serverConfiguration = serverConfiguration;
		this.serverCore = serverCore;
		
		// get the port and host to listen on
		try
		{
			String address = serverConfiguration.getHostAddress();
			serverPort = Integer.parseInt(address.substring(address.lastIndexOf(':')+1));
			if (address.indexOf("://:") < 0)
			{ serverHost = address.substring(address.indexOf("://")+3, address.lastIndexOf(':')); }
			else
			{ serverHost = null; }
		}
		catch (Exception e)
		{
			String errorMsg = "Invalid url attribute: '"+serverConfiguration.getHostAddress()+"' in service description, could not extract valid port number after the last ':'.";
			log.error(errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
		
		log.info("Starting the server instance for service-id: "+serverConfiguration.getServiceID()+
				" implementing service: "+serverConfiguration.getInterfaceDefinition().getServiceName()+" at port: "+serverPort);
		
		try
		{
			if (serverHost == null)
			{
				// bind to all ip interfaces
				log.debug("Bind to all ip interfaces");
				serverSocket = new ServerSocket(serverPort);
			}
			else
			{
				// bind only to given interface
				log.debug("Bind to interface: "+serverHost);
				// A backlog of 0 makes ServerSocket use its default queue length.
				serverSocket = new ServerSocket(serverPort,0,InetAddress.getByName(serverHost));
			}
		}
		catch (IOException e)
		{
			String errorMsg = "Can't open server socket on port: "+serverPort+". Root cause: "+e.getMessage();
			log.error(errorMsg);
			throw new IOException(errorMsg);
		}
		
		try
		{
			// set the server socket to a timeout of 1 second - this is neede
			// to be able to shutdwon the service elegant.
			serverSocket.setSoTimeout(1000);
		}
		catch (SocketException e)
		{
			String errorMsg = "Can't set socket option SoTimeout(1000). Root cause:"+e.getMessage();
			log.error(errorMsg);
			throw new IOException(errorMsg);
		}
		
		// create the accepter thread
		terminated = false;
		workerThread = new Thread(this,"de.dravozo.server.transport.impl.TransportListenerJSESocket: ServerSocket receiver thread for port: "+serverPort);
		// Accepting begins before discovery is set up. A discovery failure below raises
		// IOException but does not stop this thread, so shutdown() is still needed.
		workerThread.start();

		// start up descovery service, if we did find a discovery adapter 
		if (primaryDiscoveryClass != null) // discovery availible?
			try
			{
				if (serverConfiguration.isDiscoveryEnabled()) // registered to discovery?
				{
					socketDiscovery = (SocketDiscovery)primaryDiscoveryClass.newInstance();
					socketDiscovery.start(serverConfiguration,serverPort,serverHost);
					socketDiscovery.setStatus(1); // set status to initial available
				}
			}
			catch (Exception e) { throw new IOException("Error while instanciating the discovery beacon adapter. Root error:"+e.getMessage()); }
	}

	public void run() 
	{
		log.debug("Server socket connection acceptor thread started.");
		while(!terminated)
		{
			try
			{
				// accept() blocks for at most one second. The SocketTimeoutException that follows
				// is caught below, so the loop re-checks terminated.
				clientSocket = serverSocket.accept();
				log.info("Incomming connection from: "+clientSocket.getInetAddress().getHostAddress());
                          
				if (serverCore.getSessionFactory().onConnectRequest("socket://"+clientSocket.getInetAddress().getHostAddress()))
				{
				    serverCore.addSession(new SessionProcessor(serverCore,new TransportConnectionJSESocket(clientSocket)));
				}
				else
				{
				    log.trace("Closing connection, as onConnectRequest() did decline the acceptance of the connection."); 
				    clientSocket.close();
				}
			}
			catch (SocketTimeoutException e) { /* this is exspected behaviour, at the moment there is nothing to do */ }
			catch (IOException e)
			{
				// When shutdown() closes the server socket, a pending accept() fails here, and the
				// loop then sees terminated and ends.
				log.info("Got IO exception while waiting for incomming connections. Root cause: "+e.getMessage());
			}
			catch (Exception e)
			{
				// Any other failure, such as from creating the session, is logged and accepting
				// continues.
				log.error("Got exception while creating new session processor for incomming connections. Root cause: "+e.getMessage());
			}
		}
		log.debug("Server socket connection acceptor thread stopped.");
	}

	public String getProtocolScheme() { return "socket"; }

	/**
	 * Order matters: the flag comes first so the loop will exit, closing the socket wakes a
	 * blocked accept(), and join waits for the thread to end. Each resource is nulled after
	 * release, so a repeated call skips it.
	 */
	public synchronized void shutdown()
	{
		terminated = true;
		if (socketDiscovery != null) { socketDiscovery.shutdown(); socketDiscovery = null; }
		if (serverSocket != null) 
		{
			try { serverSocket.close(); serverSocket = null; } catch (Exception e) {} // we don't mind about any kind of exception
		}
		
		if (workerThread != null) 
		{
			try { workerThread.join(); workerThread = null; } catch (InterruptedException e) {} // we don't mind about interruptions while we shut down the transport lister
		}
	}
	
	/**
	 * Calls shutdown() if the garbage collector finalizes the listener, releasing the beacon,
	 * socket and thread if they are still held.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try	{
			shutdown();
		} finally { super.finalize(); }
	}
}
