/*
 * Exercises the remote management service through a plain DravozoClient, whose address comes from
 * the main server's capabilities. Calls to GetProperty, GetProperties, SetProperty and
 * ServerControl are built by call() and judged by their Result element. Properties are either
 * built into the configuration or added through setRemoteManagementProperty, and changes to added
 * ones go to the session factory. Pushes of ServerState, PropertyEvent and LogEvent are collected
 * in a queue and matched by await.
 */
package de.dravozo.server.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dravozo.DataElement;
import de.dravozo.DataListener;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.DravozoClient;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.ServerFactoryTest;
import de.dravozo.server.TestServer;
import de.dravozo.server.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteManagementTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A plain client on the remote management address that the main server names in its capabilities. */
	static DravozoClient rmClient(ServerConfiguration cfg) throws Exception {
		// A short-lived client on the main address serves only to learn the management address and
		// is shut down straight after.
		DravozoClient main = new DravozoClient(cfg.getHostAddress());
		String rm = ServerFactoryTest.connect(main).capabilities.getRemoteManagementAddress();
		main.shutdown();
		// Only the port is taken from the reported address; the host is always 127.0.0.1.
		DravozoClient client = new DravozoClient("socket://127.0.0.1:" + rm.substring(rm.lastIndexOf(':') + 1));
		ServerFactoryTest.connect(client);
		return client;
	}

	/** Calls url with the members name, value, ...; Text for String, Activity for Boolean, Enumeration for "State". */
	static DataObject call(DravozoClient client, String url, Object... members) throws Exception {
		DataObject request = new DataObject(url);
		// members alternate name and value, so i steps by 2; an odd count makes members[i + 1]
		// throw.
		for (int i = 0; i < members.length; i += 2) {
			// Boolean wins first, then the name State, then Double: "Persist", true gives
			// Activity, "State", "restart" gives Enumeration, "StartWith", 1.0 gives Absolute, and
			// anything else is Text.
			int type = members[i + 1] instanceof Boolean ? DravozoElementFactory.TYPE_ACTIVITY
					: members[i].equals("State") ? DravozoElementFactory.TYPE_ENUMERATION
					: members[i + 1] instanceof Double ? DravozoElementFactory.TYPE_ABSOLUTE : DravozoElementFactory.TYPE_STRING;
			request.addElement(new DataElement((String) members[i], members[i + 1], type));
		}
		return client.callFunction(url, request);
	}

	static String result(DataObject reply) {
		return reply.getElement("Result").getValueAsString();
	}

	static String value(DravozoClient client, String name) throws Exception {
		DataObject reply = call(client, "GetProperty", "Name", name);
		assertEquals("ok", result(reply));
		// The Property element is a nested object whose Value element holds the text; the ok check
		// comes first because a failed lookup has no Property.
		return reply.getElement("Property").getValueAsDataObject().getElement("Value").getValueAsString();
	}

	static String state(DravozoClient client) throws Exception {
		return client.getObject("ServerState").getElement("State").getValueAsString();
	}

	@Test
	public void getPropertiesGivesBuiltInAndAddedProperties() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		// Adds test.mode beside the built-in properties before any client connects.
		server.setRemoteManagementProperty("test.mode", "fast", true, false);
		DravozoClient client = rmClient(cfg);
		try {
			assertEquals(cfg.getHostAddress(), value(client, "ip4.address"));
			assertEquals("fast", value(client, "test.mode"));
			DataObject reply = call(client, "GetProperty", "Name", "no.such");
			// An unknown name gives unknownName and no Property element at all.
			assertEquals("unknownName", result(reply));
			assertNull(reply.getElement("Property"));

			// Asks for up to 100 entries starting at 1, enough to cover every name checked below.
			reply = call(client, "GetProperties", "StartWith", 1.0, "MaxElements", 100.0);
			assertEquals("ok", result(reply));
			DataObjectList list = reply.getElement("Properties").getValueAsDataObjectList();
			// Each name is followed by a space, so a name that merely begins with a wanted one,
			// such as ip4.address.x, does not match it.
			String names = "";
			for (int i = 0; i < list.size(); i++)
				names += list.getObject(i).getElement("Name").getValueAsString() + " ";
			for (String name : new String[] { "ip4.address", "log.level", "encoding.envelope", "service.id", "config.location", "test.mode" })
				assertTrue(names, names.contains(name + " "));
		} finally {
			client.shutdown();
			server.shutdown();
		}
	}

	@Test
	public void setPropertyPersistsBuiltInAndAsksTheFactoryForAdded() throws Exception {
		File file = tmp.newFile("server.properties");
		try (FileWriter w = new FileWriter(file)) {
			// No rm.port line here, so the management service uses its default port.
			w.write("# test server\nip4.address = socket://127.0.0.1:" + TestServer.freePort() + "\nip4.discovery.enabled = false\n");
		}
		ServerConfiguration cfg = new ServerConfiguration(TestServer.readInterface());
		cfg.loadConfig(file.getPath());
		TestServer factory = new TestServer();
		cfg.setSessionFactory(factory);
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		server.setRemoteManagementProperty("test.mode", "fast", true, false);
		DravozoClient client = rmClient(cfg);
		try {
			// a built-in property: stored at once, in force after the restart
			assertEquals("ok", result(call(client, "SetProperty", "Name", "encoding.envelope", "Value", "pretty", "Persist", true)));
			// The file is read as ISO-8859-1 and must already hold the line with a CRLF ending,
			// while the running value stays plain until the restart.
			assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("encoding.envelope = pretty\r\n"));
			assertEquals("plain", value(client, "encoding.envelope"));
			assertEquals("ok", result(call(client, "ServerControl", "State", "restart")));
			// The restart puts the stored value into force, visible both in cfg and through
			// GetProperty.
			assertEquals(ServerConfiguration.ENVELOPE_PRETTY, cfg.getEnvelope());
			assertEquals("pretty", value(client, "encoding.envelope"));

			// an added property: the factory is asked and may refuse
			assertEquals("ok", result(call(client, "SetProperty", "Name", "test.mode", "Value", "slow", "Persist", false)));
			// Only accepted changes are recorded; "refused" makes onPropertyChange throw, which
			// the service answers with illegalValue.
			assertEquals("[test.mode=slow]", factory.propertyChanges.toString());
			assertEquals("illegalValue", result(call(client, "SetProperty", "Name", "test.mode", "Value", "refused", "Persist", false)));
			// config.location is read-only and no.such unknown, so neither reaches the factory and
			// the recorded list stays the same.
			assertEquals("readOnly", result(call(client, "SetProperty", "Name", "config.location", "Value", "x", "Persist", false)));
			assertEquals("unknownName", result(call(client, "SetProperty", "Name", "no.such", "Value", "x", "Persist", false)));
			assertEquals("[test.mode=slow]", factory.propertyChanges.toString());
		} finally {
			client.shutdown();
			server.shutdown();
		}
	}

	@Test
	public void serverControlStopsStartsRestartsAndShutsDown() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		DravozoClient client = rmClient(cfg);
		try {
			// a start of the running server is refused and leaves its state
			assertEquals("error", result(call(client, "ServerControl", "State", "start")));
			assertTrue(server.isStarted());
			assertEquals("running", state(client));

			assertEquals("ok", result(call(client, "ServerControl", "State", "stop")));
			assertFalse(server.isStarted());
			assertEquals("stopped", state(client));
			assertEquals("ok", result(call(client, "ServerControl", "State", "start")));
			assertTrue(server.isStarted());
			assertEquals("ok", result(call(client, "ServerControl", "State", "restart")));
			assertTrue(server.isStarted());
			assertEquals("running", state(client));

			// ok arrives before the shutdown is complete, so the loop polls every 50 ms for up to
			// 10 seconds.
			assertEquals("ok", result(call(client, "ServerControl", "State", "shutdown")));
			for (long end = System.currentTimeMillis() + 10000; !server.isShutdown() && System.currentTimeMillis() < end;)
				Thread.sleep(50);
			assertTrue(server.isShutdown());
			assertFalse(server.isStarted());
		} finally {
			client.shutdown();
			server.shutdown();
		}
	}

	@Test
	public void subscribersReceiveStatePropertyAndLogEvents() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		DravozoClient client = rmClient(cfg);
		final LinkedBlockingQueue<DataObject> data = new LinkedBlockingQueue<DataObject>();
		client.addDataListener(new DataListener() {
			public void onData(DataObject object) {
				data.add(object);
			}
		});
		try {
			// All three subscriptions are made before any change, so each event that follows is
			// pushed.
			client.subscribeObject("ServerState");
			client.subscribeObject("PropertyEvent");
			client.subscribeObject("LogEvent");

			// Not persisted; its PropertyEvent carries the new value debug.
			assertEquals("ok", result(call(client, "SetProperty", "Name", "log.level", "Value", "debug", "Persist", false)));
			await(data, "PropertyEvent", "debug");
			server.stopServer();
			await(data, "ServerState", "stopped");
			// The start after the stop logs at debug level, which the level set above now passes
			// through.
			server.startServer();
			// a debug line of the main server, passed by the level just set
			await(data, "LogEvent", "Initializing transport acceptors....");
		} finally {
			// The level is set through a static call, so it is put back to info for the tests that
			// follow.
			Logger.setLevel("info");
			client.shutdown();
			server.shutdown();
		}
	}

	/** Waits for a push of url whose State, Property Value or log Message is the given text. */
	static void await(LinkedBlockingQueue<DataObject> data, String url, String text) throws InterruptedException {
		// Waits at most 10 seconds in total; pushes with another url or other text are taken off
		// the queue and skipped.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// Waits only for the time left; once that reaches zero or less, poll returns at once
			// and the loop ends.
			DataObject d = data.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (d == null || !d.getUrl().equals(url))
				continue;
			if (url.equals("ServerState") && text.equals(d.getElement("State").getValueAsString()))
				return;
			if (url.equals("PropertyEvent") && text.equals(d.getElement("Property").getValueAsDataObject().getElement("Value").getValueAsString()))
				return;
			if (url.equals("LogEvent") && text.equals(d.getElement("Message").getValueAsString())) {
				// A matching log push must also report the level debug.
				assertEquals("debug", d.getElement("Level").getValueAsString());
				return;
			}
		}
		// Reached only when the deadline passes without a match.
		throw new AssertionError("no " + url + " push with " + text);
	}
}
