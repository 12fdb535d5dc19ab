/*
 * Supplies one RemoteManagementSessionHandler to the management server, creating it when the
 * server starts and dropping it when it stops. Property and state requests from
 * RemoteManagementServer are forwarded to that handler. While no handler exists, they are ignored
 * or return null.
 */
package de.dravozo.server.management;

import de.dravozo.server.ServerAccess;
import de.dravozo.server.SessionFactory;
import de.dravozo.server.SessionHandler;
import de.dravozo.server.core.ServerCore;

import java.util.Hashtable;

public class RemoteManagementSessionFactory implements SessionFactory {

    private LogHandler logHandler = null;
    private final ServerCore rootServerCore;
    private RemoteManagementSessionHandler sessionHandler = null;

    public RemoteManagementSessionFactory(ServerCore rootServerCore) {
        this.rootServerCore = rootServerCore;
    }

    public Hashtable getProperties() {
        if (sessionHandler != null ) {
          return sessionHandler.getProperties();
        } else {
          return null;  
        }
    }

    public void setServerState(int serverState) {
        if (sessionHandler != null ) {
          sessionHandler.setServerState(serverState);  
        }
    }

    /**
     * Every session receives the same handler instance. Before onStartServer or after onStopServer
     * this returns null.
     */
    public SessionHandler createSessionHandler(int sessionID, String remoteAddress, String localHostAddress) {
      return sessionHandler;
    }

    public boolean onConnectRequest(String remoteUrl) {
      return true;
    }

    public void onPropertyChange(String name, String requestedValue) throws IllegalArgumentException{
      // nothing to do
    }

    public void onStartServer(ServerAccess serverAccess) {
        logHandler = new LogHandler(serverAccess);
        // The log handler starts at level info, matching the log.level default that the session
        // handler publishes.
        logHandler.setLoggingLevel("info");
        sessionHandler = new RemoteManagementSessionHandler(serverAccess, rootServerCore, logHandler);
    }

    public void onStopServer() {
      sessionHandler = null;
    }
}
