package de.dravozo.server.transport;

import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.core.ServerCore;

import java.io.IOException;

/**
 * Provides functionality for accepting incomind connections.
 * 
 * This is the communications listener on the server side. It creates a
 * communications transport according to the selected protocol and accepts all incomming
 * connections. For each incomming connection it initiates a session.
 * For each protocol/implementation of an DRAVOZO transport adapter there is
 * one TransportListener.
 * 
 */
public interface TransportListener
{
	/**
	 * Opens the transport port and starts accepting incomming connections
	 * for this provided DRAVOZO service. When a new session is created, it is
	 * added to the given ServerCore.
	 * @param serverCore The ServerCore that manages the DRAVOZO service.
	 * @param serverConfiguration The ServerConfiguration with the server connection details
	 * for this TransportListener.
	 * @throws IllegalArgumentException If the given serviceDescription is not correct (i.e. the
	 * port number is missing/wrong).
	 * @throws IOException If an error on opening the transport port occurres.
	 * @throws IllegalStateException If the instance is already open and accepts connections.
	 */
	public void openAndAccept(ServerCore serverCore,ServerConfiguration serverConfiguration) throws IllegalArgumentException,IOException;
	
	/**
	 * Gets the url protocol scheme of this DRAVOZO server transport adapter.
	 * @return The url protocol scheme of this DRAVOZO server transport adapter.
	 */
	public String getProtocolScheme();
	
	/**
	 * Shuts down all internal threads and removes all resources.
	 * Removes all allocated resources for this DRAVOZO server instance.
	 */
	public void shutdown();
}
