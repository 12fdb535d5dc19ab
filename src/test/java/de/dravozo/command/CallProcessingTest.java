/*
 * Starts a server and client from the test configuration, makes ten SetSpeed calls in a row with
 * integer values 0 to 9 and type 0, and expects Result ok from each. Repeating the call checks
 * that every reply is waited for in turn, not just the first. Client and server are shut down in
 * finally, even when a call fails.
 */
package de.dravozo.command;

import static org.junit.Assert.assertEquals;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DravozoClient;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.ServerFactory;
import de.dravozo.server.TestServer;

import org.junit.Test;

public class CallProcessingTest {

	/** A call answered by a CallWorker gets "processing" first; the waiting caller must not close on it. */
	@Test
	public void callsAnsweredByAWorkerComeBackOk() throws Exception {
		ServerConfiguration cfg = TestServer.config();
		cfg.setRemoteManagementPort(-1);
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		DravozoClient client = new DravozoClient(cfg.getHostAddress());
		try {
			client.connect();
			for (int i = 0; i < 10; i++) {
				DataObject call = new DataObject("SetSpeed");
				call.addElement(new DataElement("value", Integer.valueOf(i), 0));
				assertEquals("ok", client.callFunction("SetSpeed", call).getElement("Result").getValueAsString());
			}
		} finally {
			client.shutdown();
			server.shutdown();
		}
	}
}
