/*
 * Starts a second, separate server that offers remote management of a root server core. It runs on
 * the same host as the managed server but on its own port. The constructor builds a fresh
 * ServerConfiguration from the management interface definition and wires in a
 * RemoteManagementSessionFactory. It then creates and starts the server. Property reads and state
 * updates are forwarded to the factory, and shutdown stops the server at most once.
 */
package de.dravozo.server.management;

import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.core.ServerCore;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.utils.InterfaceDefinition;

import java.io.IOException;
import java.util.Hashtable;

public class RemoteManagementServer {

    private final Logger log = Logger.getLogger(RemoteManagementServer.class);

    private ServerAccess server;
    private final RemoteManagementSessionFactory sessionFactory;

    public RemoteManagementServer(ServerCore rootServerCore, int remoteManagementPort)  throws IllegalArgumentException, IOException {
        InterfaceDefinition interfaceDefinition = RemoteManagementServerConfiguration.getInterfaceDefinition();
        sessionFactory = new RemoteManagementSessionFactory(rootServerCore);
        log.info("Starting remote management service server...");
        ServerConfiguration serverConfiguration = new ServerConfiguration( interfaceDefinition );
        serverConfiguration.setSessionFactory(sessionFactory);
        // The management service listens on the host the managed server is bound to, not on all interfaces
        String hostAddress = rootServerCore.getServerConfiguration().getHostAddress();
        serverConfiguration.setHostAddress("socket://"+hostAddress.substring(hostAddress.indexOf("://")+3, hostAddress.lastIndexOf(':')+1)+remoteManagementPort);
        serverConfiguration.setRemoteManagementPort(-1); //Disable the remote management on the remote management server
        serverConfiguration.setDiscoveryEnabled(false); //Disable ip discovery
        serverConfiguration.setEnvelope(ServerConfiguration.ENVELOPE_PRETTY);
        server = ServerFactory.createServer(serverConfiguration);
        server.startServer();
    }

    /**
     * Returns null until the management server has started and the factory has created its session
     * handler.
     */
    public Hashtable getProperties()
    {
        return sessionFactory.getProperties();
    }

    public void setServerState(int serverState)
    {
        sessionFactory.setServerState(serverState);
    }

    /**
     * Clearing the field under the lock turns any later call into a no-op.
     */
    public synchronized void shutdown() {
        if (server!=null) {
            server.shutdown();
            server = null;
        }
    }
}
