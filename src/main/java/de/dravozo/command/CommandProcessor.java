/*
 * Client side of an XML request and response protocol over one transport connection: it opens the
 * connection, waits for the server's init status, negotiates capabilities, then writes Req
 * elements carrying numeric ids and matches inbound Rsp elements back to queued commands by id. A
 * reader thread running run() parses each inbound element, completing commands, passing Dat
 * objects to data listeners directly or through a dispatcher thread, and acting on Status
 * elements. A monitor thread performs non-blocking connects, expires async commands, schedules
 * reconnects from connection events and watches heartbeats. All three share commandTable, the
 * terminateThread flag and the listener lists. A configuration must be set through
 * setConnectionConfiguration or connect(configuration) before connecting, and shutdown stops the
 * helper threads.
 */
package de.dravozo.command;

import de.dravozo.Capabilities;
import de.dravozo.ConnectionConfiguration;
import de.dravozo.ConnectionListener;
import de.dravozo.DataListener;
import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.DravozoException;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.markup.StatusFactory;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;
import de.dravozo.transport.TransportManager;
import de.dravozo.transport.impl.TransportConnectionStream;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runnable because the instance itself is the body of the inbound reader thread; initConnection
 * wraps this same object in a new Thread for every connection.
 */
public final class CommandProcessor implements Runnable {

    /**
     * Bounds every wait in the command path: each wait for a sync response, each extra wait while
     * a command reports processing, and the age after which the monitor expires an async command,
     * which is timeSend plus 10000 ms.
     */
    private static final int CMD_TIMEOUT_MS = 10000;

    /**
     * Event codes handed to notifyConnectionListeners, whose switch maps each code to one
     * ConnectionListener method; an unknown code calls no listener.
     */
    private static final int CONNECTION_SUCESSFUL = 0;

    private static final int CONNECTION_CLOSED = 1;

    private static final int CONNECTION_CLOSED_BYE = 2;

    private static final int CONNECTION_CLOSEDONERROR = 3;

    private static final int CONNECTION_FAILED = 4;

    private static final int CONNECTION_ONRECONNECT = 5;

    private static final int CONNECTION_DATALOSS = 8;

    /**
     * Static and only changed through the static synchronized getUniqueID, so ids stay distinct
     * across all processors of this class.
     */
    private static int uniqueIDCounter;

    /**
     * True whenever no reader loop runs: it starts true, run() clears it and terminateConnection
     * sets it again. New commands are refused and sends are skipped while it is true, and the
     * error paths test it so one closed connection is reported only once.
     */
    private boolean terminateThread;

    /**
     * Fixed at construction; it enables executeAsyncCommandRequest and also the monitor's scan
     * that expires async commands.
     */
    private final boolean supportAsyncCommands;

    /**
     * Commands sent but not yet finally answered, keyed by their Integer id; callers, the reader
     * thread and the monitor all lock the table itself before touching it.
     */
    private final Hashtable commandTable;

    private final Vector connectionListeners;

    /**
     * Listeners that receive every Dat object, whatever its URL.
     */
    private final Vector dataListeners;

    /**
     * Maps a URL to a Vector of listeners that only receive Dat objects with that URL; an entry
     * stays even when its Vector becomes empty.
     */
    private final Hashtable dataListenersForUrl;

    private TransportConnection transportConnection;

    private TransportConnector transportConnector;

    /**
     * Set once a Bye is sent by disconnect or received as a status; while set,
     * CONNECTION_CLOSEDONERROR events reach no listener.
     */
    private boolean byeCommandSendOrReceived;

    private Thread inboundWorkerThread;

    private XMLWriter xmlWriter;

    private XMLParser xmlReader;

    /**
     * Set by the reader thread when the init status arrives; initConnection polls it before
     * starting the handshake.
     */
    private boolean gotInitFromServer;

    private ConnectionConfiguration connectionConfiguration;

    private ConnectionMonitorThread monitorThread;

    private DataDispatcherThread dataDispatcherThread;

    /**
     * The caller's intent to be connected: true from connect until disconnect, even while the link
     * is down, which is what lets the monitor reconnect.
     */
    private boolean isInConnectedMode;

    /**
     * True only after the handshake completed; terminateConnection clears it.
     */
    private boolean isConnected;

    /**
     * Opens nothing and starts no thread; terminateThread starts true so commands are refused
     * until a reader thread runs.
     */
    public CommandProcessor(final boolean supportAsyncCommands) {

        super();
        this.inboundWorkerThread = null;
        this.xmlWriter = null;
        this.xmlReader = null;
        this.transportConnection = null;
        this.transportConnector = null;
        this.connectionConfiguration = null;
        this.monitorThread = null;
        this.isInConnectedMode = false;
        this.isConnected = false;
        this.terminateThread = true;
        this.supportAsyncCommands = supportAsyncCommands;
        this.byeCommandSendOrReceived = false;
        this.commandTable = new Hashtable();
        this.dataListeners = new Vector();
        this.dataListenersForUrl = new Hashtable();
        this.connectionListeners = new Vector();
        this.monitorThread = null;
        this.dataDispatcherThread = null;
    }

    /**
     * Replaces the monitor thread on every call, but creates a dispatcher thread only when
     * isAsyncOnData is set, otherwise leaving none so the reader calls data listeners itself. The
     * configuration must not be null, since it is dereferenced here and by the constructors of
     * both helper threads.
     */
    public synchronized void setConnectionConfiguration(
            final ConnectionConfiguration configuration)
            throws IllegalStateException {

        if (isInConnectedMode()) {
            throw new IllegalStateException(
                    "Must be disconnected to set new connection configuration.");
        }

        this.connectionConfiguration = configuration;

        // The old monitor is closed before its replacement starts, so one processor has one
        // monitor; close also removes the old monitor from the connection listeners.
        if (this.monitorThread != null) {
            this.monitorThread.close();
            this.monitorThread = null;
        }
        this.monitorThread = new ConnectionMonitorThread(this,
                this.supportAsyncCommands);
        if (this.dataDispatcherThread != null) {
            this.dataDispatcherThread.close();
            this.dataDispatcherThread = null;
        }
        if (this.connectionConfiguration.isAsyncOnData()) {
            this.dataDispatcherThread = new DataDispatcherThread(this);
        }
    }

    /**
     * Results arrive through connection listeners, not exceptions. A blocking connect runs the
     * whole handshake on the caller's thread while holding this object's lock; a non-blocking one
     * only flags the monitor, which runs initConnection on its own thread. After shutdown the
     * monitor is null, so the configuration must be set again before a non-blocking connect.
     */
    public synchronized void connect() throws IllegalStateException {

        if (this.connectionConfiguration == null) {
            throw new IllegalStateException("No connection configuration set");
        }
        if (isInConnectedMode()) {
            disconnect();
        }
        // Set before connecting so that a failure inside initConnection can still lead to a
        // monitor reconnect, which only runs while this is true.
        this.isInConnectedMode = true;
        if (this.connectionConfiguration.isBlockingConnect()) {
            initConnection();
        } else {
            this.monitorThread.connect();
        }
    }

    /**
     * Disconnects first because setConnectionConfiguration throws while in connected mode.
     */
    public synchronized void connect(final ConnectionConfiguration connectionConfiguration) {

        if (isInConnectedMode()) {
            disconnect();
        }

        setConnectionConfiguration(connectionConfiguration);
        this.isInConnectedMode = true;
        if (connectionConfiguration.isBlockingConnect()) {
            initConnection();
        } else {
            this.monitorThread.connect();
        }
    }

    public synchronized void disconnect() {

        // Cleared first so the monitor, seeing the link down, does not start a reconnect during or
        // after this disconnect.
        this.isInConnectedMode = false;
        if (isConnected()) {
            // When a handshake had completed, a Bye is sent and awaited synchronously. The bye
            // flag is set before sending so error closes during teardown are not reported, and any
            // failure of the Bye is ignored.
            final ByeCommand byeCmd = new ByeCommand();
            byeCmd.configure();
            try {
                this.byeCommandSendOrReceived = true;
                byeCmd.executeSync(this);
            }
            catch (final Exception e) {}
            finally {
                terminateConnection();
                // onConnectionClosed(false) never makes the monitor reconnect, since it reacts
                // only to closes by the server.
                notifyConnectionListeners(CommandProcessor.CONNECTION_CLOSED,
                        null);
            }
        } else {
            terminateConnection();
        }
        if (this.inboundWorkerThread != null) {
            try {
                // Waits for the reader thread to leave run(); terminateConnection has already set
                // its stop flag and closed its input. A listener on the reader thread itself does
                // not wait for its own end.
                if (this.inboundWorkerThread != Thread.currentThread()) {
                    this.inboundWorkerThread.join();
                }
                this.inboundWorkerThread = null;
            }
            catch (final Exception e) {}
        }
    }

    /**
     * The helper threads are closed before disconnecting so that neither a reconnect nor a queued
     * data delivery can follow. Afterwards the processor has no listeners and no monitor.
     */
    public synchronized void shutdown() {

        if (this.monitorThread != null) {
            this.monitorThread.close();
            this.monitorThread = null;
        }
        if (this.dataDispatcherThread != null) {
            this.dataDispatcherThread.close();
            this.dataDispatcherThread = null;
        }
        disconnect();
        removeAllDataListeners();
        removeAllConnectionListeners();
    }

    public boolean isConnected() {

        return this.isConnected;
    }

    private boolean isInConnectedMode() {

        return this.isInConnectedMode;
    }

    /**
     * Runs on the caller of a blocking connect or on the monitor thread. Every failure ends in
     * CONNECTION_FAILED instead of an exception, after terminateConnection where something was
     * already opened, which lets the monitor schedule a reconnect when configured.
     */
    private void initConnection() {

        this.gotInitFromServer = false;
        this.byeCommandSendOrReceived = false;
        try {
            // The literal address "stream" uses the configuration's own input and output streams;
            // any other address chooses a connector by its protocol scheme and opens it with the
            // connect timeout.
            if (this.connectionConfiguration.getAddress().equals("stream")) {
                this.transportConnection = new TransportConnectionStream(
                        this.connectionConfiguration.getInputStream(),
                        this.connectionConfiguration.getOutputStream());
            } else {
                this.transportConnector = TransportManager.getTransportConnector(TransportManager.extractProtocolScheme(this.connectionConfiguration
                        .getAddress()));

                this.transportConnection = this.transportConnector.open(
                        this.connectionConfiguration.getAddress(),
                        this.connectionConfiguration.getConnectTimeout());
            }
        }
        catch (final Exception ioe) {

            notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED, ioe);
            return;
        }
        int waitInitCnt;
        try {
            this.xmlReader = new XMLParser();
            this.xmlReader.setInput(this.transportConnection.getInputStream());
            this.xmlWriter = new XMLWriter(this.transportConnection, 0);
            // The thread runs this object's run(), which clears terminateThread as its first step.
            this.inboundWorkerThread = new Thread(this,
                    "de.dravozo.command.CommandProcessor: Inbound worker thread for: "
                            + this.connectionConfiguration.getAddress());
            this.inboundWorkerThread.start();
            waitInitCnt = 0;
        }
        catch (final Exception e) {
            terminateConnection();
            notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED, e);
            return;
        }
        // Polls every 100 ms for up to 100 rounds, about 10 s, for the init status. After 10
        // rounds, about 1 s, a still set terminateThread means the reader either never started or
        // has already ended the connection, so the wait stops early.
        while (!this.gotInitFromServer && waitInitCnt < 100) {
            waitInitCnt++;
            try {
                Thread.sleep(100);
            }
            catch (final InterruptedException e) {}
            if (waitInitCnt > 10 && this.terminateThread) {
                break;
            }
        }
        // With terminateThread set, the reader closed the connection and reported that itself, so
        // nothing more is reported here.
        if (!this.gotInitFromServer) {
            if (!this.terminateThread) {
                terminateConnection();
                notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED,
                        new IOException("Got no status <Init/> within timeout."));
            }
            return;
        }
        // The handshake sends a ProtocolCommand first; when its reply carries no capabilities, a
        // separate CapabilitiesCommand fetches them.
        final ProtocolCommand protCmd = new ProtocolCommand();
        protCmd.configure(1, true);
        try {
            protCmd.executeSync(this);
        }
        catch (final DravozoException ee) {
            // Failures are reported only if the reader has not already ended the connection, so
            // one close never gives two notifications.
            if (!this.terminateThread) {

                terminateConnection();

                notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED,
                        ee);
            }
            return;
        }
        catch (final IOException ioe) {
            if (!this.terminateThread) {

                terminateConnection();

                notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED,
                        ioe);
            }
            return;
        }

        // The handshake result is acted on only while the reader still runs.
        if (!this.terminateThread) {
            if (protCmd.getCapabilities() != null) {
                // isConnected is set before the success event so listeners, such as the monitor
                // sending its heartbeat command, see an open connection, and the writer gets the
                // negotiated protocol version before any listener sends.
                this.isConnected = true;
                this.xmlWriter.setProtocolMajorVersion(protCmd.getCapabilities()
                        .getProtocolMajorVersion());
                this.xmlWriter.setProtocolMinorVersion(protCmd.getCapabilities()
                        .getProtocolMinorVersion());
                notifyConnectionListeners(CommandProcessor.CONNECTION_SUCESSFUL,
                        protCmd.getCapabilities());
            } else {
                final CapabilitiesCommand capsCmd = new CapabilitiesCommand();
                capsCmd.configure();
                try {
                    capsCmd.executeSync(this);
                    this.isConnected = true;
                    this.xmlWriter.setProtocolMajorVersion(capsCmd.getCapabilities()
                            .getProtocolMajorVersion());
                    this.xmlWriter.setProtocolMinorVersion(capsCmd.getCapabilities()
                            .getProtocolMinorVersion());
                    notifyConnectionListeners(
                            CommandProcessor.CONNECTION_SUCESSFUL,
                            capsCmd.getCapabilities());
                }
                catch (final DravozoException ee) {
                    if (!this.terminateThread) {
                        terminateConnection();
                        notifyConnectionListeners(
                                CommandProcessor.CONNECTION_FAILED, ee);
                    }
                }
                catch (final IOException ioe) {
                    if (!this.terminateThread) {
                        terminateConnection();
                        notifyConnectionListeners(
                                CommandProcessor.CONNECTION_FAILED, ioe);
                    }
                }
            }
        }
    }

    /**
     * Setting terminateThread makes the reader loop exit and marks the connection as ended for
     * every error path. Waking sync waiters lets them stop waiting early instead of sitting out
     * CMD_TIMEOUT_MS. When the reader then fails or reaches the end of its input, it finds the
     * flag set and reports nothing.
     */
    private void terminateConnection() {

        this.isConnected = false;
        this.terminateThread = true;
        notifyAllCommandsInQueue();
        if (this.xmlWriter != null) {
            try {
                this.xmlWriter.close();
                this.xmlWriter = null;
            }
            catch (final Exception e) {}
        }
        if (this.transportConnection != null) {
            try {
                this.transportConnection.close();
                this.transportConnection = null;
            }
            catch (final Exception e) {}
        }
    }

    /**
     * The counter starts at 0, so the first id is 1, and each call returns the next value.
     */
    private synchronized static int getUniqueID() {

        CommandProcessor.uniqueIDCounter++;
        return CommandProcessor.uniqueIDCounter;
    }

    /**
     * Set only by the scheme branch of initConnection and never cleared, so it is null until such
     * a connect has run.
     */
    public TransportConnector getTransport() {

        return this.transportConnector;
    }

    /**
     * Remove then add keeps each listener once and moves a re-added one to the end of the call
     * order.
     */
    public void addConnectionListener(final ConnectionListener connectionListener) {

        synchronized (this.connectionListeners) {
            this.connectionListeners.removeElement(connectionListener);
            this.connectionListeners.addElement(connectionListener);
        }
    }

    public void removeConnectionListener(final ConnectionListener connectionListener) {

        synchronized (this.connectionListeners) {
            this.connectionListeners.removeElement(connectionListener);
        }
    }

    private void removeAllConnectionListeners() {

        synchronized (this.connectionListeners) {
            if (!this.connectionListeners.isEmpty()) {
                this.connectionListeners.removeAllElements();
            }
        }
    }

    /**
     * Listeners are called in registration order while the Vector's lock is held, each in its own
     * try so one failing listener does not stop the rest. The event code picks the listener
     * method, and obj is cast to what that method takes: Capabilities on success, an Exception on
     * failure or error close.
     */
    private void notifyConnectionListeners(final int connectionEvent,
            final Object obj) {

        synchronized (this.connectionListeners) {
            for (int cnt = 0; cnt < this.connectionListeners.size(); cnt++) {
                try {
                    switch (connectionEvent) {
                        case CONNECTION_SUCESSFUL:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onConnectionSuccessful((Capabilities)obj);
                            break;
                        case CONNECTION_CLOSED:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onConnectionClosed(false);
                            break;
                        case CONNECTION_CLOSED_BYE:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onConnectionClosed(true);
                            break;
                        case CONNECTION_CLOSEDONERROR:
                            // Error closes after a Bye are expected and stay silent.
                            if (!this.byeCommandSendOrReceived) {
                                ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onConnectionClosedOnError((Exception)obj);
                            }
                            break;
                        case CONNECTION_FAILED:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onConnectionFailed((Exception)obj);
                            break;
                        case CONNECTION_DATALOSS:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onDataloss();
                            break;
                        case CONNECTION_ONRECONNECT:
                            ((ConnectionListener)this.connectionListeners.elementAt(cnt)).onReconnect();
                            break;
                        default:
                            break;
                    }
                }
                catch (final Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor: Got back exception from ConnectionListener.on....(). Event number: "
                            + connectionEvent + ". Root cause: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike addDataListener, duplicates are kept, so a listener added twice for one URL receives
     * each object twice.
     */
    public void addDataListenerForUrl(final String url,
            final DataListener dataListener) {

        synchronized (this.dataListenersForUrl) {
            Vector listeners;
            if (this.dataListenersForUrl.containsKey(url)) {
                listeners = (Vector)this.dataListenersForUrl.get(url);
            } else {
                listeners = new Vector();
                this.dataListenersForUrl.put(url, listeners);
            }
            listeners.addElement(dataListener);
        }
    }

    public void addDataListener(final DataListener dataListener) {

        synchronized (this.dataListeners) {
            this.dataListeners.removeElement(dataListener);
            this.dataListeners.addElement(dataListener);
        }
    }

    public void removeDataListener(final DataListener dataListener) {

        synchronized (this.dataListeners) {
            this.dataListeners.removeElement(dataListener);
        }
    }

    /**
     * Removes one occurrence; the URL's Vector stays in the table even when it becomes empty.
     */
    public void removeDataListenerForUrl(final String url,
            final DataListener dataListener) {

        synchronized (this.dataListenersForUrl) {
            if (this.dataListenersForUrl.containsKey(url)) {
                ((Vector)this.dataListenersForUrl.get(url)).removeElement(dataListener);
            }
        }
    }

    private void removeAllDataListeners() {

        synchronized (this.dataListeners) {
            if (!this.dataListeners.isEmpty()) {
                this.dataListeners.removeAllElements();
            }
        }
        synchronized (this.dataListenersForUrl) {
            if (!this.dataListenersForUrl.isEmpty()) {
                this.dataListenersForUrl.clear();
            }
        }
    }

    /**
     * URL listeners for the object's URL are called first, then the general listeners, so a
     * listener registered both ways receives the object twice. Runs on the reader thread, or on
     * the dispatcher thread when one exists. The first test happens before taking the lock, and
     * the null check covers a table cleared in between.
     */
    private void notifyDataListeners(final DataObject dataObject) {

        if (!this.dataListenersForUrl.isEmpty()
                && this.dataListenersForUrl.containsKey(dataObject.getUrl())) {
            synchronized (this.dataListenersForUrl) {
                final Vector listeners = (Vector)this.dataListenersForUrl.get(dataObject.getUrl());
                if (listeners != null) {
                    for (int cnt = 0; cnt < listeners.size(); cnt++) {
                        try {
                            ((DataListener)listeners.elementAt(cnt)).onData(dataObject);
                        }
                        catch (final Exception e) {
                            System.err.println("de.dravozo.command.CommandProcessor: Got back exception from DataListener.onData(). Root cause: "
                                    + e.getMessage() + ", url: " + dataObject.getUrl());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        synchronized (this.dataListeners) {
            for (int cnt = 0; cnt < this.dataListeners.size(); cnt++) {
                try {
                    ((DataListener)this.dataListeners.elementAt(cnt)).onData(dataObject);
                }
                catch (final Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor: Got back exception from DataListener.onData(). Root cause: "
                            + e.getMessage() + ", url: " + dataObject.getUrl());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only async commands are stamped, since the monitor compares timeSend plus CMD_TIMEOUT_MS
     * with the current time. A command put back after a processing reply is stamped again and gets
     * a fresh window: sent at 0 ms and answered processing at 8000 ms, it expires only after 18000
     * ms, not 10000 ms.
     */
    private void addCommandToQueue(final ClientCommand cmd) {

        synchronized (this.commandTable) {
            if (cmd.isAsync()) {
                cmd.setTimeSend(System.currentTimeMillis());
            }
            this.commandTable.put(cmd.getID(), cmd);
        }
    }

    /**
     * Returns null when no command has this id, as for a late or unknown response; removing the
     * entry means each command is completed at most once.
     */
    private ClientCommand takeCommandFromQueue(final Integer id) {

        ClientCommand result;

        synchronized (this.commandTable) {
            result = (ClientCommand)this.commandTable.get(id);
            this.commandTable.remove(id);
        }
        return result;
    }

    /**
     * Only sync waiters are woken, each under its own monitor as notify requires; async commands
     * stay in the table for the monitor's timeout scan.
     */
    private void notifyAllCommandsInQueue() {

        synchronized (this.commandTable) {
            final Enumeration cmdEnum = this.commandTable.elements();
            while (cmdEnum.hasMoreElements()) {
                final ClientCommand cmd = (ClientCommand)cmdEnum.nextElement();
                try {
                    if (!cmd.isAsync()) {
                        synchronized (cmd) {
                            cmd.notify();
                        }
                    }
                }
                catch (final Exception e) {}
            }
        }
    }

    /**
     * Writes one Req element with the command's id as attribute and the command's own XML as body.
     * Locking the writer keeps requests of concurrent callers from interleaving. While
     * terminateThread is set nothing is written and no exception is raised, so the command stays
     * queued until its caller's wait ends.
     */
    private void sendCommandRequest(final ClientCommand cmd)
            throws IOException {

        if (this.terminateThread) {
            return;
        }
        try {
            synchronized (this.xmlWriter) {
                this.xmlWriter.appendOpenElement("Req");
                this.xmlWriter.appendAttribute("id", cmd.getID().toString());
                cmd.writeXML(this.xmlWriter);
                this.xmlWriter.appendCloseElement();
                this.xmlWriter.flush();
            }
        }
        catch (final IOException ioe) {
            // A write failure ends the connection for every command but is reported only if a
            // handshake had completed; the exception is still rethrown to the caller.
            ioe.printStackTrace();
            if (isConnected()) {
                terminateConnection();
                notifyConnectionListeners(
                        CommandProcessor.CONNECTION_CLOSEDONERROR,
                        new IOException(
                                "IO error while sending protocol data. Root cause: "
                                        + ioe.getMessage()));
            }
            throw ioe;
        }
    }

    /**
     * Blocks until a final response, a timeout or a closed connection. A connection already ended
     * becomes an IOException; any final status other than OK becomes a DravozoException carrying
     * the server message when it has one.
     */
    public void executeSyncCommandRequest(final ClientCommand cmd)
            throws IOException, DravozoException {

        if (this.terminateThread) {
            throw new IOException(
                    "Connection to the server already terminated");
        }
        cmd.setID(new Integer(getUniqueID()));
        // Holding the command's monitor from queueing until wait means a fast response cannot
        // notify before the wait begins: the reader's synchronized (cmd) blocks until wait
        // releases the monitor. Without this the notify could be lost and the caller would sit out
        // the whole timeout.
        synchronized (cmd) {
            addCommandToQueue(cmd);
            try {
                sendCommandRequest(cmd);
            }
            catch (final IOException ioe) {
                // A failed send takes the command back out so no later response or scan can find
                // it.
                takeCommandFromQueue(cmd.getID());
                throw ioe;
            }
            try {
                // Waits at most CMD_TIMEOUT_MS; an interrupt only prints its message and the
                // checks below still run.
                cmd.wait(CMD_TIMEOUT_MS);
            }
            catch (final Exception e) {
                System.out.println(e.getMessage());
            }
        }
        synchronized (cmd) {
            while (cmd.getStatus() == DravozoConstants.STATUS_PROCESSING) {
                // Server reported the command as pending: wait again, assuming a
                // timeout unless a final response arrives. The reader sets a status under the
                // same monitor, so a final one is never overwritten here.
                cmd.setStatus(DravozoConstants.STATUS_TIMEOUT);
                try {
                    cmd.wait(CMD_TIMEOUT_MS);
                }
                catch (final InterruptedException ie) {}
            }
        }
        // A response removes the command from the table in run(). Finding it still queued here
        // means no final response came, either because the wait timed out or because
        // terminateConnection woke the caller early, so it is reported as a timeout.
        if (takeCommandFromQueue(cmd.getID()) != null) {
            cmd.setMsg("No response within command timeout received (cmd: "
                    + cmd.getSignature() + ", id: " + cmd.getID() + ")");
            cmd.setStatus(DravozoConstants.STATUS_TIMEOUT);
        }
        if (cmd.getStatus() != DravozoConstants.STATUS_OK) {
            if (cmd.getMsg() != null && cmd.getMsg().length() != 0) {
                throw new DravozoException(cmd.getStatus(), cmd.getMsg());
            } else {
                throw new DravozoException(cmd.getStatus());
            }
        }
    }

    /**
     * Returns the id at once; the outcome comes later through the command's callback, from the
     * reader for a final response or from the monitor when the command expires. An IOException
     * from sending propagates while the command stays queued, where the monitor's scan expires it
     * after CMD_TIMEOUT_MS.
     */
    public int executeAsyncCommandRequest(final ClientCommand cmd)
            throws IOException {

        if (!this.supportAsyncCommands) {
            throw new RuntimeException(
                    "Async command support not enabled while instanciation of this class.");
        }
        if (this.terminateThread) {
            throw new IOException(
                    "Connection to the server already terminated.");
        }

        cmd.setID(new Integer(getUniqueID()));
        // The command's monitor is held through sending so that the reader's handling of this
        // command waits until the request is fully written.
        synchronized (cmd) {
            addCommandToQueue(cmd);
            sendCommandRequest(cmd);
        }
        return cmd.getID().intValue();
    }

    /**
     * For an OK status only the six listed command types get onSuccess, with null for subscribe
     * and unsubscribe and the type's result otherwise; any other type gets no call. A non-OK
     * status gets onFailure with a DravozoException carrying the message when present. Exceptions
     * from a callback are printed and never reach the reader or monitor.
     */
    private void notifyAsyncCommandListener(final ClientCommand cmd) {

        try {
            if (cmd.getCallback() != null) {
                if (cmd.getStatus() == DravozoConstants.STATUS_OK) {
                    if (cmd instanceof SubscribeCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), null);
                    } else if (cmd instanceof UnsubscribeCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), null);
                    } else if (cmd instanceof CallCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(),
                                ((CallCommand)cmd).getDataObject());
                    } else if (cmd instanceof DirCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(),
                                ((DirCommand)cmd).getUrlList());
                    } else if (cmd instanceof GetCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(),
                                ((GetCommand)cmd).getDataObject());
                    } else if (cmd instanceof InterfaceCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(),
                                ((InterfaceCommand)cmd).getInterface());
                    }
                } else {
                    Throwable t;
                    if (cmd.getMsg() != null && cmd.getMsg().length() != 0) {
                        t = new DravozoException(cmd.getStatus(), cmd.getMsg());
                    } else {
                        t = new DravozoException(cmd.getStatus());
                    }
                    cmd.getCallback().onFailure(cmd.getID(), t);
                }
            }
        }
        catch (final Exception e) {
            System.err.println("de.dravozo.command.CommandProcessor: Got back Exception from listener (async command notification). Root cause: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Body of the inbound thread: reads parser events until terminateThread is set, acting on
     * start tags named Dat, Rsp and Status and skipping every other event. An exception while
     * still running ends the connection with one CONNECTION_CLOSEDONERROR, and the loop then exits
     * because terminateConnection set the flag.
     */
    public void run() {

        // Cleared here and not in initConnection, so the init wait there can tell whether the
        // reader actually started.
        this.terminateThread = false;

        while (!this.terminateThread) {
            try {
                // End of document while the reader still runs counts as
                // an error close. The continue goes back to the loop check, which exits because
                // terminateConnection has set the flag.
                if (this.xmlReader.next() == XMLParser.END_DOCUMENT) {
                    if (!this.terminateThread) {
                        terminateConnection();
                        notifyConnectionListeners(
                                CommandProcessor.CONNECTION_CLOSEDONERROR,
                                new IOException(
                                        "Unexcpected END_DOCUMENT event in protocol input stream."));
                    }
                    continue;
                }
                if (this.xmlReader.isStartTagEvent()) {
                    final String elementName = this.xmlReader.getName();
                    if (elementName.equals("Dat")) {
                        // With a dispatcher thread, data goes through its queue. Otherwise
                        // listeners are called here on the inbound thread. Either way the object is
                        // locked first if the configuration asks for immutable data.
                        final DataObject newDat = DataObjectFactory.createDataObject(this.xmlReader);
                        if (this.connectionConfiguration.isImmutableOnData()) {
                            newDat.lock();
                        }
                        if (this.dataDispatcherThread != null) {
                            this.dataDispatcherThread.addDataObject(newDat);
                        } else {
                            notifyDataListeners(newDat);
                        }
                    } else if (elementName.equals("Rsp")) {
                        // Takes the command out of the table by id, copies status and message into
                        // it, reads the body when OK, then wakes a sync caller or calls an async
                        // callback. A response whose id matches no queued command is ignored.
                        int rspID;
                        try {
                            rspID = Integer.parseInt(this.xmlReader.getAttribute("id"));
                        }
                        catch (final NumberFormatException nfe) {
                            // an unparseable id matches no queued command
                            rspID = -1;
                        }
                        final String rspStatus = this.xmlReader.getAttribute("status");
                        final String rspMsg = this.xmlReader.getAttribute("msg");
                        final ClientCommand cmd = takeCommandFromQueue(new Integer(
                                rspID));
                        if (cmd != null) {
                            cmd.setMsg(rspMsg);
                            try {
                                // A status string the command cannot map becomes a general error,
                                // which the check further down turns into a connection close.
                                cmd.setResponseStatus(rspStatus);
                            }
                            catch (final IllegalArgumentException iae) {
                                cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                cmd.setMsg("Unknown status attribute value in protocol response: "
                                        + rspStatus);
                            }
                            // The envelope body is read only for successful responses; parse
                            // problems in it become a general error here.
                            if (cmd.getStatus() == DravozoConstants.STATUS_OK) {
                                try {
                                    cmd.extractDataFromEnvelopeBody(this.xmlReader);
                                }
                                catch (final IllegalArgumentException iae) {
                                    cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                    cmd.setMsg("Illegal values, arguments or protocol structure in response. Root cause "
                                            + iae.getMessage());
                                }
                                catch (final XMLParserException xmlpe) {
                                    cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                    cmd.setMsg("XML parsing error on connection. Root cause: "
                                            + xmlpe.getMessage());
                                }
                            }
                            // A processing status keeps the command queued, so a later Rsp with
                            // the same id can still find it. The async callback is held back until
                            // that final response.
                            if (cmd.getStatus() == DravozoConstants.STATUS_PROCESSING) {
                                addCommandToQueue(cmd);
                            }
                            try {
                                synchronized (cmd) {
                                    // Sync callers are woken under the command's monitor; an async
                                    // callback runs right here on the reader thread, so a slow
                                    // callback delays all further inbound processing.
                                    if (!cmd.isAsync()) {
                                        cmd.notify();
                                    } else {
                                        if (cmd.getStatus() != DravozoConstants.STATUS_PROCESSING) {
                                            notifyAsyncCommandListener(cmd);
                                        }
                                    }
                                }
                            }
                            catch (final Exception e) {}
                            // A response that ended in general error closes the whole
                            // connection, not just this command. This includes a body that failed
                            // to parse.
                            if (cmd.getStatus() == DravozoConstants.STATUS_ERROR
                                    && !this.terminateThread) {
                                terminateConnection();
                                if (cmd.getMsg() != null
                                        && cmd.getMsg().length() != 0) {
                                    notifyConnectionListeners(
                                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                                            new DravozoException(
                                                    DravozoConstants.STATUS_ERROR,
                                                    cmd.getMsg()));
                                } else {
                                    notifyConnectionListeners(
                                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                                            new DravozoException(
                                                    DravozoConstants.STATUS_ERROR));
                                }
                            }
                        }
                    } else if (elementName.equals("Status")) {
                        final Status status = StatusFactory.createStatus(this.xmlReader);
                        // Status 1 marks the init as received, 2 reports data loss, 3 refreshes
                        // the monitor's heartbeat time and 4 is handled as a Bye from the server;
                        // other values are ignored.
                        switch (status.getStatus()) {
                            case 1:
                                this.gotInitFromServer = true;
                                break;
                            case 2:
                                notifyConnectionListeners(
                                        CommandProcessor.CONNECTION_DATALOSS,
                                        null);
                                break;
                            case 3:
                                if (this.monitorThread != null) {
                                    this.monitorThread.onHeartbeat();
                                }
                                break;
                            case 4:
                                // The flag is set even when not connected, so no error close is
                                // reported after the server said Bye.
                                this.byeCommandSendOrReceived = true;
                                if (isConnected()) {
                                    terminateConnection();
                                    // CONNECTION_CLOSED_BYE calls onConnectionClosed(true), which
                                    // lets the monitor reconnect when isReconnectOnCloseByBye is
                                    // set.
                                    notifyConnectionListeners(
                                            CommandProcessor.CONNECTION_CLOSED_BYE,
                                            null);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            catch (final IOException ioe) {
                // Each catch wraps the cause in a message naming its kind, and each skips the
                // close and notification when the connection had already been ended.
                if (!this.terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(
                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                            new IOException(
                                    "Connection termination without <Bye/>. Root cause: "
                                            + ioe.getMessage()));
                }
            }
            catch (final XMLParserException xmlpe) {
                if (!this.terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(
                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                            new DravozoException(DravozoConstants.STATUS_ERROR,
                                    "XML parsing error on the connection. Root cause: "
                                            + xmlpe.getMessage()));
                }
            }
            catch (final IllegalArgumentException iae) {
                if (!this.terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(
                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                            new IllegalArgumentException(
                                    "Illegal values in protocol data received. Root cause: "
                                            + iae.getMessage()));
                }
            }
            catch (final Exception e) {
                if (!this.terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(
                            CommandProcessor.CONNECTION_CLOSEDONERROR,
                            new DravozoException(
                                    DravozoConstants.STATUS_ERROR,
                                    "Got unexpected Exception in main worker thread. Root cause: "
                                            + e.getMessage()));
                }
            }
        }
    }

    /**
     * Registers itself as a connection listener of its processor, so failures and closes can
     * schedule a reconnect and a successful connect can start the server heartbeat. Its thread
     * wakes every second or on connect() and does all its work from run.
     */
    private class ConnectionMonitorThread implements Runnable,
            ConnectionListener {

        private boolean terminateThread;

        private Thread workerThread;

        /**
         * Copied from supportAsyncCommands; enables the async timeout scan.
         */
        private final boolean monitorAsyncTimeouts;

        private boolean reconnectActive;

        /**
         * Absolute time in ms after which a scheduled reconnect may run.
         */
        private long reconnectTime;

        private final CommandProcessor commandProcessor;

        /**
         * Time of the last heartbeat status or of the heartbeat command's success; the watchdog in
         * run measures silence from here.
         */
        private long lastHeartbeatTime;

        /**
         * Set by connect() and consumed by the next loop pass, which then runs initConnection on
         * this thread.
         */
        private boolean connectNow;

        private final Object waiter;

        /**
         * Starts the thread at once; the outer configuration must already be set, since its
         * address names the thread.
         */
        public ConnectionMonitorThread(final CommandProcessor commandProcessor,
                final boolean monitorAsyncTimeouts) {

            this.commandProcessor = commandProcessor;
            this.commandProcessor.addConnectionListener(this);
            this.monitorAsyncTimeouts = monitorAsyncTimeouts;
            this.reconnectActive = false;
            this.reconnectTime = 0;
            this.lastHeartbeatTime = System.currentTimeMillis();
            this.terminateThread = false;
            this.connectNow = false;
            this.waiter = new Object();
            this.workerThread = new Thread(this,
                    "de.dravozo.command.CommandProcessor.ConnectionMonitorThread: Connection monitor thread for: "
                            + CommandProcessor.this.connectionConfiguration.getAddress());
            this.workerThread.start();
        }

        /**
         * The interrupt breaks the one second wait, and join waits until the current pass ends,
         * which may include an initConnection in progress. A second close does nothing because the
         * flag is already set.
         */
        public synchronized void close() {

            this.commandProcessor.removeConnectionListener(this);
            if (!this.terminateThread) {
                this.terminateThread = true;
                try {
                    this.workerThread.interrupt();
                    this.workerThread.join();
                    this.workerThread = null;
                }
                catch (final Exception e) {}
            }
        }

        /**
         * Each pass waits up to 1000 ms, then in order expires async commands, runs a requested
         * connect, runs a due reconnect and checks the heartbeat. An exception in a pass is
         * printed and the loop goes on, so the monitor keeps running.
         */
        public void run() {

            final Vector cmdNotifyList = new Vector();
            while (!this.terminateThread) {
                try {
                    try {
                        // The waiter object serves only to sleep and to let connect() cut a sleep
                        // short.
                        synchronized (this.waiter) {
                            this.waiter.wait(1000);
                        }
                    }
                    catch (final InterruptedException ie) {}
                    final long currentTime = System.currentTimeMillis();
                    if (this.monitorAsyncTimeouts) {
                        // Expired commands are collected under the table lock and their callbacks
                        // run after it is released, so a callback cannot block callers or the
                        // reader on the table. Example: an async command sent at 1000 ms expires
                        // on the first pass after 11000 ms.
                        synchronized (CommandProcessor.this.commandTable) {
                            cmdNotifyList.removeAllElements();
                            final Enumeration cmdEnum = CommandProcessor.this.commandTable.elements();
                            while (cmdEnum.hasMoreElements()
                                    && !this.terminateThread) {
                                final ClientCommand cmd = (ClientCommand)cmdEnum.nextElement();
                                if (cmd.isAsync()
                                        && (this.terminateThread || cmd.getTimeSend()
                                                + CMD_TIMEOUT_MS < currentTime)) {
                                    CommandProcessor.this.commandTable.remove(cmd.getID());
                                    cmd.setMsg("No response within command timeout received");
                                    cmd.setStatus(DravozoConstants.STATUS_TIMEOUT);
                                    cmdNotifyList.addElement(cmd);
                                }
                            }
                        }
                        for (int cnt = 0; cnt < cmdNotifyList.size(); cnt++) {
                            notifyAsyncCommandListener((ClientCommand)cmdNotifyList.elementAt(cnt));
                        }
                    }
                    if (this.connectNow) {
                        this.connectNow = false;
                        this.commandProcessor.initConnection();
                    }
                    // A reconnect runs only if the caller has not disconnected meanwhile and no
                    // other connect succeeded. With a reconnect delay of 3 it runs on the first
                    // pass more than 3000 ms after the triggering event, which can be up to about
                    // a second later.
                    if (this.reconnectActive && currentTime > this.reconnectTime) {
                        this.reconnectActive = false;
                        if (this.commandProcessor.isInConnectedMode()
                                && !this.commandProcessor.isConnected()) {
                            notifyConnectionListeners(
                                    CommandProcessor.CONNECTION_ONRECONNECT,
                                    null);
                            this.commandProcessor.initConnection();
                        }
                    }
                    // The watchdog allows twice the configured interval: an interval of 5 closes
                    // the connection after more than 10000 ms without a heartbeat status. That
                    // error close may itself schedule a reconnect when reconnect on error is
                    // configured.
                    if (CommandProcessor.this.connectionConfiguration.isUseHeartbeat()
                            && this.commandProcessor.isConnected()
                            && currentTime > this.lastHeartbeatTime
                                    + ((CommandProcessor.this.connectionConfiguration.getHeartbeatInterval()) * 2000L)) {
                        this.commandProcessor.terminateConnection();
                        this.commandProcessor.notifyConnectionListeners(
                                CommandProcessor.CONNECTION_CLOSEDONERROR,
                                new DravozoException(
                                        DravozoConstants.STATUS_ERROR,
                                        "Did not receive an <Status/> heartbeat within the double timeout."));
                    }
                }
                catch (final Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor.ConnectionMonitorThread: Got unexpected exception in run(). Root cause: "
                            + e.getMessage());
                }
            }
        }

        /**
         * Only flags the request and wakes the wait; initConnection then runs on the monitor
         * thread, not on the caller's.
         */
        public void connect() {

            this.connectNow = true;
            synchronized (this.waiter) {
                this.waiter.notify();
            }
        }

        /**
         * Calling it again before the reconnect runs moves the due time later rather than queueing
         * a second reconnect.
         */
        private void triggerReconnect() {

            this.reconnectTime = System.currentTimeMillis()
                    + CommandProcessor.this.connectionConfiguration.getReconnectDelay()
                    * 1000L;
            this.reconnectActive = true;
            return;
        }

        /**
         * Only a close by the server's Bye can schedule a reconnect; disconnect reports
         * closedByServer as false.
         */
        public void onConnectionClosed(final boolean closedByServer) {

            if (closedByServer
                    && CommandProcessor.this.connectionConfiguration.isReconnectOnCloseByBye()) {
                triggerReconnect();
            }
        }

        public void onConnectionClosedOnError(final Exception e) {

            if (CommandProcessor.this.connectionConfiguration.isReconnectOnCloseByError()) {
                triggerReconnect();
            }
        }

        public void onConnectionFailed(final Exception e) {

            if (CommandProcessor.this.connectionConfiguration.isReconnectOnConnectionFailure()) {
                triggerReconnect();
            }
        }

        /**
         * Runs inside the success notification on whichever thread ran initConnection, with the
         * listener Vector locked, and sends the heartbeat command synchronously, so a slow reply
         * can hold up both. A failure turns heartbeats off in the shared configuration, disabling
         * the watchdog for this and later connections.
         */
        public void onConnectionSuccessful(final Capabilities capabilities) {

            if (CommandProcessor.this.connectionConfiguration.isUseHeartbeat()) {
                final HeartbeatCommand heartbeatCmd = new HeartbeatCommand();
                heartbeatCmd.configure(CommandProcessor.this.connectionConfiguration.getHeartbeatInterval());
                try {
                    heartbeatCmd.executeSync(this.commandProcessor);
                    // Restarting the clock here keeps the watchdog from counting silence from
                    // before this connection.
                    this.lastHeartbeatTime = System.currentTimeMillis();
                }
                catch (final Exception e) {
                    CommandProcessor.this.connectionConfiguration.setUseHeartbeat(false);
                }
            }
            return;
        }

        /**
         * Data loss and reconnect events need no action from the monitor.
         */
        public void onDataloss() {}

        public void onReconnect() {}

        /**
         * Called by the reader thread for each heartbeat status.
         */
        public void onHeartbeat() {

            this.lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    /**
     * Moves data delivery off the reader thread: the reader appends objects to a FIFO queue and
     * this thread calls the data listeners in arrival order, so slow listeners do not hold up the
     * reading of responses.
     */
    private class DataDispatcherThread implements Runnable {

        private boolean terminateThread;

        private Thread workerThread;

        private final Vector dataQueue;

        private final CommandProcessor commandProcessor;

        public DataDispatcherThread(final CommandProcessor commandProcessor) {

            super();
            this.commandProcessor = commandProcessor;
            this.terminateThread = false;
            this.dataQueue = new Vector();
            this.workerThread = new Thread(this,
                    "de.dravozo.command.CommandProcessor.DataDispatcherThread: data dispatcher thread for: "
                            + CommandProcessor.this.connectionConfiguration.getAddress());
            this.workerThread.start();
        }

        /**
         * Both notify and interrupt end the wait; objects still queued when the flag is set are
         * never delivered.
         */
        public synchronized void close() {

            if (!this.terminateThread) {
                synchronized (this.dataQueue) {
                    this.dataQueue.notify();
                }
                this.terminateThread = true;
                try {
                    this.workerThread.interrupt();
                    this.workerThread.join();
                    this.workerThread = null;
                }
                catch (final Exception e) {}
            }
        }

        /**
         * Wakes on each addDataObject or every 100 ms, then drains the queue oldest first.
         * Listeners are called outside the queue's lock, so the reader can keep adding while
         * delivery runs.
         */
        public void run() {

            while (!this.terminateThread) {
                try {
                    try {
                        synchronized (this.dataQueue) {
                            this.dataQueue.wait(100);
                        }
                    }
                    catch (final InterruptedException ie) {}
                    while (!this.terminateThread && !this.dataQueue.isEmpty()) {
                        final DataObject dataObject = (DataObject)this.dataQueue.elementAt(0);
                        this.dataQueue.removeElementAt(0);
                        this.commandProcessor.notifyDataListeners(dataObject);
                    }
                }
                catch (final Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor.DataDispatcherThread: Got unexpected exception in run(). Root cause: "
                            + e.getMessage());
                }
            }
        }

        /**
         * Called on the reader thread; the notify wakes the dispatcher without waiting for its 100
         * ms poll.
         */
        public void addDataObject(final DataObject dataObject) {

            synchronized (this.dataQueue) {
                this.dataQueue.addElement(dataObject);
                this.dataQueue.notify();
            }
        }
    }
}
