/*
 * Tests service discovery: a server with discovery on is found by name, by the continuous search
 * as well as the simple blocking lookup, and reported offline after shutdown. The startServer flag
 * switches discovery for one start only. Two further tests check that the simple lookup returns
 * after a transport finishes inside its own call, and that cancelling at once still ends a
 * discovery.
 */
package de.dravozo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dravozo.ContentStream;
import de.dravozo.DravozoClient;
import de.dravozo.discovery.impl.DiscoveryUtil;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.TestServer;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;
import de.dravozo.transport.impl.DiscoveryJ2SESocket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DiscoveryTest {

	/**
	 * Records the events ("type:status") of one discovery for one address (null: all), and its end.
	 * Servers of other tests on this machine may announce a TestService too.
	 */
	static class Events implements DiscoveryListener {
		/**
		 * Null keeps events of every address. last is volatile because the discovery callback
		 * writes it and the test thread reads it.
		 */
		final String address;
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		volatile ServiceDescription last;
		final CountDownLatch finished = new CountDownLatch(1);

		Events(String address) {
			this.address = address;
		}

		/**
		 * Waits up to twelve seconds and returns null on timeout, which the callers' assertions
		 * turn into a failure.
		 */
		String next() throws InterruptedException {
			return events.poll(12, TimeUnit.SECONDS);
		}

		public void discoveryEvent(int eventType, ServiceDescription sd) {
			if (address != null && !address.equals(sd.getAddress()))
				return;
			last = sd;
			events.add(eventType + ":" + sd.getStatus());
		}

		/**
		 * The success flag is ignored; only the end of the discovery is counted.
		 */
		public void discoveryFinished(boolean success) {
			finished.countDown();
		}
	}

	@Test
	public void runningServerIsFoundByNameAndReportedOfflineAfterShutdown() throws Exception {
		// bound to 127.0.0.1, the beacon goes to 127.0.0.1:28500 only
		ServerConfiguration cfg = TestServer.config();
		cfg.setDiscoveryEnabled(true);
		ServerAccess server = ServerFactory.createServer(cfg);
		DiscoveryManager manager = new DiscoveryManager(DiscoveryManager.SCHEME_SOCKET);
		DravozoClient client = null;
		server.startServer();
		try {
			// a one-shot discovery of a name no server has ends with nothing found
			Events none = new Events(null);
			// A one-shot search must finish on its own within 25 seconds and report nothing for an
			// unknown name.
			manager.discoverServices(none, "NoSuchService", true);
			assertTrue(none.finished.await(25, TimeUnit.SECONDS));
			assertTrue(none.events.isEmpty());

			// The result may hold services of other processes, so only one entry with this
			// server's address and status 1 is required.
			ServiceDescription[] found = DiscoveryManager.doSimpleDiscovery(DiscoveryManager.SCHEME_SOCKET, "TestService");
			assertNotNull(found);
			boolean ours = false;
			for (ServiceDescription sd : found)
				ours |= sd.getAddress().equals(cfg.getHostAddress()) && sd.getStatus() == 1;
			assertTrue(ours);

			// a second discovery on the same manager, after the one-shot ended
			Events events = new Events(cfg.getHostAddress());
			manager.discoverServices(events, "TestService", false);
			// The first event for this address must read "1:1"; its address is then used to
			// connect a client, tying discovery to a working connection.
			assertEquals("1:1", events.next());
			assertEquals("TestService", events.last.getServiceName());
			TestServer.Events connection = new TestServer.Events();
			client = new DravozoClient(events.last.getAddress());
			client.addConnectionListener(connection);
			client.connect();
			assertEquals("success", connection.next());

			// Events are drained until one ends in ":0"; a null from next stops the loop with "no
			// offline report".
			server.shutdown();
			String event;
			do {
				event = events.next();
				assertNotNull("no offline report", event);
			} while (!event.endsWith(":0"));
		} finally {
			manager.cancelDiscovery();
			if (client != null)
				client.shutdown();
			// isShutdown keeps a server that the test body already shut down from being shut down
			// a second time.
			if (!server.isShutdown())
				server.shutdown();
		}
	}

	@Test
	public void startServerFlagPutsDiscoveryOnOrOffForThatStart() throws Exception {
		ServerConfiguration cfg = TestServer.config(); // discovery off
		ServerAccess server = ServerFactory.createServer(cfg);
		DiscoveryManager manager = new DiscoveryManager(DiscoveryManager.SCHEME_SOCKET);
		try {
			// The flag turns discovery on for this start although the configuration had it off,
			// and the configuration then reports it on.
			server.startServer(true);
			assertTrue(cfg.isDiscoveryEnabled());
			Events on = new Events(cfg.getHostAddress());
			manager.discoverServices(on, "TestService", false);
			assertEquals("1:1", on.next());
			manager.cancelDiscovery();

			server.stopServer();
			server.startServer(false);
			Events off = new Events(cfg.getHostAddress());
			manager.discoverServices(off, "TestService", true);
			assertTrue(off.finished.await(25, TimeUnit.SECONDS));
			assertTrue(off.events.isEmpty());
		} finally {
			manager.cancelDiscovery();
			server.shutdown();
		}
	}

	@Test(timeout = 10000)
	public void simpleDiscoveryReturnsOnceTheTransportHasFinished() throws Exception {
		// a transport that reports and finishes inside discoverServices
		TransportConnector transport = new TransportConnector() {
			public void discoverServices(DiscoveryListener listener, String serviceName, boolean oneShot) {
				listener.discoveryEvent(1, new ServiceDescription("socket://127.0.0.1:1", "", "", serviceName, 1, 1, 0, null));
				listener.discoveryFinished(true);
			}
			public TransportConnection open(String address, int timeoutMs) { return null; }
			public String getProtocolScheme() { return "socket"; }
			public void cancelDiscovery() {}
			public boolean isDiscoverySupported() { return true; }
			public boolean isContentStreamTransportSupported() { return false; }
			public ContentStream getFile(String url, boolean streamWhenNoContentLength) { return null; }
			public void putFile(String url, ContentStream data) {}
		};
		ServiceDescription[] found = new DiscoveryUtil().doSimpleDiscovery(transport, "TestService");
		assertEquals(1, found.length);
	}

	@Test(timeout = 10000)
	public void cancelRightAfterTheStartEndsTheDiscovery() throws Exception {
		// Started and cancelled at once, the discovery must still report its end within five
		// seconds.
		DiscoveryJ2SESocket discovery = new DiscoveryJ2SESocket();
		Events events = new Events(null);
		discovery.discoverServices(events, "NoSuchService", false);
		discovery.cancelDiscovery();
		assertTrue(events.finished.await(5, TimeUnit.SECONDS));
	}
}
