package de.dravozo.transport.impl;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <CODE>TransportConnection</CODE> interface represents a connection
 * to a target. This allows to store almost all transport relevant data
 * internally independent of the platform and hold open the connection through
 * different open/close commands in the jDravozo engine
 */
public class TransportConnectionStream implements TransportConnection {

	/** input and output stream object, may be null */
	private InputStream in = null;
	private OutputStream out = null;

	/**
	 * Creates a new TransportConnectionStream to handle the input and
	 * output streams
	 * @param inps Input stream
	 * @param outs Output stream
	 */
	public TransportConnectionStream(InputStream inps, OutputStream outs) {
		in = inps;
		out = outs;
	}

	/**
	 * Not usable: always throws, the streams must be passed via the other constructor.
	 */
	public TransportConnectionStream() throws IOException {
		// Always throws, so reflection-based creation with no arguments can never produce this
		// transport.
		throw new IOException("Stream transport: Must be created via the constructur that passes the in- and output stream");
	}

	/**
	 * Gives access to the output stream of this connection.
	 * @return the out stream
	 * @exception IOException
	 */
  public OutputStream getOutputStream() throws IOException {
    // May be null, before or after close(); unlike the socket connection this does not throw once
    // closed.
    return out;
  }

	/**
	 * Gives access to the input stream of this connection.
	 * @return the in stream
	 * @exception IOException
	 */
  public InputStream getInputStream() throws IOException {
    return in;
  }

	/**
	 * retrieves the protokol scheme as english lower-case text (f.ex. "socket" or "ble")
	 * @return the protocol scheme
	 */
	public String getProtocolScheme() {
		return "stream";
	}

	/**
	 * Closes the connection
	 * @exception IOException
	 */
	public void close() throws IOException {
		if (in!=null) {
			try {
				in.close();
			}
			catch(Exception e) {
				// ignore
			}
			in = null;
		}
		// Each stream is closed on its own, so a failure on the input side does not keep the
		// output open.
		if (out!=null) {
			try {
				out.close();
			}
			catch(Exception e) {
				// ignore
			}
			out = null;
		}
	}

	/** this transport connection type does not need to do something like calling
	 * close() for marking a end of communication. use close() instead.
	 */
	public void messageCompleted() {
		// nothing
	}

	/**
	 * retrieves the address of this connection; a stream connection has none.
	 * @return always null
	 * @throws IOException on error
	 */
	public String getRemoteAddress() throws IOException{
		return null;
	}

	/**
	 * retrieve address of this local machine.
	 * @return the fixed loopback address
	 * @throws IOException
	 */
	public String getLocalAddress() throws IOException {
		// A fixed value that does not reflect where the streams lead.
		return "socket://127.0.0.1";
	}
}
