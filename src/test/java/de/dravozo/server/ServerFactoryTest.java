/*
 * Covers the embedded server made by ServerFactory: start, connect, stop, restart and shutdown;
 * the remote management socket that opens and closes with it; parsing of interface XML containing
 * comments; and an address either picked by the factory or loaded from a properties file. connect
 * is also used by the other test classes to open a client and wait for its connection event.
 */
package de.dravozo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dravozo.AbstractInterface;
import de.dravozo.DravozoClient;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.server.utils.InterfaceReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The listener is added before connect(), so the success event cannot be missed; a timeout
	 * makes next return null and fails the equality check.
	 */
	public static TestServer.Events connect(DravozoClient client) throws Exception {
		TestServer.Events events = new TestServer.Events();
		client.addConnectionListener(events);
		client.connect();
		assertEquals("success", events.next());
		return events;
	}

	static int port(String address) {
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	@Test
	public void embeddedServerStartsServesStopsAndShutsDown() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		assertTrue(server.isStarted());

		DravozoClient client = new DravozoClient(cfg.getHostAddress());
		TestServer.Events events = connect(client);
		assertEquals("TestService", events.capabilities.getServiceName());
		assertEquals("Service for the tests", events.capabilities.getDescription());
		assertEquals(1, events.capabilities.getServiceMajorVersion());
		assertEquals(2, events.capabilities.getServiceMinorVersion());
		assertEquals(cfg.getServiceID(), events.capabilities.getId());
		// the remote management port written back by the server is the one it listens on
		int rmPort = cfg.getRemoteManagementPort();
		assertTrue(rmPort >= 60000);
		assertEquals(rmPort, port(events.capabilities.getRemoteManagementAddress()));
		new Socket("127.0.0.1", rmPort).close();
		try {
			new Socket("127.0.0.2", rmPort).close();
			throw new AssertionError("remote management listens beyond the server's host");
		} catch (java.net.ConnectException expected) {
		}
		client.disconnect();

		// The same server object is stopped and started again, and the same client reconnects to
		// it.
		server.stopServer();
		assertFalse(server.isStarted());
		server.startServer();
		connect(client);
		client.shutdown();

		server.shutdown();
		assertTrue(server.isShutdown());
		try {
			// After shutdown the management port refuses connections as well.
			new Socket("127.0.0.1", rmPort).close();
			throw new AssertionError("remote management still listens");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void interfaceFileCommentsAreSkippedAndDescriptionsKept() throws Exception {
		// Of the three XML comments only the one beginning with @description yields a description,
		// "Current speed" for the url Speed; the others add no interface and change nothing.
		String xml = "<Profile name=\"S\" version=\"1.0\"><!-- about --><About>A service</About>"
				+ "<!-- @description Speed Current speed --><Object url=\"Speed\" characteristic=\"dynamic\"><Absolute name=\"value\" unit=\"km/h\"/></Object>"
				+ "<!-- end of the interfaces --></Profile>";
		InterfaceDefinition definition = InterfaceReader.readInterfaceDefinitionFromStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("A service", definition.getDescription());
		assertEquals(1, definition.getInterfacesAsHashtable().size());
		assertEquals("Current speed", ((AbstractInterface) definition.getInterfacesAsHashtable().get("Speed")).getDescription());
	}

	@Test
	public void withoutHostAddressAFreePortIsPicked() throws Exception {
		// No host address is set here, so createServer fills one in before startServer is called.
		ServerConfiguration cfg = new ServerConfiguration(TestServer.readInterface());
		cfg.setSessionFactory(new TestServer());
		cfg.setDiscoveryEnabled(false);
		cfg.setRemoteManagementPort(-1);
		ServerAccess server = ServerFactory.createServer(cfg);
		try {
			String address = cfg.getHostAddress();
			assertTrue(address, address.startsWith("socket://:") && port(address) >= 30000);
			server.startServer();
			DravozoClient client = new DravozoClient("socket://127.0.0.1:" + port(address));
			connect(client);
			client.shutdown();
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void loadedConfigurationSetsTheAddress() throws Exception {
		int port = TestServer.freePort();
		File file = tmp.newFile("server.properties");
		try (FileWriter w = new FileWriter(file)) {
			// The file sets the address, turns discovery off and sets rm.port to -1, so the
			// configuration needs no other setters for the address.
			w.write("# test server\nip4.address = socket://127.0.0.1:" + port + "\nip4.discovery.enabled = false\nrm.port = -1\n");
		}
		ServerConfiguration cfg = new ServerConfiguration(TestServer.readInterface());
		cfg.loadConfig(file.getPath());
		cfg.setSessionFactory(new TestServer());
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		try {
			DravozoClient client = new DravozoClient("socket://127.0.0.1:" + port);
			connect(client);
			client.shutdown();
		} finally {
			server.shutdown();
		}
	}
}
