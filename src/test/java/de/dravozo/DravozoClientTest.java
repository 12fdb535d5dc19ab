/*
 * Runs a client against a real server built from the test configuration, one new server and client
 * per test. It covers connecting, authentication, directory and interface queries, subscriptions,
 * function calls, error replies and server-side closing. Connection events reach a shared recorder
 * as strings such as "success", "closed", "failed" or "closedByServer". Some tests instead talk to
 * the server over a raw socket and read its bytes until a marker appears.
 */
package de.dravozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.TestServer;
import de.dravozo.server.utils.PermissionsReader;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DravozoClientTest {

	/**
	 * The before and after methods rebuild and release these fields for each test; a test that
	 * replaces client leaves the new instance for stopServer to shut down.
	 */
	private ServerConfiguration cfg;
	private ServerAccess server;
	private DravozoClient client;
	private TestServer.Events events;

	@Before
	public void startServer() throws Exception {
		cfg = TestServer.config();
		cfg.setRemoteManagementPort(-1);
		cfg.setPermissions(PermissionsReader.readConfigurationFromStream(
				getClass().getResourceAsStream("/permissions.xml")));
		server = ServerFactory.createServer(cfg);
		server.startServer();
		client = new DravozoClient(cfg.getHostAddress());
		events = new TestServer.Events();
		// The listener is registered before any connect, so the first connection event is recorded
		// too.
		client.addConnectionListener(events);
	}

	@After
	public void stopServer() {
		client.shutdown();
		server.shutdown();
	}

	/**
	 * Fails the test unless the next recorded event is "success", so later steps run on an
	 * established session.
	 */
	private void connect() throws Exception {
		client.connect();
		assertEquals("success", events.next());
	}

	/**
	 * The port is the digits after the last colon of the host address; an address ending ":60001"
	 * gives port 60001. The host is always loopback.
	 */
	private Socket openSocket() throws Exception {
		String address = cfg.getHostAddress();
		return new Socket("127.0.0.1", Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
	}

	/**
	 * Value is an absolute element and mode an enumeration fixed to ON; the get and subscription
	 * tests read value back.
	 */
	static DataObject speed(double value) {
		DataObject speed = new DataObject("Speed");
		speed.addElement(new DataElement("value", new Double(value), DravozoElementFactory.TYPE_ABSOLUTE));
		speed.addElement(new DataElement("mode", "ON", DravozoElementFactory.TYPE_ENUMERATION));
		return speed;
	}

	static void assertStatus(int status, DravozoException e) {
		assertEquals(e.getMessage(), status, e.getErrorCode());
	}

	@Test
	public void connectDisconnectShutdownAndRefusedConnect() throws Exception {
		// A connect and disconnect cycle, then a reconnect ended by shutdown; connecting a
		// shut-down client must throw IllegalStateException.
		connect();
		assertTrue(client.isConnected());
		client.disconnect();
		assertEquals("closed", events.next());
		assertFalse(client.isConnected());
		connect();
		client.shutdown();
		assertEquals("closed", events.next());
		assertFalse(client.isConnected());
		try {
			client.connect();
			fail("connect after shutdown");
		} catch (IllegalStateException expected) {
		}

		// Nothing listens on this free port, so connect does not throw but reports "failed". The
		// field now holds this client, which stopServer shuts down.
		client = new DravozoClient("socket://127.0.0.1:" + TestServer.freePort());
		client.addConnectionListener(events);
		client.connect();
		assertEquals("failed", events.next());
		assertFalse(client.isConnected());
	}

	@Test
	public void connectOverStreams() throws Exception {
		try (Socket socket = openSocket()) {
			client.connect(new ConnectionConfiguration(socket.getInputStream(), socket.getOutputStream()));
			assertEquals("success", events.next());
			assertEquals("TestService", events.capabilities.getServiceName());
			client.alive();
			client.disconnect();
			assertEquals("closed", events.next());
		}
	}

	@Test
	public void alive() throws Exception {
		connect();
		client.alive();
	}

	@Test
	public void authenticateOpensTheUrlsOfTheUsersGroups() throws Exception {
		connect();
		try {
			// The Secret URL does not match before authentication and a wrong password is refused;
			// only the right password makes it readable.
			client.getObject("Secret");
			fail("Secret before authenticating");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_NOMATCHINGURL, e);
		}
		try {
			client.authenticate("alice", "wrong");
			fail("wrong password accepted");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_AUTHENTICATIONFAILED, e);
		}
		client.authenticate("alice", "secret");
		assertEquals("Secret", client.getObject("Secret").getUrl());
	}

	@Test
	public void getDirMatchesThePattern() throws Exception {
		connect();
		// The list's text is the failure message; S* yields exactly two entries here, Speed as an
		// object and SetSpeed as a function.
		UrlList list = client.getDir("S*");
		assertEquals(list.toString(), 2, list.size());
		assertEquals(Url.TYPE_OBJECT, list.getElement("Speed").getType());
		assertEquals(Url.TYPE_FUNTION, list.getElement("SetSpeed").getType());
		// Secret is hidden from a session that has not authenticated
		assertFalse(list.containsUrl("Secret"));
	}

	@Test
	public void getObjectAndInterfaces() throws Exception {
		connect();
		server.updateDataObject(speed(42));
		DataObject speed = client.getObject("Speed");
		assertEquals(42.0, speed.getElement("value").getValueAsDouble().doubleValue(), 0);
		assertEquals("ON", speed.getElement("mode").getValueAsString());

		// Each URL gives a different interface kind: an object interface with two members, a
		// function with one input and one output, and a type interface that is not an object
		// interface.
		ObjectInterface object = (ObjectInterface) client.getInterface("Speed");
		assertEquals(ObjectInterface.CHARACTERISTIC_DYNAMIC, object.getCharacteristic());
		assertEquals("Current speed", object.getDescription());
		assertEquals(2, object.sizeMember());
		FunctionInterface function = (FunctionInterface) client.getInterface("SetSpeed");
		assertEquals(1, function.sizeIn());
		assertEquals(1, function.sizeOut());
		TypeInterface type = (TypeInterface) client.getInterface("Position");
		assertFalse(type instanceof ObjectInterface);
		assertEquals(1, type.sizeMember());
	}

	@Test
	public void subscribeDeliversEachUpdateUntilUnsubscribed() throws Exception {
		final LinkedBlockingQueue<DataObject> all = new LinkedBlockingQueue<DataObject>();
		final LinkedBlockingQueue<DataObject> forUrl = new LinkedBlockingQueue<DataObject>();
		client.addDataListener(new DataListener() {
			public void onData(DataObject data) {
				all.add(data);
			}
		});
		client.addDataListenerForUrl("Speed", new DataListener() {
			public void onData(DataObject data) {
				forUrl.add(data);
			}
		});
		connect();
		// The first value is published before subscribing, and subscribe itself must deliver it to
		// both listeners; updates 2 to 4 must then arrive in order.
		server.updateDataObject(speed(1));
		client.subscribeObject("Speed");
		assertEquals(1.0, value(all), 0);
		assertEquals(1.0, value(forUrl), 0);
		for (int i = 2; i <= 4; i++) {
			server.updateDataObject(speed(i));
			assertEquals(i, value(all), 0);
			assertEquals(i, value(forUrl), 0);
		}
		client.unsubscribeObject("Speed");
		server.updateDataObject(speed(5));
		// Waits 300 ms on the general queue for a stray update of value 5; the per-URL queue is
		// then checked without waiting.
		assertNull(all.poll(300, TimeUnit.MILLISECONDS));
		assertTrue(forUrl.isEmpty());
	}

	/**
	 * Waits up to five seconds for the next object, checks that it came from Speed and returns its
	 * value element as a double.
	 */
	static double value(LinkedBlockingQueue<DataObject> queue) throws InterruptedException {
		DataObject data = queue.poll(5, TimeUnit.SECONDS);
		assertEquals("Speed", data.getUrl());
		return data.getElement("value").getValueAsDouble().doubleValue();
	}

	@Test
	public void callFunctionIsAnsweredByTheWorkerAndValidated() throws Exception {
		connect();
		// A value of 120 is answered with Result ok; 400 must be refused as an invalid parameter.
		DataObject call = new DataObject("SetSpeed");
		call.addElement(new DataElement("value", new Double(120), DravozoElementFactory.TYPE_ABSOLUTE));
		DataObject result = client.callFunction("SetSpeed", call);
		assertEquals("ok", result.getElement("Result").getValueAsString());

		call = new DataObject("SetSpeed");
		call.addElement(new DataElement("value", new Double(400), DravozoElementFactory.TYPE_ABSOLUTE));
		try {
			client.callFunction("SetSpeed", call);
			fail("value above max accepted");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_INVALIDPARAMATER, e);
		}
	}

	@Test
	public void errorRepliesCarryTheRequestId() throws Exception {
		try (Socket socket = openSocket()) {
			socket.setSoTimeout(5000);
			// unknown command, missing </Req>, missing attribute: each one after the reply to the last
			String[] requests = { "<Req id=\"5\"><Nope/></Req>", "<Req id=\"6\"><Alive/><Alive/></Req>", "<Req id=\"7\"><Get/></Req>" };
			for (int i = 0; i < requests.length; i++) {
				socket.getOutputStream().write(requests[i].getBytes(StandardCharsets.UTF_8));
				socket.getOutputStream().flush();
				// The marker is built as 5 + i, so request i = 1 waits for the reply with id 6;
				// the socket timeout caps each wait at five seconds.
				String text = readUntil(socket.getInputStream(), "<Rsp id=\"" + (5 + i) + "\"");
				assertTrue(text, text.contains("<Rsp id=\"" + (5 + i) + "\" status=\"syntaxError\""));
			}
		}
	}

	/**
	 * Reads single bytes, each cast to a char, until the text holds the marker and ends with '>'.
	 * End of stream or a socket timeout stops early and returns what was read, which the caller's
	 * assertion then shows.
	 */
	static String readUntil(InputStream in, String marker) throws Exception {
		StringBuilder text = new StringBuilder();
		try {
			while (!text.toString().contains(marker) || text.charAt(text.length() - 1) != '>') {
				int c = in.read();
				if (c < 0)
					break;
				text.append((char) c);
			}
		} catch (java.net.SocketTimeoutException e) {
		}
		return text.toString();
	}

	@Test
	public void stoppingTheServerSaysByeToTheClient() throws Exception {
		connect();
		// The test expects stopServer to close the session from the server side, so the client
		// reports "closedByServer" and is no longer connected.
		server.stopServer();
		assertEquals("closedByServer", events.next());
		assertFalse(client.isConnected());
	}

	@Test
	public void aListenerMayDisconnectWhenTheServerSaysBye() throws Exception {
		// The listener of a second client calls disconnect inside the closed-by-server callback,
		// then adds "disconnected" to this test's recorder, which events.next waits for.
		final DravozoClient other = new DravozoClient(cfg.getHostAddress());
		other.addConnectionListener(new TestServer.Events() {
			public void onConnectionClosed(boolean closedByServer) {
				// called on the client's reader thread
				other.disconnect();
				DravozoClientTest.this.events.events.add("disconnected");
			}
		});
		other.connect();
		assertTrue(other.isConnected());
		server.stopServer();
		assertEquals("disconnected", events.next());
		other.shutdown();
	}

	@Test
	public void shutdownDuringTheHandshakeOfANonBlockingConnect() throws Exception {
		// The server side is a bare loopback ServerSocket, so the test decides when handshake
		// bytes arrive.
		try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ConnectionConfiguration config = new ConnectionConfiguration("socket://127.0.0.1:" + fake.getLocalPort());
			// With a non-blocking connect, connect returns before the handshake, so shutdown can
			// start on another thread while the client waits for Init.
			config.setBlockingConnect(false);
			final DravozoClient other = new DravozoClient(config);
			other.connect();
			final Socket socket = fake.accept();
			Thread shutdown = new Thread() {
				public void run() {
					other.shutdown();
				}
			};
			shutdown.setDaemon(true);
			shutdown.start();
			// Init comes while shutdown waits for the monitor thread; the client's Protocol request then ends the talk
			Thread.sleep(300);
			socket.setSoTimeout(5000);
			// Sends Init, then reads until the client's first request; closing the socket ends the
			// talk, and the join checks that shutdown finished within five seconds.
			socket.getOutputStream().write("<Status><Init/></Status>".getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
			String text = readUntil(socket.getInputStream(), "<Req");
			socket.close();
			shutdown.join(5000);
			assertTrue(text, text.contains("<Req"));
			assertFalse(shutdown.isAlive());
		}
	}
}
