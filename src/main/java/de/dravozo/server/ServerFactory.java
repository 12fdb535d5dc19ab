package de.dravozo.server;

import de.dravozo.server.core.ServerCore;

import java.io.IOException;

public class ServerFactory
{
	/**
	 * @param serverConfiguration the server configuration
	 * @return a broker for the server core implementation
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public static final ServerAccess createServer(final ServerConfiguration serverConfiguration) throws IllegalArgumentException,IOException
	{
		// Every call builds a new core; nothing is cached or shared between calls.
		return new ServerCore(serverConfiguration);
	}
}
