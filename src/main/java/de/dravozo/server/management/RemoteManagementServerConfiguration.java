package de.dravozo.server.management;

import de.dravozo.FunctionInterface;
import de.dravozo.ObjectInterface;
import de.dravozo.TypeInterface;
import de.dravozo.server.Permissions;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.types.Absolute;
import de.dravozo.types.Activity;
import de.dravozo.types.Enumeration;
import de.dravozo.types.ListEntity;
import de.dravozo.types.ObjectEntity;
import de.dravozo.types.Text;
import de.dravozo.types.Time;

import java.util.Hashtable;

public class RemoteManagementServerConfiguration {


    public static InterfaceDefinition getInterfaceDefinition () {
    // Keys repeat each interface's own name, the same strings the handler compares call and
    // subscribe URLs against.
    Hashtable interfaces = new Hashtable();

    //Define PropertyEvent
    ObjectInterface obj = new ObjectInterface("PropertyEvent", false, ObjectInterface.CHARACTERISTIC_EVENT, ObjectInterface.CONTEXT_GLOBAL);
    obj.setDescription ( "Subscribable event that will be fired/updated when a property in the server changes.");
    // The last argument names the Property type registered further down. The event carries one
    // whole Property, filled by the handler's setRMProperty and updateProperty.
    obj.addMember(new ObjectEntity("Property", "The changed property.", true, "Property"));
    interfaces.put("PropertyEvent", obj);

    //Define LogEvent
    obj = new ObjectInterface("LogEvent", false, ObjectInterface.CHARACTERISTIC_EVENT, ObjectInterface.CONTEXT_GLOBAL);
    obj.setDescription ( "A single log event. The different log-level are modeled partially after description in Java logging.");
    obj.addMember(new Time( "Time", "The time the log event was generated.", true, true));
    // The pattern .* accepts any text, including an empty message or source.
    obj.addMember(new Text( "Message", "The message of the logging event.", true, ".*"));
    obj.addMember(new Text( "Source", "The source of this log message (i.e. a class, method or file name).", true, ".*"));
    // Enumeration values come as two rows paired by index: row one holds the values and row two
    // the description of each. Both rows must therefore keep the same length; here "warn" pairs
    // with the potential-problem text.
    obj.addMember(new Enumeration( "Level", "The logging level of the log entry.", true, new String[][]{{"error", "warn", "info", "debug", "trace"},{"Message level indicating a serious failure.", "Message level indicating a potential problem.", "Message level for informational messages.", "Message level for debug messages.", "Message level providing tracing information."}} ));
    interfaces.put("LogEvent", obj);

    //Define Server Management State-Machine
    obj = new ObjectInterface("ServerState", false, ObjectInterface.CHARACTERISTIC_EVENT, ObjectInterface.CONTEXT_GLOBAL);
    obj.setDescription ( "The current state of the server. The state may change when a ServerControl call was issued or the server internally requires a change of state. This should not be confused with ServiceState in the UDP beacon.");
    // Six states. The handler sends ServerState.STATE_STOPPED when it is created and
    // ServerState.STATE_RESTARTING at the start of a restart.
    obj.addMember(new Enumeration( "State", "The state of the server.", true, new String[][]{{"starting", "running", "stopping", "stopped", "restarting", "terminating"},{"The server is starting.", "The server is started and ready.", "The server is stopping.", "The server is stopped.", "The server is restarting.", "The server shuts down for good."}} ));
    interfaces.put("ServerState", obj);

    //Define Generic Property Type
    TypeInterface type = new TypeInterface ( "Property" );
    // Names must start with a letter, followed by letters, digits, underscores or dots. So keys
    // like log.level and ip4.discovery.enabled match, while 4ip or log-level would not. The same
    // pattern appears on the Name inputs of GetProperty and SetProperty.
    type.addMember(new  Text( "Name", "A unique name to distinguish between a number of properties.", true, "[A-Za-z][A-Za-z0-9_\\.]*"));
    type.addMember(new  Text( "Value", "The current value of this property.", true, ".*"));
    // The handler sets RestartValue to the value requested last, while Value holds the value read
    // back as effective.
    type.addMember(new  Text( "RestartValue", "If present this value will be always set after the service restarts.", true, ".*"));
    // SetProperty answers readOnly when Writeable is false. It persists only when both Persistable
    // and the request's Persist flag are true.
    type.addMember(new  Activity ( "Writeable", "Tells if this property is read-only (false) or writeable (true).", true));
    type.addMember(new  Activity ( "Persistable", "Tells if this property is persistable (true) or changeable during runtime (false).", true));
    interfaces.put("Property", type);


    //Functions
    FunctionInterface func = new FunctionInterface("GetProperty", false);
    func.addIn(new  Text( "Name", "The name of the property to return.", true, "[A-Za-z][A-Za-z0-9_\\.]*"));
    // Sent only when Result is ok; for unknownName the handler sends Result alone.
    func.addOut(new  ObjectEntity ( "Property", "The requested property that matches 'Name'.", true, "Property"));
    func.addOut(new  Enumeration ( "Result", "Result code", true, new String[][]{{"ok", "error", "unknownName"},{"An property object with the given 'Name' was found.", "Other error.", "No property with the given 'Name' was found."}}  ));
    interfaces.put("GetProperty", func);

    func = new FunctionInterface("GetProperties", false);
    // StartWith is 1-based, because the handler counts properties from 1; the handler falls back
    // to 1 when it is absent.
    func.addIn(new  Absolute( "StartWith", "The element number the return list should start with.", true, "1", new Double(1), new Double(32767), new Double(1) ));
    // Without MaxElements the handler uses 32768, and MaxElements 0 yields an empty list.
    func.addIn(new  Absolute( "MaxElements", "The maximum number of elements the list should contain.", true, "1", new Double(0), new Double(32767), new Double(1) ));
    func.addOut(new  Enumeration ( "Result", "Result code to indicate if the operation was successful or not.", true, new String[][]{{"ok", "error"},{"Command was successful.", "A unspecified error occurred."}}  ));
    func.addOut(new  ListEntity ( "Properties", "A list with all properties and their values.", true, "Property"));
    interfaces.put("GetProperties", func);

    func = new FunctionInterface("SetProperty", false);
    func.addIn(new  Text( "Name", "The name of the property to set.", true, "[A-Za-z][A-Za-z0-9_\\.]*"));
    func.addIn(new  Text( "Value", "The new value of this property.", true, ".*"));
    func.addIn(new  Activity ( "Persist", "If 'true', the new property value will be persisted. Default is not persisted.", true));
    // The handler sends readOnly for a non-writeable property and unknownName for a name not in
    // its table. It sends illegalValue when updateProperty throws IllegalArgumentException, and
    // error when the configuration could not be stored.
    func.addOut(new  Enumeration ( "Result", "The result of the set operation", true, new String[][]{{"ok", "error", "readOnly", "illegalValue", "unknownName"},{"The set operation was sucessfull.", "Other error.", "The property to set is read-only.", "The value to set is not allowed.", "No property with the given 'Name' was found."}}  ));
    interfaces.put("SetProperty", func);

    func = new FunctionInterface("ServerControl", false);
    // The handler runs shutdown on a separate thread after a two second pause. Restart publishes
    // the restarting state before stopping the service.
    func.addIn(new  Enumeration ( "State", "The desired target state after completing this request.", true, new String[][]{{"shutdown", "start", "stop", "restart"},{"Shuts the server down completely (analog to a graceful server process exit).", "Starts the service within the server process.", "Stops the service within the server process.", "Restarts the service within the server process."}} ));
    func.addOut(new  Enumeration ( "Result", "Result code", true, new String[][]{{"ok", "error"},{"The service could be successfully transferred to the new 'State'.", "The service is already in the desired 'State'."}}  ));
    interfaces.put("ServerControl", func);

    //InterfaceDefinition Creation

    String description = "A remote management service that allows to start/stop a server, access and modify its implementations specific service properties and access its logging.";

    String copyright = "* RemoteManagement Service Definition\n* Copyright (c) 2010 Acme Research.\n* All rights reserved.\n*\n* Authors:\n* Alex Sample, Acme Corp\n* Chris Demo, Acme Corp\n* \n* Correspondence should be directed to Acme at:\n* \n* Acme Corp \n* Chris Demo \n* Letter box 0000/0\n* D-00000 Sampletown\n* NOWHERE\n*\n* email: chris.demo@acme.example\n*\n* Neither Acme Corp nor the authors admit liability\n* nor provide any warranty for any of this software.\n* This material is provided \"AS-IS\"\n*\n* Until the distribution is granted by the Acme rights \n* department this sourcecode is under non disclosure and must\n* only be used within projects with the Acme Corp.";

    return new InterfaceDefinition( interfaces, description, copyright, "RemoteManagement", 3, 0 );
    }

    public static Permissions getPermissions () {
        // No access permissions are defined for the remote management server.
        return null;
    }


}
