/*
 * Runs a thermostat server inside this program and drives it with a client over a loopback socket,
 * checking each step. run builds the server from three files, with a Thermostat as its session
 * factory. The server passes its ServerAccess to onStartServer, which publishes the initial Room;
 * each Call becomes a SetTarget worker that rewrites Room through that same access. The client
 * gets Room, subscribes, authenticates, calls SetTarget with 22.5 and waits for the pushed update.
 */
import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DravozoClient;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.SessionFactory;
import de.dravozo.server.SessionHandler;
import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.command.SubscribeCommandSrv;
import de.dravozo.server.utils.DataObjectReader;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.server.utils.InterfaceReader;
import de.dravozo.server.utils.PermissionsReader;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A thermostat service embedded in a program, and a client that uses it. Run it from the
 * repository root (see README.md): it reads its files from example/.
 */
public class Example {

	/** The embedding program's part: it is told when the server starts and makes a handler per session. */
	static class Thermostat implements SessionFactory {
		private final DataObject initialRoom;
		/**
		 * Assigned only in onStartServer; SetTarget reads it, so a call before the server has
		 * started would find it null.
		 */
		private ServerAccess server;

		Thermostat(DataObject initialRoom) {
			this.initialRoom = initialRoom;
		}

		public void onStartServer(ServerAccess access) {
			server = access;
			// Publishing here, at start, means a Get or Subscribe from the first client already
			// finds Room.
			server.updateDataObject(initialRoom);
		}

		public boolean onConnectRequest(String uniquePeerId) {
			// Every peer is accepted; access to SetTarget is limited by the permissions file
			// instead.
			return true;
		}

		public void onStopServer() {}
		public void onPropertyChange(String name, String value) {}

		public SessionHandler createSessionHandler(int sessionID, String peer, String client) {
			return new Session(sessionID);
		}

		/** One client session. The server answers Get and Subscribe from its data; a Call comes here. */
		class Session implements SessionHandler {
			private final int sessionID;

			Session(int sessionID) {
				this.sessionID = sessionID;
			}

			public int getSessionID() {
				return sessionID;
			}

			public boolean onAlive() {
				return true;
			}

			public CallWorker onCall(CallCommandSrv command) {
				return new SetTarget(command);
			}

			public void onSubscribe(SubscribeCommandSrv command) {}
			public void onUnsubscribe(String url) {}
			public void onGet(String url) {}
			public void onClose() {}
		}

		/** Carries out SetTarget on a thread of its own: changes the Room object, then answers Result ok. */
		class SetTarget extends CallWorker {
			SetTarget(CallCommandSrv command) {
				super(command);
			}

			public void run() {
				Double target = getCallCommand().getRequestData().getElement("target").getValueAsDouble();
				// Changes a copy: the DataObject copy constructor copies each element and the copy
				// starts unlocked, so setting target works even if the stored object is locked.
				DataObject room = new DataObject(server.getDataObject("Room"));
				room.getElement("target").setValue(target);
				server.updateDataObject(room);

				DataObject result = new DataObject("SetTarget");
				result.addElement(new DataElement("Result", "ok", DravozoElementFactory.TYPE_ENUMERATION));
				getCallCommand().configureResponse(result);
				// 0 is the ok status code; the response and status are set before publishComplete
				// is called.
				getCallCommand().setStatus(0);
				publishComplete();
			}
		}
	}

	public static void main(String[] args) {
		try {
			run();
		} catch (Exception e) {
			System.err.println("example failed: " + e);
			System.exit(1);
		}
	}

	static void run() throws Exception {
		// the server: interface, initial data and permissions from the files beside this one
		InterfaceDefinition definition = InterfaceReader.readInterfaceDefinitionFromFile("example/interface.xml");
		// Only the first data object read from the file is used, as the initial Room.
		DataObject room = DataObjectReader.readConfigurationFromFileValidated("example/data.xml",
				definition.getInterfacesAsHashtable())[0];
		ServerConfiguration config = new ServerConfiguration(definition);
		config.setPermissions(PermissionsReader.readConfigurationFromFile("example/permissions.xml"));
		config.setSessionFactory(new Thermostat(room));
		String address;
		// Port 0 lets the system pick a free port; the socket is closed at once and only its
		// number is kept for the server address.
		try (ServerSocket free = new ServerSocket(0)) {
			address = "socket://127.0.0.1:" + free.getLocalPort();
		}
		config.setHostAddress(address);
		config.setDiscoveryEnabled(false);
		ServerAccess server = ServerFactory.createServer(config);
		server.startServer();
		System.out.println("server:    " + definition.getServiceName() + " on " + address);

		// the client
		DravozoClient client = new DravozoClient(address);
		LinkedBlockingQueue<DataObject> updates = new LinkedBlockingQueue<DataObject>();
		// Each pushed Room update is queued, so the main thread can wait for it with a timeout.
		client.addDataListenerForUrl("Room", updates::add);
		client.connect();
		check(client.isConnected(), "connect failed");
		System.out.println("connected");

		System.out.println("get:       " + show(client.getObject("Room")));

		client.subscribeObject("Room");
		// poll gives null after 10 seconds without an update, which show prints as "nothing".
		System.out.println("subscribe: " + show(updates.poll(10, TimeUnit.SECONDS)));

		client.authenticate("operator", "secret"); // SetTarget is for the group "operators" alone
		DataObject call = new DataObject("SetTarget");
		call.addElement(new DataElement("target", 22.5, DravozoElementFactory.TYPE_ABSOLUTE));
		DataObject result = client.callFunction("SetTarget", call);
		System.out.println("call:      " + show(result));
		check("ok".equals(result.getElement("Result").getValueAsString()), "SetTarget failed");

		// This update comes from SetTarget's updateDataObject, so it should carry target 22.5.
		DataObject update = updates.poll(10, TimeUnit.SECONDS);
		System.out.println("update:    " + show(update));
		// The null test comes first so a timed-out poll fails the check instead of throwing a
		// NullPointerException.
		check(update != null && update.getElement("target").getValueAsDouble() == 22.5, "no update seen");

		client.disconnect();
		client.shutdown();
		server.shutdown();
		System.out.println("done");
	}

	/** "url name=value ..." of a data object */
	static String show(DataObject data) {
		if (data == null)
			return "nothing";
		// An object with url Room and one element target=22.5 gives "Room target=22.5".
		StringBuilder text = new StringBuilder(data.getUrl());
		for (int i = 0; i < data.size(); i++)
			text.append(' ').append(data.getElement(i).getName()).append('=').append(data.getElement(i).getValue());
		return text.toString();
	}

	/**
	 * The IllegalStateException reaches main, which prints it and exits with status 1.
	 */
	static void check(boolean ok, String message) {
		if (!ok)
			throw new IllegalStateException(message);
	}
}
