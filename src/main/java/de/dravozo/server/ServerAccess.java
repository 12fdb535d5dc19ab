/*
 * Declares the operations a server offers to its components: reading configuration, interfaces,
 * permissions and capabilities; fetching and updating data objects by url, optionally for a given
 * output envelope; querying and driving the start, stop and shutdown lifecycle; and a callback for
 * when a CallWorker finishes. Only signatures are declared, so call order and shared state are
 * left to implementations.
 */
package de.dravozo.server;

import de.dravozo.Capabilities;
import de.dravozo.DataObject;
import de.dravozo.server.command.CallWorker;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Access to the configuration, data objects and state of a server.
 *
 */
public interface ServerAccess {


  ///////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////  SERVER CONFIGURATION ///
  /////////////////////////////////////////////////////////////////////

  int getOutputEnvelope();

  Hashtable getInterfaces();

  ServerConfiguration getServerConfiguration();

  void setRemoteManagementProperty(String name, String val, boolean restartRequired, boolean saveChanges) throws IllegalArgumentException;
  
  /**
   * The returned Permissions grants a url to any user unless a group is assigned to it, in which
   * case the user must belong to that group; a null username is checked as the "default" user.
   */
  Permissions getPermissions();

  Capabilities getCapabilities();

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////// DATA AND OBJECT MANAGEMENT /////
  /////////////////////////////////////////////////////////////////////

  DataObject getDataObject(String url);
  /**
   * Takes the output envelope as an argument, in the same int form that getOutputEnvelope returns.
   */
  DataObject getDataObject(String url, int outputEnvelope);
  void updateDataObject(DataObject outputData) throws IllegalArgumentException;
  /**
   * Update counterpart that takes an explicit output envelope; the declaration lets
   * implementations reject the data object with IllegalArgumentException.
   */
  void updateDataObject(DataObject outputData, int outputEnvelope) throws IllegalArgumentException;

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////// SERVER STATUS /////
  /////////////////////////////////////////////////////////////////////
  boolean isStarted();
  boolean isShutdown();
  /**
   * The discoverable flag puts discovery on or off in the configuration for this start.
   */
  void startServer(boolean discoverable) throws IOException, IllegalStateException, IllegalArgumentException;
  void startServer() throws IOException, IllegalStateException, IllegalArgumentException;
  void stopServer();
  void shutdown();

  ///////////////////////////////////////////////////////////////////////
  ////////////////////////////////////// DRAVOZO COMMAND MANAGEMENT //
  /////////////////////////////////////////////////////////////////////

  void onCallComplete(CallWorker method);
}
