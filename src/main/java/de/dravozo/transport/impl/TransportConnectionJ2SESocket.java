package de.dravozo.transport.impl;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The <CODE>TransportConnection</CODE> interface represents a connection
 * to a target. This allows to store almost all transport relevant data
 * internally independent of the platform and hold open the connection through
 * different open/close commands in the jDravozo engine
 */
public class TransportConnectionJ2SESocket implements TransportConnection {

	/** Socket to interfaces interface. This is only used on J2SE based systems. */
	private Socket socket;

	/**
	 * Creates a new TransportConnectionJ2SESocket to handle the input and
	 * output streams
	 * @param socket preconnected socket
	 */
	public TransportConnectionJ2SESocket(Socket socket) {
		// The socket must already be connected; this class does no connecting.
		this.socket = socket;
	}

	/**
	 * Gives access to the output stream of this connection.
	 * @return the out stream
	 * @exception IOException
	 */
  public synchronized OutputStream getOutputStream() throws IOException {
  	// null marks a closed connection, as set by close().
  	if (socket == null) {
    	throw new IOException("Connection already closed.");
  	}
  	else {
	  	// Only this getter is synchronized; close() is not, so a close on another thread can still
	  	// race with it.
	  	return socket.getOutputStream();
		}
  }

	/**
 	 * Gives access to the input stream of this connection.
 	 * @return the in stream
 	 * @exception IOException
 	 */
  public InputStream getInputStream() throws IOException {
  	if (socket == null) {
    	throw new IOException("Connection already closed.");
  	}
  	else {
	 		return socket.getInputStream();
		}
  }

	/**
	 * retrieves the protokol scheme as english lower-case text (f.ex. "socket" or "ble")
	 * @return the protocol scheme
	 */
	public String getProtocolScheme() {
		return "socket";
	}

	/**
	 * retrieves the address of this connection as DRAVOZO-URL form. (f.ex. "socket://203.0.113.1")
	 * @return the address
	 * @throws IOException on error
	 */
	public String getRemoteAddress() throws IOException{
  	if (socket == null) {
    	throw new IOException("The socket is already closed");
		}
  	else {
			// Gives only the host with no port, so the result cannot be passed back to open(),
			// which needs a port.
			return "socket://" + socket.getInetAddress().getHostAddress();
		}
	}

	/**
	 * retrieve address of this local machine.
	 * @return the address
	 * @throws IOException
	 */
	public String getLocalAddress() throws IOException {
  	if (socket == null) {
    	throw new IOException("The socket is already closed");
		}
  	else {
			return "socket://" + socket.getLocalAddress().getHostAddress();
		}
	}

	/**
	 * Closes the connection
	 * @exception IOException
	 */
	public void close() throws IOException {
		// Safe to call more than once; after the first call the socket is null and the later calls
		// do nothing.
		if (socket != null) {
			try {
				socket.close();
			}
			catch(IOException e) {
			  // ignore, may be open
			}
			// Set to null even if close threw, so the getters report the connection as closed from
			// then on.
			socket = null;
		}
	}

	/** this transport connection type does not need to do something like calling
	 * close() for marking a end of communication. use close() instead.
	 */
	public void messageCompleted() {
		// nothing
	}

	/**
	 * retrieve string representation for this object
	 * @return string identified as this class.
	 */
	public String toString() {
		return "Transport adapter: de.dravozo.transport.impl.TransportConnectionJ2SESocket";
	}

}
