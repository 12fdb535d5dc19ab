/*
 * Serves three contexts from a JDK HttpServer on a loopback port: a fixed-length body, a chunked
 * body written in two parts, and a sink that records each posted body. A DravozoClient, connected
 * to an embedded server, fetches and posts through ContentStream. The posted vector carries
 * request bodies from the HTTP handler thread back to the assertions, which check length, type and
 * every byte.
 */
package de.dravozo.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.dravozo.ContentStream;
import de.dravozo.DravozoClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;

public class ContentStreamTransferTest {

	/**
	 * Copies the stream to its end in reads of up to 1000 bytes; read returns -1 at the end, which
	 * stops the loop.
	 */
	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1000];
		for (int n; (n = in.read(buffer)) >= 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	@Test
	public void contentIsFetchedAndPostedWithAndWithoutLength() throws Exception {
		// more than one 1024-byte chunk
		final byte[] content = new byte[3000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		final Vector<byte[]> posted = new Vector<byte[]>();

		// Port 0 lets the system pick a free port, read back later through getAddress() to build
		// the base URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/known", x -> {
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			x.sendResponseHeaders(200, content.length);
			x.getResponseBody().write(content);
			x.close();
		});
		http.createContext("/unknown", x -> {
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// For HttpServer a length of 0 selects chunked encoding, so the response carries no
			// Content-Length.
			x.sendResponseHeaders(200, 0); // chunked
			OutputStream body = x.getResponseBody();
			body.write(content, 0, 1000);
			// The flush sends the first 1000 bytes as a chunk of their own before the remaining
			// 2000 follow.
			body.flush();
			body.write(content, 1000, 2000);
			x.close();
		});
		http.createContext("/post", x -> {
			try {
				posted.add(readAll(x.getRequestBody()));
			} catch (Exception e) {
				// A read failure is still recorded, as its text, so the count of posts stays right
				// and the content comparison shows what went wrong.
				posted.add(e.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A length of -1 sends the response with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		http.start();

		ServerConfiguration cfg = TestServer.config();
		cfg.setRemoteManagementPort(-1);
		ServerAccess server = ServerFactory.createServer(cfg);
		server.startServer();
		DravozoClient client = new DravozoClient(cfg.getHostAddress());
		try {
			ServerFactoryTest.connect(client);
			String base = "http://127.0.0.1:" + http.getAddress().getPort();

			ContentStream known = client.getContentStream(base + "/known", true);
			assertEquals(content.length, known.getLength());
			assertEquals("application/octet-stream", known.getType());
			assertArrayEquals(content, known.getContent());
			// without a length: the server's stream itself, or read into memory
			ContentStream streamed = client.getContentStream(base + "/unknown", true);
			// With no length known, the chunked response reports -1.
			assertEquals(-1, streamed.getLength());
			assertArrayEquals(content, readAll(streamed.getContentStream()));
			assertArrayEquals(content, client.getContentStream(base + "/unknown", false).getContent());

			client.putContentStream(base + "/post", new ContentStream(content, "application/octet-stream"));
			client.putContentStream(base + "/post",
					new ContentStream(new ByteArrayInputStream(content), "application/octet-stream"));
			// Both posts, one from a byte array and one from a stream of unknown length, must
			// arrive whole and in this order.
			assertEquals(2, posted.size());
			assertArrayEquals(content, posted.get(0));
			assertArrayEquals(content, posted.get(1));
		} finally {
			// Client first, then the embedded server, then the HTTP server, in the finally block
			// so they close even when an assertion fails.
			client.shutdown();
			server.shutdown();
			http.stop(0);
		}
	}
}
