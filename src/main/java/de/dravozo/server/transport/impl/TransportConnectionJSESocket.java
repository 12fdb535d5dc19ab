/*
 * Wraps an accepted TCP socket as a transport connection with the "socket" scheme, handing out its
 * streams and addresses. Once close() has cleared the socket field, every stream or address call
 * throws IOException.
 */
package de.dravozo.server.transport.impl;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TransportConnectionJSESocket implements TransportConnection 
{

	private Socket socket;
	
	
	public TransportConnectionJSESocket(Socket socket) 
	{
		this.socket = socket;
	}

	public synchronized OutputStream getOutputStream() throws IOException 
	{
		if (socket == null) { throw new IOException("Connection already closed."); }
		return socket.getOutputStream();
	}


	
	public InputStream getInputStream() throws IOException 
	{
		if (socket == null) { throw new IOException("Connection already closed."); }
		return socket.getInputStream();
	}



	public String getProtocolScheme() {	return "socket";	}

	public String getRemoteAddress() throws IOException 
	{
		if (socket == null) { throw new IOException("The socket is already closed"); }
		return "socket://"+socket.getInetAddress().getHostAddress();
	}

	public String getLocalAddress() throws IOException 
	{
		if (socket == null) { throw new IOException("The socket is already closed"); }
		return "socket://"+socket.getLocalAddress().getHostAddress();
	}

	public void messageCompleted() {}

	/**
	 * Each close step swallows its own IOException so the later steps still run. Nulling the field
	 * afterwards makes a second close() do nothing.
	 */
	public void close() throws IOException { // for now its ok if we get an exception on closing
		if (socket != null) 
		{
			try { socket.getInputStream().close(); } catch (IOException e) {}
			try { socket.getOutputStream().close(); } catch (IOException e) {}
			try { socket.close(); } catch (IOException e) {}
			socket = null;
		}
	}
}
