package de.dravozo.transport;

import de.dravozo.ContentStream;
import de.dravozo.discovery.DiscoveryListener;

import java.io.IOException;

/**
 * Basic interface for a transport connector. Instances of this interface are there to create
 * a transport connection to an dravozo service, listeners for discovered dravozo services or enumerate
 * dravozo services. <br>
 * Connector objects are typically implemented in subpackages. For example jexlap-client-socket-se
 * offers an implementation for socket connections (but not for JSR82). Other subpackages can be
 * added.<br>
 * Some special methods are marked OPTIONAL. Connector implementations are free to actually implement
 * these methods or just to throw a IOException("not supported").
 */
public interface TransportConnector {

	/** Binding specific: Port, where to listen for service discovery requests. */
	int SCHEME_SOCKET_DISCOVERY_PORT = 28500;

	/** Binding specific: 
	 * Interval in milliseconds, where dravozo services get multicasted. 
	 * @see #SCHEME_SOCKET_DISCOVERY_TIMEOUT */
	int SCHEME_SOCKET_DISCOVERY_INTERVAL = 5000;

	/** Binding specific: Timeout in milliseconds, until a discovered service is not available anymore */
	int SCHEME_SOCKET_DISCOVERY_TIMEOUT = SCHEME_SOCKET_DISCOVERY_INTERVAL * 5 / 2;

	/**
	 * Opens a socket connection to the given address with the given timeout
	 * @param address address to connect to
	 * @param timeoutMs a non-negative number of milliseconds to wait for the connect or 0 for no timeout
	 * @return Connection-Object to the given address
	 * @throws IOException if a other error ocurrs. 
	 * @throws IllegalArgumentException when the given address has a invalid format.
	 */
	TransportConnection open(String address, int timeoutMs) throws IOException, IllegalArgumentException;

	/**
	 * retrieves the protokol scheme as english lower-case text (f.ex. "socket" or "ble")
	 * @return the protocol scheme
	 */
	String getProtocolScheme();

	/**
	 * Searches asynchronously for services. The listener is called for each service found, not already
	 * known or disappeared service.
	 * @param listener listener object connected to the discovery. Will be informed about discovery events
	 * @param serviceName name of the service to search for. If null is given, searches
	 *                    for all serviceNames
	 * @param oneShot true, if this method should only search once until the discovery timeout has passed
	 * @throws IOException if no discover is possible
	 * OPTIONAL, depends on platform specific support, so only ONE discovery method can be used at the time
	 */
	void discoverServices(DiscoveryListener listener, String serviceName, boolean oneShot) throws IOException;

	/**
	 * Stops the actual discovery
	 * @throws IOException if there is no such discovery or stopping of discovery is not supported.
	 * OPTIONAL, depends on platform specific support, as there can only be one discovery method working at a time per
	 * connection.
	 */
	void cancelDiscovery() throws IOException;

	/**
	 * Tests if the service-description in this adapter is supported
	 * @return true, if the adapter supports services-description via this method
	 */
	boolean isDiscoverySupported();

	/**
	 * Tests if the jDravozo-client with current configuration will be able to execute methods for file upload/download
	 * @return true, if the adapter supports these services
	 */
	boolean isContentStreamTransportSupported();

	/**
	 * Gets the content from the given URL
	 * @param url URL to get the content from
	 * @param streamWhenNoContentLength If true, this method will return a ContentStream that holds the input stream
	 * 					received from the server. This can be the case if the server does not provide a valid content length.
	 * 					if streamWhenNoContentLength is false in such an instance, the stream data is read into a byte array to
	 * 					create the ContentStream instance.
	 * @return <code>ContentStream</code> object of received data 
	 * @throws IOException if any error during fetch
	 * @throws IllegalArgumentException when the given URL cannot be parsed.
	 */
	ContentStream getFile(String url, boolean streamWhenNoContentLength) throws IOException, IllegalArgumentException;

	/**
	 * POST data from stream to target
	 * @param url URL to post the content to
	 * @param data ContentStream to read from
	 * @throws IOException if any error
	 * @throws IllegalArgumentException when the given URL cannot be parsed.
	 */
	void putFile(String url, ContentStream data) throws IOException, IllegalArgumentException;
}
