package de.dravozo.server.core;

import de.dravozo.AbstractInterface;
import de.dravozo.Capabilities;
import de.dravozo.DataObject;
import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.server.Permissions;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.SessionFactory;
import de.dravozo.server.SessionHandler;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.management.Property;
import de.dravozo.server.management.RemoteManagementServer;
import de.dravozo.server.management.ServerState;
import de.dravozo.server.transport.ServerTransportManager;
import de.dravozo.server.transport.TransportListener;
import de.dravozo.server.utils.InterfaceDefinition;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server functionality core class for DRAVOZO services.
 * Allows server instances to control sessions and get informed about
 * events in sessions.
 */
public final class ServerCore implements ServerAccess
{
    private static final Logger log=Logger.getLogger(ServerCore.class);

    /**
     * These are the protocol version numbers announced in the capabilities built by the
     * constructor.
     */
    private static final int PROTOCOL_MINOR_VERSION=2;
    private static final int PROTOCOL_MAJOR_VERSION=1;

    private boolean serverStarted;
    private boolean serverShutdown;
    private final SessionFactory sessionFactory;
    private final Capabilities capabilities;
    private volatile DataRepository dataRepository;
    /**
     * Working set of currently in this master active sessions.
     */
    private volatile Hashtable activeSessions;
    /**
     * The transport listeners for this server
     */
    private Vector transportListeners;

    private Permissions permissions;
    private RemoteManagementServer remoteManagementServer;
    private final ServerConfiguration serverConfiguration;

    /**
     * Basic constructor for an dravozoServer. The server configuration must be set fully before passing.
     * After the dravozoServer instance is created the configuration is locked for later modifications.
     * Call startServer for this object to start accepting connections
     *
     * @param serverConfiguration, fully configured before passing to the constructor. 
     */
    public ServerCore(ServerConfiguration serverConfiguration) throws IllegalArgumentException, IOException {
        log.info("Initializing server for service: "+serverConfiguration.getInterfaceDefinition().getServiceName());
        
        this.sessionFactory = serverConfiguration.getSessionFactory();
        serverStarted=false;
        serverShutdown=false;

        this.serverConfiguration=serverConfiguration;
        InterfaceDefinition interfaceDefinition=serverConfiguration.getInterfaceDefinition();
        
        permissions=serverConfiguration.getPermissions();
        if(this.permissions==null)
            permissions = new Permissions();

        Vector<CapabilitiesOfVersion> capsOfVersion = new Vector<CapabilitiesOfVersion>();
        capsOfVersion.add(new CapabilitiesOfVersion(PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION, true, permissions!=null, false, true));
        
        String hostAddress=serverConfiguration.getHostAddress();
        if(hostAddress==null || hostAddress.length()==0)
        {
            // With no host address configured, the server picks a socket port at or above 30000
            // and writes the chosen address back into the configuration.
            int freePort = getFreeServerPort(30000);
            hostAddress="socket://:"+freePort;
            serverConfiguration.setHostAddress(hostAddress,false);
        }
        // The remote management address is provisional here. It is replaced below once the real
        // port is known.
        capabilities = new  Capabilities( capsOfVersion, serverConfiguration.getServiceID(), interfaceDefinition.getDescription(),
                							interfaceDefinition.getServiceName(), interfaceDefinition.getServiceMajorVersion(),
                							interfaceDefinition.getServiceMinorVersion(), "socket://:"+serverConfiguration.getRemoteManagementPort());
        
        if(this.serverConfiguration.getRemoteManagementPort()>=0)
        {
            try
            {
                int remotePort=this.serverConfiguration.getRemoteManagementPort();
                // Any remote port below 1024, including 0, is replaced by a free port scanned from
                // 60000. A negative configured port disables remote management altogether.
                if(remotePort<1024)
                    remotePort=getFreeServerPort(60000);
            	this.remoteManagementServer = new RemoteManagementServer(this, remotePort);
                log.trace("Using port: "+remotePort+" for remote management service.");
                this.serverConfiguration.setRemoteManagementPort(remotePort,false);
                capabilities.setRemoteManagementAddress("socket://:"+remotePort);
            }
            catch(Exception e1)
            {
                String msg="Can't initialize the remote management service. Root cause:"+e1.getMessage();
                log.error(msg);
                // A failure is rethrown as IOException, so the constructor fails instead of
                // producing a server without the configured management service.
                throw new IOException(msg);
            }
        }
        // Locked only after the host address and remote port above are written back, so those
        // values are the ones in force; later changes stay pending until applyConfigChanges.
        this.serverConfiguration.lockConfig();
    }

    public SessionHandler createSessionHandler(int sessionId, String remoteAddress, String localAddress) throws Exception {
        return getSessionFactory().createSessionHandler(sessionId, remoteAddress, localAddress);
    }
    
    private void setServerState(int state)
    {
        if(this.remoteManagementServer!=null)
            this.remoteManagementServer.setServerState(state);
    }
    
    /**
     * starts the ServerCore. This can throw any exeception from the transport layer if there is a problem
     * creating the necessary listeners to accept clients.
     *
     * @param discoverable, enables or disables discovery in the server configuration before starting.
     * Like a ServerControl start, it applies the pending configuration changes.
     *
     * @throws IOException, if there is a type of connection problem.
     * @throws IllegalArgumentException, if there is a problem in the parameter list.
     * @throws IllegalStateException, if the server instance is already started or completly shutdown. 
     */
    public synchronized void startServer(boolean discoverable) throws IOException, IllegalStateException, IllegalArgumentException {
        this.serverConfiguration.setDiscoveryEnabled(discoverable);
        this.serverConfiguration.applyConfigChanges();
        startServer();
    }

    /**
     * starts the ServerCore. This can throw any exeception from the transport layer if there is a problem
     * creating the necessary listeners to accept clients.
     *
     * @throws IOException, if there is a type of connection problem.
     * @throws IllegalArgumentException, if there is a problem in the parameter list.
     * @throws IllegalStateException, if the server instance is already started or completly shutdown. 
     */
    public synchronized void startServer() throws IOException, IllegalStateException, IllegalArgumentException {
        // A server can be started only once between stops. After shutdown it can never start
        // again.
        if(!isStarted()&&!isShutdown()) {
            setServerState(ServerState.STATE_STARTING);
            // Sessions, listeners and the repository are created fresh on each start. That is why
            // the data accessors below are only valid after startServer.
            this.activeSessions = new Hashtable();
            this.transportListeners = new Vector();

            //create data repository
            this.dataRepository=new DataRepository(this);

            try {
            	this.getSessionFactory().onStartServer(this);
            }
            catch(Exception e) {
                String errorMsg;

                errorMsg="Got exception while preparing session factory for the server start - shutting down server. Root cause: "+e.getMessage();

                log.error(errorMsg);
                // A factory failure shuts the whole server down and returns without an exception,
                // so callers must check isShutdown or isStarted.
                this.shutdown();
                return;
            }
            
            try {
                log.debug("Initializing transport acceptors....");
                if(this.serverConfiguration.getHostAddress()!=null){
                	TransportListener transport;
                	// The transport is chosen by the scheme prefix of the host address. Anything
                	// that does not start with "ws:" uses the socket transport.
                	if(this.serverConfiguration.getHostAddress().startsWith("ws:"))
                		transport = ServerTransportManager.getTransport("ws");
                	else
                		transport = ServerTransportManager.getTransport("socket");
                    transport.openAndAccept( this, this.serverConfiguration);
                    transportListeners.add(transport);
                }
                if(serverConfiguration.isBluetoothEnabled())
                {
                    TransportListener transport=null;
                    try {
                        // Missing Bluetooth support is only logged, and startup continues without
                        // that transport.
                        transport=ServerTransportManager.getTransport("btspp");
                    } catch (Exception e) {
                        log.error("Blutooth not supported. Root cause: "+e.getMessage());
                    }
                    if(transport!=null)
                    {
                        transport.openAndAccept( this, this.serverConfiguration);
                        transportListeners.add(transport);
                    }
                }
                
                log.info("Ready to accept incomming connections.");
                this.serverStarted = true;
                setServerState(ServerState.STATE_RUNNING);
            }
            catch(IOException e) {
                // Listeners already opened are closed on failure, so a failed start leaves no port
                // bound.
                for( int cnt=0; cnt < transportListeners.size(); cnt++ ) {
                    ((TransportListener)transportListeners.get(cnt)).shutdown();
                }
                setServerState(ServerState.STATE_STOPPED);
                throw e;
            }
            catch(IllegalArgumentException e) {
                for( int cnt=0; cnt < transportListeners.size(); cnt++ )
                    ((TransportListener)transportListeners.get(cnt)).shutdown();
                setServerState(ServerState.STATE_STOPPED);
                throw e;
            }
        }
        else {
            throw new IllegalStateException("The Server is already started or completly shutdown.");
        }
    }
    

    /**
     * Search for a free port server port. This will probe and scan ports
     * from the given minimum start port.
     * 
     * @param startFromPort the port to start from
     * @throws IOException if there was no free port found
     */
    public static int getFreeServerPort(int startFromPort) throws IOException
    {
        boolean foundPort=false;
        // A port is free if a ServerSocket can bind to it. The socket is closed again right away,
        // so another process may take the port before it is reused.
        do{
            ServerSocket probeSocket=null;
            try {
                probeSocket = new ServerSocket(startFromPort);
                //if that works
                foundPort=true;
            } catch (IOException e) {
                // On failure the search jumps ahead by a random 0 to 31 ports. For example, 30000
                // might become 30017. The search stops once it passes 61000.
                startFromPort=(int)(startFromPort+Math.random()*32);
            } finally{ // Clean up 
                if (probeSocket!=null) {
                    probeSocket.close();
                    probeSocket=null;
                }
            }
        }
        while(!foundPort && startFromPort<=61000);
      
        if(foundPort)
            return startFromPort;
        else
            throw new IOException("No free port found.");        
    }
    
    
    public void addSession(SessionProcessor sessionThread){
        // Sessions are keyed by Integer ID. Adding the same ID again replaces the previous
        // session.
        this.activeSessions.put( new Integer( sessionThread.getSessionID() ), sessionThread );
    }

    
    public Hashtable getInterfaces()
    {
        return this.serverConfiguration.getInterfaceDefinition().getInterfacesAsHashtable();
    }
    
    public AbstractInterface getInterfaceByUrl(String url){
        return (AbstractInterface) this.serverConfiguration.getInterfaceDefinition().getInterfacesAsHashtable().get( url );
    }

    
    /**
     * Gets the capabilities of the server instance. These capabilities should reflect
     * the actual capabilities of the server. 
     * @return the capabilities of the server
     */
    public Capabilities getCapabilities()
    {
        return this.capabilities;
    }

    /**
     * Special function for the remote management service. If no permissions are configured
     * for the service, a default Permissions instance is returned.
     * @return the permissions of the server
     */
    public Permissions getPermissions()
    {
        return this.permissions;
    }
    
    /**
     * Special function for the remote management service. 
     * @return the actual server configuration
     */
    public ServerConfiguration getServerConfiguration()
    {
        return this.serverConfiguration;
    }

    
    /**
     * Special function for the remote management service. Allows to add remote management properties over a local server instance
     * @param name the name of the property to add (obligatory)
     * @param value the value of the property to add (obligatory)
     * @throws IllegalArgumentException
     */
    public void setRemoteManagementProperty(String name,String value, boolean isWriteable , boolean isPersitable)
    									throws IllegalArgumentException
    {
        if(this.remoteManagementServer!=null)
        {
            Property prop=new Property();
            prop.setName(name);
            prop.setValue(value);
            prop.setRestartValue(value);
            prop.setWriteable(new Boolean(isWriteable));
            prop.setPersistable(new Boolean(isPersitable));
            remoteManagementServer.getProperties().put(prop.getName(), prop);
        }
    }

    
    
    /**
     * Gets the currently active repository interface of the server instance.
     */
    public DataRepository getDataRepository()
    {
        return this.dataRepository;
    }
    
    /**
     * Gets the global data object for the given url from the repository.
     */
    public DataObject getDataObject(String url)
    {
        return this.dataRepository.getDataObject(url);
    }

    public DataObject getDataObject(String url, int forSessionID)
    {
        return this.dataRepository.getDataObject(url,forSessionID);
    }

    public void updateDataObject(DataObject dataObject) throws IllegalArgumentException
    {
        this.dataRepository.updateDataObject(dataObject);
    }
    
    public void updateDataObject(DataObject dataObject, int forSessionID) throws IllegalArgumentException
    {
        this.dataRepository.updateDataObject(dataObject, forSessionID);
    }

    /**
     * Notifies a update of a dataobject to a sessionID
     * @param dataObject to be send
     * @param forSessionID to sent to
     * @throws IllegalArgumentException - If there is no such session
     */
    public void notifyDataObjectUpdate(DataObject dataObject, int forSessionID) throws IllegalArgumentException
    {
    	// An unknown session throws. DataRepository depends on this to drop subscriptions of
    	// sessions that are gone.
    	SessionProcessor session=(SessionProcessor)this.activeSessions.get( new Integer( forSessionID) );
    	if(session!=null)
    		session.notifyDataObjectUpdate(dataObject);
    	else
            throw new IllegalArgumentException("A session with the sessionID: "+forSessionID+" does not exist.");
    }
    
    /**
     * Removes a session from the server - either the server itself did it or the client issued a disconnect.
     * 
     * @param sessionId 
     */
    public void closeSession(int sessionId){
        log.debug("Closing session with id: "+sessionId);
        // The lookup, close and remove are done under the map's lock, so a session is closed at
        // most once by concurrent closeSession calls.
        synchronized (this.activeSessions)
		{
			SessionProcessor session = (SessionProcessor) this.activeSessions
					.get(new Integer(sessionId));
			
			if (session != null) 
			{
				session.close();
				this.activeSessions.remove(new Integer(sessionId));
			}
		}
        
        //call the routines that have to be done when a session is closed
        this.dataRepository.removeSubscriptionsForSession(sessionId);
    }

    /**
     * Checks if a sessionID ist currently active on the server.
     * @param sessionID to check for
     * @return true if the sessionID is active
     */
    public boolean isSessionIDActive(int sessionID)
    {
        if(this.activeSessions.get( new Integer( sessionID ) )!=null)
            return true;
        else
            return false;
    }
    
    /**
     * Retrieve the shut down state
     * 
     * @return true if the server is shut down
     */
    public boolean isShutdown() {
        return this.serverShutdown;
    }
    
    /**
     * Retrieve the started state
     * 
     * @return true if the server is started
     */
    public boolean isStarted() {
        return this.serverStarted;
    }
    
    /**
     * Kills all sessions and closes the connection, for a new connection the server has to be restarted. 
     */
    public synchronized void stopServer(){
        // Calling this when the server is not running does nothing. It also does not set the
        // shutdown flag, so the server can be started again.
        if(isStarted()) {
            this.serverStarted = false;

            log.info("Closing server instance, shutting down sessions and ressources.");
            setServerState(ServerState.STATE_STOPPING);
            // close listener
            for( int cnt=0; cnt < transportListeners.size(); cnt++ )
                ((TransportListener)transportListeners.get(cnt)).shutdown();

            // kill all sessions
            this.getSessionFactory().onStopServer();
            // Sessions are closed but stay in activeSessions until startServer replaces the map.
            for(Enumeration sessionEnum = this.activeSessions.elements(); sessionEnum.hasMoreElements(); ) {
                ((SessionProcessor)sessionEnum.nextElement()).close();
            }
                        
            //clear the repository
            this.dataRepository.clear();
            
            setServerState(ServerState.STATE_STOPPED);
        }
    }

    /**
     * Kills the remote management, all threads and closes the connection. For a new connection to the server, the server has to be restarted. 
     */
    public synchronized void shutdown(){
        if(!isShutdown()) {

            log.info("Shutting down the whole server.");
            // Stopping comes first, so listeners and sessions are closed before remote management
            // goes away.
            stopServer();

            setServerState(ServerState.STATE_TERMINATING);
            
            // kill remote management
            if(this.remoteManagementServer!=null)
            {
                this.remoteManagementServer.shutdown();
                this.remoteManagementServer=null;
            }
            
            this.serverShutdown=true;

            
        }
    }
    
    

    public void onCallComplete(CallWorker callWorker) {
		// A response is only sent for COMPLETED workers. The worker is disposed before the
		// response is sent.
		if(callWorker.getState()==CallWorker.COMPLETED) {
	        // send back answer to the client - if it is still connected
			callWorker.dispose();
	        // The session may have disconnected while the call ran, so a missing session is
	        // skipped, and send failures are ignored.
	        SessionProcessor session = (SessionProcessor) activeSessions.get( new Integer( callWorker.getCallCommand().getSessionID() ) );
	        if(session!=null)
	        {
	        	try {
	        		// send back result to client
	              	session.sendCommandResponse(callWorker.getCallCommand());
				} catch (IOException e) {}
	        }
		}
	}
    
    
    /**
     * Forwards a property change to the session factory
     */
    public void onPropertyChange(final String name, final String requestedValue) throws IllegalArgumentException {
		getSessionFactory().onPropertyChange(name, requestedValue);
	}



    /**
     * Overridden finalize will shutdown any started servers.
     */
    protected void finalize() throws Throwable {
        try {
            // shutdown is guarded by the shutdown flag, so running it again here after an explicit
            // shutdown does nothing.
            shutdown();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Returns the current supported envelope for the server.
     */
    public int getOutputEnvelope() {
    	return serverConfiguration.getEnvelope();
    }

    public SessionFactory getSessionFactory() {
    	return sessionFactory;
    }

}
