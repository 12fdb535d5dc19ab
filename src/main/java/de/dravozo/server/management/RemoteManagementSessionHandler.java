/*
 * Serves the remote management protocol for a root server core. It keeps a table of named
 * configuration properties and answers the GetProperty, GetProperties, SetProperty and
 * ServerControl calls. It also accepts subscriptions to the log, property and server-state events.
 * The table is filled from the root core's ServerConfiguration at construction and again after
 * each start or restart, and every change goes out as a PropertyEvent through
 * ServerAccess.updateDataObject. SetProperty passes through updateProperty, which applies the
 * value, optionally stores the configuration and replaces the table entry, while shutdown requests
 * run on a separate thread through run.
 */
package de.dravozo.server.management;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.DravozoConstants;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.SessionHandler;
import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.command.SubscribeCommandSrv;
import de.dravozo.server.core.ServerCore;
import de.dravozo.server.logging.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class RemoteManagementSessionHandler implements SessionHandler, Runnable {

  private static final Logger log = Logger.getLogger(RemoteManagementSessionHandler.class);


  public static final String URL_LOGEVENT = "LogEvent";
  public static final String URL_PROPERTYEVENT = "PropertyEvent";
  public static final String URL_SERVERSTATE = "ServerState";

  public static final String URL_GETPROPERTY = "GetProperty";
  public static final String URL_SERVERCONTROL = "ServerControl";
  public static final String URL_GETPROPERTIES = "GetProperties";
  public static final String URL_SETPROPERTY = "SetProperty";

  private static final String ELEM_RESULT = "Result";

  private final ServerCore rootServerCore;
  /**
   * Maps property name to Property. The calls read it, setRMProperty and updateProperty replace
   * single entries, and getProperties returns it as is.
   */
  private final Hashtable properties;
  private final LogHandler logHandler;
  private final ServerAccess serverAccess;
  /**
   * Each ServerControl shutdown request assigns a new thread running run() here, replacing any
   * earlier reference.
   */
  private Thread shutdownThread;

  public RemoteManagementSessionHandler(ServerAccess serverAccess, ServerCore rootServerCore, LogHandler logHandler) {
    this.serverAccess = serverAccess;
    this.logHandler = logHandler;
    this.rootServerCore = rootServerCore;
    this.properties = new Hashtable();
    setDefaultProperties();
    // Announces STATE_STOPPED as the initial state, right after the defaults have been published.
    setServerState(ServerState.STATE_STOPPED);

  }


  /**
   * Reads the current values from the root core's configuration and publishes seven properties.
   * Only config.location is neither writable nor persistable, so SetProperty answers readOnly for
   * it. A null service ID becomes the empty string, and a null config location becomes a
   * placeholder text. Entries under other names survive, since put replaces only matching keys.
   */
  private void setDefaultProperties() throws IllegalArgumentException {
    ServerConfiguration sc = rootServerCore.getServerConfiguration();
    setRMProperty("ip4.address", sc.getHostAddress(), true, true);
    setRMProperty("log.level", "info", true, true);
    setRMProperty("ip4.discovery.enabled", sc.isDiscoveryEnabled() ? "true" : "false", true, true);
    setRMProperty("bluetooth.enabled", sc.isBluetoothEnabled() ? "true" : "false", true, true);
    setRMProperty("encoding.envelope", ServerConfiguration.convertEnvelope(sc.getEnvelope()), true, true);
    setRMProperty("service.id", sc.getServiceID() == null ? "" : sc.getServiceID(), true, true);
    setRMProperty("config.location", (sc.getConfigLocation() == null ? "<No config file used>" : sc.getConfigLocation()), false, false);
  }

  /**
   * RestartValue starts out equal to Value. Each call replaces the entry under the key and
   * publishes a PropertyEvent, so subscribers see every default as it is set.
   */
  private void setRMProperty(String key, String value, boolean isWritable, boolean isPersistable) throws IllegalArgumentException{
    Property property = new Property();
    property.setName(key);
    property.setValue(value);
    property.setRestartValue(value);
    property.setWriteable(new Boolean(isWritable));
    property.setPersistable(new Boolean(isPersistable));
    properties.put(key, property);

    // Publish change event
    PropertyEvent propertyEvent = new PropertyEvent();
    propertyEvent.setProperty(property);
    serverAccess.updateDataObject(propertyEvent.getDataObject());
  }

  public Hashtable getProperties() {
    return properties;
  }

  /**
   * Applies the given property to the server configuration, stores the configuration if
   * persist is set, and publishes a change event.
   * @return false if persist is set and the configuration could not be stored
   * @throws IllegalArgumentException if the value is not allowed or the property is unknown
   */
  private boolean updateProperty(Property property, boolean persist) throws IllegalArgumentException {
    ServerConfiguration sc = rootServerCore.getServerConfiguration();
    
    // The known keys follow one pattern: apply the requested value to the configuration or log
    // handler, record it as RestartValue, then read the effective value back into Value. Value
    // therefore shows what the configuration accepted.
    if ( property.getName().equals("log.level") ) {
      logHandler.setLoggingLevel(property.getValue());
      property.setRestartValue(property.getValue());
    } else if ( property.getName().equals("encoding.envelope") ) {
      // The requested envelope name is converted to its numeric code, set, and converted back.
      // Value then holds the configuration's own name for the envelope in effect.
      int envelope = ServerConfiguration.convertEnvelopeName(property.getValue());
      sc.setEnvelope(envelope, true);
      property.setRestartValue(property.getValue());
      property.setValue(ServerConfiguration.convertEnvelope(sc.getEnvelope()));
    } else if ( property.getName().equals("service.id") ) {
      sc.setServiceID(property.getValue(), true);
      property.setRestartValue(property.getValue());
      if (sc.getServiceID() == null) {
        property.setValue("");
      } else {
        property.setValue(sc.getServiceID());
      }
    } else if ( property.getName().equals("bluetooth.enabled") ) {
      // Only the exact lowercase strings are accepted. A value such as "TRUE" or "1" throws, which
      // SetProperty reports as illegalValue.
      if( property.getValue().equals("true") || property.getValue().equals("false") ) {
        sc.setBluetoothEnabled(property.getValue().equals("true"), true);
        property.setRestartValue(property.getValue());
        if (sc.isBluetoothEnabled()){
          property.setValue("true");
        } else {
          property.setValue("false");
        }
      } else {
        throw new IllegalArgumentException("Only 'true' or 'false' allowed");
      }
    } else if ( property.getName().equals("ip4.address") ) {
      sc.setHostAddress(property.getValue(), true);
      property.setRestartValue(property.getValue());
      property.setValue(sc.getHostAddress());
    } else if ( property.getName().equals("ip4.discovery.enabled") ) {
      if( property.getValue().equals("true") || property.getValue().equals("false") ) {
        sc.setDiscoveryEnabled(property.getValue().equals("true"), true);
        property.setRestartValue(property.getValue());
        if (sc.isDiscoveryEnabled()){
          property.setValue("true");
        } else {
          property.setValue("false");
        }
      } else {
        throw new IllegalArgumentException("Only 'true' or 'false' allowed");
      }
    } else { // Other properties
      // For any other key, the root core is notified through onPropertyChange. RestartValue takes
      // the requested value, while Value is reset to the stored one. The key must be in the table
      // and the value must differ from the stored one, or this throws. Only this branch also
      // writes the value itself into the configuration when persist is set.
      Property propertyToModify =  (Property)properties.get(property.getName());
      if (propertyToModify != null && !propertyToModify.getValue().equals(property.getValue())) {
        rootServerCore.onPropertyChange(property.getName(), property.getValue());
        property.setRestartValue(property.getValue());
        property.setValue(propertyToModify.getValue());
        if (persist) {
          sc.setConfigProperty(property.getName(), property.getRestartValue(), true);
        }
      } else {
        throw new IllegalArgumentException("The property '" + property.getName() + "' does not exist.");
      }

    }
    // A failed store is logged and makes the result false. The table entry and the event below are
    // still updated, so SetProperty answers error even though the entry has changed.
    boolean stored = true;
    if (persist) {
      try {
        rootServerCore.getServerConfiguration().storeConfig();
      } catch (Exception e) {
          log.warn("Could not persist configuration. Root cause: " + e.getMessage());
          stored = false;
      }
    }
    properties.put(property.getName(), property);

    // Publish change event
    PropertyEvent propertyEvent = new PropertyEvent();
    propertyEvent.setProperty(property);
    serverAccess.updateDataObject(propertyEvent.getDataObject());
    return stored;
  }

  /**
   * Publishes a fresh ServerState object on each call. It is called from the constructor and from
   * restart, and by the factory on behalf of RemoteManagementServer.
   */
  public void setServerState(int serverState) {
    ServerState newState = new ServerState();
    newState.setState(serverState);
    if (serverAccess != null) {
      serverAccess.updateDataObject(newState.getDataObject());
    }
  }

  public void onClose() {
  }

  public void onGet(String url) {
  }

  public void onUnsubscribe(String url) {
  }

  /**
   * Only the three event URLs are accepted. Nothing is recorded per subscriber here: events are
   * published through ServerAccess whether or not anyone subscribed.
   */
  public void onSubscribe(SubscribeCommandSrv subscribeCommand) {

    if (subscribeCommand.getUrl().equals(URL_LOGEVENT)) {
      subscribeCommand.setStatus(DravozoConstants.STATUS_OK);
    } else
    if (subscribeCommand.getUrl().equals(URL_PROPERTYEVENT)) {
      subscribeCommand.setStatus(DravozoConstants.STATUS_OK);
    } else
    if (subscribeCommand.getUrl().equals(URL_SERVERSTATE)) {
      subscribeCommand.setStatus(DravozoConstants.STATUS_OK);
    } else {
      subscribeCommand.setStatus(DravozoConstants.STATUS_ERROR);
      subscribeCommand.setMsg("No url processing handler defined for: " + subscribeCommand.getUrl() );
    }
    
  }

  /**
   * Dispatches on the call URL. An exception that no branch catches ends up in the outer catch as
   * STATUS_ERROR with the exception message. Known URLs otherwise answer STATUS_OK and carry their
   * outcome in the Result element. The returned CallWorker is null on every path.
   */
  public CallWorker onCall(CallCommandSrv callCommand) {
    try {
      
      DataObject requestObject = callCommand.getRequestData();
      DataElement currentElement = null;

      if (callCommand.getUrl().equals(URL_GETPROPERTY)) {
          // Name is read without a null check, so a request lacking it fails through the outer
          // catch.
          String mName = requestObject.getElement("Name").getValueAsString();

          DataObject responseObject = new DataObject(callCommand.getUrl());

          Property property = (Property)properties.get(mName);
          // The Property element is added only on a hit; unknownName responses carry Result alone.
          if (property != null) {
              responseObject.addElement(new DataElement("Property", property.getDataObject(), DravozoElementFactory.TYPE_OBJECTENTITY));
              responseObject.addElement(new DataElement(ELEM_RESULT, "ok", DravozoElementFactory.TYPE_ENUMERATION));
          } else {
              responseObject.addElement(new DataElement(ELEM_RESULT, "unknownName", DravozoElementFactory.TYPE_ENUMERATION));
          }
          
          callCommand.configureResponse(responseObject);
          callCommand.setStatus(DravozoConstants.STATUS_OK);
          
      } else
      if (callCommand.getUrl().equals(URL_SERVERCONTROL)) {
            DataObject responseObject = new DataObject(callCommand.getUrl());

          String mState = null;
          currentElement = requestObject.getElement("State");
          if (currentElement != null && currentElement.hasValue()) {
              mState = currentElement.getValueAsString();
          }

          try {
              if (mState != null) {
                  // run() waits two seconds before shutting the root core down, so this call can
                  // return and configure its ok response first.
                  if (mState.equals("shutdown")) {
                      shutdownThread = new Thread(this, "de.dravozo.server.management.RemoteManagementSessionHandler: Shutdown thread.");
                      shutdownThread.start();
                  } else if (mState.equals("stop")) {
                      rootServerCore.stopServer();
                  } else if (mState.equals("start")) {
                      // Pending configuration changes are applied before starting. The property
                      // table is refreshed afterwards, so it and its events reflect the started
                      // configuration.
                      rootServerCore.getServerConfiguration().applyConfigChanges();
                      rootServerCore.startServer();
                      setDefaultProperties();
                  } else if (mState.equals("restart")) {
                      // Restart publishes RESTARTING, stops, pauses 100 ms, then follows the same
                      // steps as start; an interrupted pause is ignored.
                      setServerState(ServerState.STATE_RESTARTING);
                      rootServerCore.stopServer();
                      try{
                        Thread.sleep(100);
                      } catch (Exception e) {
                          /* do nothing */
                      }
                      rootServerCore.getServerConfiguration().applyConfigChanges();
                      rootServerCore.startServer();
                      setDefaultProperties();
                  }

                  responseObject.addElement(new DataElement(ELEM_RESULT, "ok", DravozoElementFactory.TYPE_ENUMERATION));

              } else {
                  // A missing or empty State yields error with a message, while an exception from
                  // stopping or starting yields error without one.
                  responseObject.addElement(new DataElement(ELEM_RESULT, "error", DravozoElementFactory.TYPE_ENUMERATION, "Unknown 'State' value"));
              }
          } catch (Exception e) {
              responseObject.addElement(new DataElement(ELEM_RESULT, "error", DravozoElementFactory.TYPE_ENUMERATION));
          }
          callCommand.configureResponse(responseObject);
          callCommand.setStatus(DravozoConstants.STATUS_OK);
      } else
      if (callCommand.getUrl().equals(URL_GETPROPERTIES)) {
          currentElement = requestObject.getElement("StartWith");
          // By default the list starts at the first element and takes up to 32768, so a request
          // without these inputs returns the whole table.
          Integer mStartWith = new Integer(1);
          if (currentElement != null && currentElement.hasValue()) {
              mStartWith = currentElement.getValueAsInteger();
          }

          currentElement = requestObject.getElement("MaxElements");
          Integer mMaxElements = new Integer(32768);
          if (currentElement != null && currentElement.hasValue()) {
              mMaxElements = currentElement.getValueAsInteger();
          }
          DataObject responseObject = new DataObject(callCommand.getUrl());

          DataObjectList doList = new DataObjectList();
          int elemCnt = 0;
          // Counts from 1 in Hashtable enumeration order, which does not follow insertion order.
          // With StartWith 2 and MaxElements 3, elemCnt 2, 3 and 4 pass the check, so the second
          // to fourth enumerated properties are returned. MaxElements 0 returns an empty list.
          for (Enumeration enu = properties.elements(); enu.hasMoreElements(); /* no-op */) {
            Property current = (Property)enu.nextElement();
            elemCnt++;
            if (elemCnt >= mStartWith.intValue() && elemCnt < mStartWith.intValue()+mMaxElements.intValue()) {
                doList.addObject(current.getDataObject());
            }
          }
          responseObject.addElement(new DataElement(ELEM_RESULT, "ok", DravozoElementFactory.TYPE_ENUMERATION));
          responseObject.addElement(new DataElement("Properties", doList, DravozoElementFactory.TYPE_LISTENTITY));
          callCommand.configureResponse(responseObject);
          callCommand.setStatus(DravozoConstants.STATUS_OK);
          return null;

      } else
      if (callCommand.getUrl().equals(URL_SETPROPERTY)) {
          currentElement = requestObject.getElement("Persist");
          // Persist defaults to false. An absent Value leaves mValue null, and it is still set on
          // the property.
          Boolean mPersist = new Boolean(false);
          if (currentElement != null && currentElement.hasValue()) {
              mPersist = currentElement.getValueAsBoolean();
          }

          currentElement = requestObject.getElement("Name");
          String mName = null;
          if ( currentElement != null && currentElement.hasValue()) {
              mName = currentElement.getValueAsString();
          }

          currentElement = requestObject.getElement("Value");
          String mValue = null;
          if ( currentElement != null && currentElement.hasValue()) {
              mValue = currentElement.getValueAsString();
          }

            DataObject responseObject = new DataObject(callCommand.getUrl());
            
          if ( mName != null && properties.containsKey(mName) ) {
              // A new Property is built from the stored entry's data object and given the
              // requested value. The table entry is replaced only if updateProperty gets past its
              // checks without throwing.
              DataObject propertyDataObject = new DataObject(((Property)properties.get(mName)).getDataObject());
              Property property = new Property(propertyDataObject);
              property.setValue(mValue);
              if (property.getWriteable()) {
                  try {
                    // Persisting needs both the request's Persist flag and the property's
                    // Persistable flag. An updateProperty result of false (configuration not
                    // stored) becomes error, and IllegalArgumentException becomes illegalValue.
                    responseObject.addElement(new DataElement(ELEM_RESULT, updateProperty(property, mPersist && property.getPersistable()) ? "ok" : "error", DravozoElementFactory.TYPE_ENUMERATION));
                  } catch (IllegalArgumentException e) {
                    responseObject.addElement(new DataElement(ELEM_RESULT, "illegalValue", DravozoElementFactory.TYPE_ENUMERATION));
                  }
              } else {
                  responseObject.addElement(new DataElement(ELEM_RESULT, "readOnly", DravozoElementFactory.TYPE_ENUMERATION));
              }
          } else {
              responseObject.addElement(new DataElement(ELEM_RESULT, "unknownName", DravozoElementFactory.TYPE_ENUMERATION));
          }
          callCommand.setStatus(DravozoConstants.STATUS_OK);
          callCommand.configureResponse(responseObject);
      } else 
      { 
        callCommand.setStatus(DravozoConstants.STATUS_ERROR);
        callCommand.setMsg("No url processing handler defined for: " + callCommand.getUrl() );
      }
    } catch (Exception e) {
      callCommand.setStatus(DravozoConstants.STATUS_ERROR);
      callCommand.setMsg("Error while processing function. Root cause: " + e.getMessage() );      
    }
    return null;
    
  }

  public int getSessionID() {
    // The same instance serves every session and reports 0 for each.
    return 0;
  }

  public boolean onAlive() {
    return true;
  }


  /**
   * Body of the shutdown thread started by ServerControl. An interrupt cuts the pause short and is
   * ignored, and the root core shuts down either way.
   */
  public void run()
  {
      try
      {
        Thread.sleep(2000);
      }
      catch (Exception e)
      {
        /* no-op */
      }
      rootServerCore.shutdown();
  }

}
