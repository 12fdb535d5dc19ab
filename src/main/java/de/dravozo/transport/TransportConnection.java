package de.dravozo.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One open byte-stream connection to a target (a socket or a pair of streams), as returned by
 * {@link TransportConnector#open(String, int)}. Addresses are given in DRAVOZO-URL form without
 * a port (f.ex. "socket://203.0.113.1").
 */
public interface TransportConnection {

	/**
	 * Gives access to the input stream of this connection.
	 * @return the in stream
	 * @throws IOException if the connection is closed or the stream is not available
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * Gives access to the output stream of this connection.
	 * @return the out stream
	 * @throws IOException if the connection is closed or the stream is not available
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * retrieves the protokol scheme as english lower-case text (f.ex. "socket" or "stream")
	 * @return the protocol scheme
	 */
	String getProtocolScheme();

	/**
	 * retrieves the address of the remote end of this connection in DRAVOZO-URL form.
	 * @return the address, or null if the connection type has none
	 * @throws IOException if the connection is closed
	 */
	String getRemoteAddress() throws IOException;

	/**
	 * retrieves the address of this local machine in DRAVOZO-URL form.
	 * @return the address
	 * @throws IOException if the connection is closed
	 */
	String getLocalAddress() throws IOException;

	/**
	 * Closes the connection.
	 * @throws IOException on error
	 */
	void close() throws IOException;

	/**
	 * Marks the end of one message, for connection types that need it.
	 */
	void messageCompleted();
}
