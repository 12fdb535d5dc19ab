/*
 * Contract for a discovery beacon: started with the configuration, port and host, given a status,
 * then shut down.
 */
package de.dravozo.server.transport.impl;

import de.dravozo.server.ServerConfiguration;

import java.io.IOException;

public interface SocketDiscovery 
{
	public void start(ServerConfiguration serverConfiguration, int serverPort, String serverHost) throws IOException;
	public void shutdown();
	public void setStatus(int status);
}
