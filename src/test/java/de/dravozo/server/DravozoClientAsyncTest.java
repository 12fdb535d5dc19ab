/*
 * Drives DravozoClientAsync against an embedded server. Each request returns an id at once, and
 * its result or failure arrives later on an AsyncCallback, while pushed objects arrive on a
 * DataListener. Reply and Data turn these callbacks into blocking queues with a 15-second wait, so
 * a test can send and then block on the outcome. A fresh server and client are started before each
 * test and shut down after it, and the server's values are set through updateDataObject.
 */
package de.dravozo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dravozo.AsyncCallback;
import de.dravozo.DataElement;
import de.dravozo.DataListener;
import de.dravozo.DataObject;
import de.dravozo.DravozoClientAsync;
import de.dravozo.DravozoException;
import de.dravozo.ObjectInterface;
import de.dravozo.UrlList;
import de.dravozo.markup.DravozoElementFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DravozoClientAsyncTest {

	/** Holds the outcome of one request: its result (or this object for null) or its Throwable. */
	static class Reply implements AsyncCallback {
		/**
		 * Filled on the callback thread; a null result is stored as the Reply itself, because
		 * LinkedBlockingQueue refuses null.
		 */
		final LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		/**
		 * Written on the callback thread and read by the test thread, hence volatile; it holds
		 * only the id of the latest callback, so the checks assume one request in flight at a
		 * time.
		 */
		volatile int id;

		public void onSuccess(int id, Object result) {
			this.id = id;
			outcome.add(result == null ? this : result);
		}

		public void onFailure(int id, Throwable t) {
			this.id = id;
			outcome.add(t);
		}

		/** The result of request sentId, null for none */
		Object result(int sentId) throws Exception {
			// An outcome that arrives before this poll starts is already waiting in the queue, so
			// no callback is lost between sending and waiting.
			Object o = outcome.poll(15, TimeUnit.SECONDS);
			assertEquals(sentId, id);
			if (o instanceof Throwable)
				throw new AssertionError("failed", (Throwable) o);
			// Turns the marker stored for a null result back into null.
			return o == this ? null : o;
		}
	}

	static class Data implements DataListener {
		final LinkedBlockingQueue<DataObject> received = new LinkedBlockingQueue<DataObject>();

		public void onData(DataObject data) {
			received.add(data);
		}

		DataObject next() throws InterruptedException {
			// Returns null if nothing is pushed within 15 seconds, which then fails the caller's
			// next dereference.
			return received.poll(15, TimeUnit.SECONDS);
		}
	}

	ServerAccess server;
	DravozoClientAsync client;
	Data data = new Data();

	@Before
	public void connect() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		cfg.setRemoteManagementPort(-1);
		server = ServerFactory.createServer(cfg);
		server.startServer();
		client = new DravozoClientAsync(cfg.getHostAddress());
		client.addDataListener(data);
		ServerFactoryTest.connect(client);
	}

	@After
	public void shutdown() {
		client.shutdown();
		server.shutdown();
	}

	static DataObject speed(double value) {
		DataObject speed = new DataObject("Speed");
		// A Speed object with an absolute value and an enumeration mode, the shape that
		// subscriptions push back.
		speed.addElement(new DataElement("value", Double.valueOf(value), DravozoElementFactory.TYPE_ABSOLUTE));
		speed.addElement(new DataElement("mode", "ON", DravozoElementFactory.TYPE_ENUMERATION));
		return speed;
	}

	@Test
	public void eachRequestIsAnsweredThroughItsCallback() throws Exception {
		Reply r = new Reply();
		// The id returned by getDir goes straight into result, which checks that the callback
		// carried the same id.
		UrlList dir = (UrlList) r.result(client.getDir("*", r));
		assertTrue(dir.toString(), dir.containsUrl("Speed") && dir.containsUrl("SetSpeed"));

		// The value is set on the server before the get, so the reply must carry 42.
		server.updateDataObject(speed(42));
		DataObject got = (DataObject) r.result(client.getObject("Speed", r));
		assertEquals("Speed", got.getUrl());
		assertEquals(42.0, got.getElement("value").getValueAsDouble(), 0);

		ObjectInterface iface = (ObjectInterface) r.result(client.getInterface("Speed", r));
		assertEquals("Speed", iface.getUrl());

		DataObject param = new DataObject("SetSpeed");
		param.addElement(new DataElement("value", Double.valueOf(80), DravozoElementFactory.TYPE_ABSOLUTE));
		DataObject result = (DataObject) r.result(client.callFunction("SetSpeed", param, r));
		assertEquals("ok", result.getElement("Result").getValueAsString());

		// the subscription is answered, then the current value and each update arrive
		assertNull(r.result(client.subscribeObject("Speed", r)));
		// After the subscription's own null result, the current value of 42 is pushed first, then
		// 50 once it is set.
		assertEquals(42.0, data.next().getElement("value").getValueAsDouble(), 0);
		server.updateDataObject(speed(50));
		assertEquals(50.0, data.next().getElement("value").getValueAsDouble(), 0);
		assertNull(r.result(client.unsubscribeObject("Speed", r)));

		// the inherited synchronous form runs on the same processor
		client.alive();

		// a request the server refuses reaches onFailure with the status
		int id = client.getObject("Nowhere", r);
		// Polls the queue directly instead of calling result, which would turn the Throwable into
		// an AssertionError.
		Object failure = r.outcome.poll(15, TimeUnit.SECONDS);
		assertEquals(id, r.id);
		// The DravozoException carries the server's status, 4 here, and the connection stays open
		// afterwards.
		assertEquals(4, ((DravozoException) failure).getErrorCode());
		assertTrue(client.isConnected());
	}

	@Test
	public void throttlingGoesOnAfterAThrottledUrlIsUnsubscribed() throws Exception {
		DataObject temperature = new DataObject("Temperature");
		temperature.addElement(new DataElement("value", Double.valueOf(20), DravozoElementFactory.TYPE_ABSOLUTE));
		DataObject secret = new DataObject("Secret");
		secret.addElement(new DataElement("note", "n", DravozoElementFactory.TYPE_STRING));
		server.updateDataObject(speed(1));
		server.updateDataObject(temperature);
		Reply r = new Reply();
		// Speed and Temperature are subscribed with the extra arguments 2000 and 5000, true and
		// false; Secret uses the plain form.
		assertNull(r.result(client.subscribeObject("Speed", 2000, true, false, r)));
		assertNull(r.result(client.subscribeObject("Temperature", 5000, true, false, r)));
		assertNull(r.result(client.subscribeObject("Secret", r)));
		// Secret has had no value set yet, so only the two current values of Speed and Temperature
		// arrive.
		data.next();
		data.next();
		// the updates of Speed and Temperature are held back, Temperature queued behind Speed,
		// and the unthrottled Secret goes out after them; then Temperature is unsubscribed
		server.updateDataObject(speed(2));
		server.updateDataObject(temperature);
		server.updateDataObject(secret);
		// Secret is pushed first although it was updated last.
		assertEquals("Secret", data.next().getUrl());
		assertNull(r.result(client.unsubscribeObject("Temperature", r)));
		server.updateDataObject(speed(3));
		// The next push after Secret is Speed carrying 3.0, so the held update of 2 does not
		// arrive on its own before it.
		assertEquals(3.0, data.next().getElement("value").getValueAsDouble(), 0);
		assertTrue(client.isConnected());
	}

	@Test
	public void withoutContentEachUpdateIsAnEmptyDat() throws Exception {
		server.updateDataObject(speed(42));
		Reply r = new Reply();
		// With 0, false, false the initial push and every update keep the url but carry no
		// elements.
		assertNull(r.result(client.subscribeObject("Speed", 0, false, false, r)));
		assertEquals(0, data.next().size());
		server.updateDataObject(speed(43));
		DataObject dat = data.next();
		assertEquals("Speed", dat.getUrl());
		assertEquals(0, dat.size());
		assertTrue(client.isConnected());
	}
}
