package de.dravozo.server;

import de.dravozo.Capabilities;
import de.dravozo.ConnectionListener;
import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.command.SubscribeCommandSrv;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.server.utils.InterfaceReader;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The embedding program's part for the tests: a session factory and handler of its own, and a
 * connection listener that records what the client is told.
 */
public class TestServer implements SessionFactory {

	/** "name=value" of each property change the factory was told of */
	public final Vector<String> propertyChanges = new Vector<String>();
	/**
	 * Set on the server's thread in onStartServer, read from the test thread.
	 */
	public volatile ServerAccess access;

	public static InterfaceDefinition readInterface() throws IOException {
		return InterfaceReader.readInterfaceDefinitionFromStream(TestServer.class.getResourceAsStream("/interface.xml"));
	}

	/**
	 * The port is released when the socket closes and is not kept for the caller.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A configuration bound to 127.0.0.1 with this factory; discovery is off unless a test turns it on. */
	public static ServerConfiguration config() throws IOException {
		ServerConfiguration cfg = new ServerConfiguration(readInterface());
		cfg.setSessionFactory(new TestServer());
		// A fixed port, so that tests can build client addresses from getHostAddress.
		cfg.setHostAddress("socket://127.0.0.1:" + freePort());
		cfg.setDiscoveryEnabled(false);
		return cfg;
	}

	public void onStartServer(ServerAccess access) {
		this.access = access;
	}

	public void onStopServer() {
	}

	public boolean onConnectRequest(String uniquePeerId) {
		return true;
	}

	public void onPropertyChange(String name, String value) {
		// The value "refused" makes the factory throw; the change is then never recorded.
		if (value.equals("refused"))
			throw new IllegalArgumentException("refused by the factory");
		// Recorded only after the check, so a refused value never appears in the list.
		propertyChanges.add(name + "=" + value);
	}

	public SessionHandler createSessionHandler(final int sessionID, String peer, String client) {
		return new SessionHandler() {
			public int getSessionID() {
				return sessionID;
			}

			public boolean onAlive() {
				return true;
			}

			/** SetSpeed is answered by a worker with Result ok */
			public CallWorker onCall(CallCommandSrv command) {
				return new CallWorker(command) {
					public void run() {
						DataObject result = new DataObject("SetSpeed");
						result.addElement(new DataElement("Result", "ok", 4));
						// Response and status are set before publishComplete, so both are in place
						// when completion is reported.
						getCallCommand().configureResponse(result);
						getCallCommand().setStatus(0);
						publishComplete();
					}
				};
			}

			public void onSubscribe(SubscribeCommandSrv command) {
			}

			public void onUnsubscribe(String url) {
			}

			public void onGet(String url) {
			}

			public void onClose() {
			}
		};
	}

	/** Records the events of a client connection in order: "success", "closed", "failed", ... */
	public static class Events implements ConnectionListener {
		public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		public volatile Capabilities capabilities;

		public String next() throws InterruptedException {
			// Null after 15 seconds without an event.
			return events.poll(15, TimeUnit.SECONDS);
		}

		public void onConnectionSuccessful(Capabilities capabilities) {
			this.capabilities = capabilities;
			events.add("success");
		}

		public void onConnectionClosed(boolean closedByServer) {
			// Kept apart, so a test can tell a close by the server from one by the client.
			events.add(closedByServer ? "closedByServer" : "closed");
		}

		public void onConnectionClosedOnError(Exception e) {
			events.add("error");
		}

		public void onConnectionFailed(Exception e) {
			events.add("failed");
		}

		public void onReconnect() {
		}

		public void onDataloss() {
			events.add("dataloss");
		}
	}
}
