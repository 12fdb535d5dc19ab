package de.dravozo.transport;

import de.dravozo.discovery.ServiceDescription;
import de.dravozo.discovery.impl.DiscoveryUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton providing access to {@link TransportConnector}s.
 * It is often not necessary or desirable to import and call implementations directly, especially when launching a dravozo
 * client on different plattforms. <BR>
 * In fact, the call
 * <PRE><CODE>Rpc.open("socket://xxx.xxx.xxx.xxx:port")</CODE></PRE>
 * takes care of all platform details to instantiate an RPC to a given address, see {@link Rpc}.
 * 
 */
public class TransportManager {

	/**
	 * list of transport connectors. This is used to generate a list of existing transport
	 * connectors available at runtime.
	 */
	private static final String[] listOfTransports = new String[] {
		"de.dravozo.transport.impl.TransportConnectorJSR82",
		"de.dravozo.transport.impl.TransportConnectorMESocket",
		"de.dravozo.transport.impl.TransportConnectorJ2SESocket",
		"de.dravozo.transport.impl.TransportConnectorPush",
		"de.dravozo.transport.impl.TransportConnectorAndroidBluetooth",
		"de.dravozo.transport.impl.TransportConnectorWebSocketSE"
				};

	/** List of classes for the different transport connectors */
	private final Hashtable transports = new Hashtable();

	/** static instance of this singleton super class */
	private static volatile TransportManager instance = null;

	/** private constructor, used to initialize the singleton class. */
	private TransportManager() {
		// Details of this method: To avoid loading error through the Java VM, the usual way to instanciate an object
		// using 'new', which would make a lot of additional transport adapter dependencies mandatory for the
		// system, must not be used. This leads to the binstantiation via reflection-mechanism, because we need to accept
		// that a desired adapter might not be in the classpath.

		// build table of implementations anew:
		for (int i=0; i<listOfTransports.length; ++i) {
			// Each listed class is loaded on its own, so a connector missing from the classpath
			// only skips that entry and leaves the others registered.
			try {
				// Loading by name avoids a hard link to adapters that may be absent; a failed load
				// surfaces as an Error (for example NoClassDefFoundError) rather than an
				// Exception.
				final Class classReference = Class.forName(listOfTransports[i]);
				// A throwaway instance is built only to ask for its scheme; the table keeps the
				// Class, so each later lookup creates a fresh connector.
				final TransportConnector connector = (TransportConnector) classReference.newInstance();
				// Key is the scheme string; if two adapters report the same scheme, the later
				// entry in the list replaces the earlier one.
				transports.put(connector.getProtocolScheme(), classReference);
			}
			catch (Error e) {
				// adapter could not be loaded on this platform
			}
			catch (Exception e) {
				// nothing: transport adapter does not seem to be implemented for the currently used runtime environment
				// this same case is true, if a adapter is listed here in the list of classes, but not included in the classpath
			}
		}
	}

	/**
	 * access to list of transporters.
	 * @return table of transports
	 */
	private Hashtable getTransportsTable() {
		return transports;
	}

	/**
	 * get singleton instance
	 * @return singleton object
	 */
	private static TransportManager getInstance() {
		// Two threads may both see null and build separate managers; each one scans the same class
		// list, so either result serves the same lookups.
		if (instance == null) {
			// not threadsafe, but acceptable. It does not do any harm if two objects of this class can be created at any time.
			instance = new TransportManager();
		}
		return instance;
	}

	/**
	 * Extracts a protocol scheme from a given DRAVOZO URL,
	 * which is used to select the appropriate TransportConnector.
	 * @param address dravozo address the scheme should be extracted of
	 * @return protocol scheme that matches the address
	 * @throws IllegalArgumentException on error
	 */
	public static String extractProtocolScheme(String address) throws IllegalArgumentException {
		if (address == null || address.length() <= 5) {
			throw new IllegalArgumentException("Invalid address - protocol scheme could not be extracted.");
		}
		final int collonIndex = address.indexOf(':');
		if (collonIndex > 0) {
			return address.substring(0, collonIndex);
		}
		else {
			throw new IllegalArgumentException("Invalid address - protocol scheme could not be extracted.");
		}
	}

	/**
	 * gets a Transport connector for the given protocol scheme. If the requested connector could not be found,
	 * a IOException is thrown.
	 * @param protocolScheme requested protocol scheme
	 * @return transport connector object for the given protocol scheme
	 * @throws IOException on error
	 */
	public static TransportConnector getTransportConnector(String protocolScheme) throws IOException {
		if (getInstance().getTransportsTable().containsKey(protocolScheme)) {
			try {
				// Builds a new connector per call, so discovery state held by one connector is not
				// shared with connectors from other calls.
				return (TransportConnector) ((Class)getInstance().getTransportsTable().get(protocolScheme)).newInstance();
			}
			catch (Exception e) {
				// Only the message of the cause is kept; its type and stack trace are lost.
				throw new IOException("Error while instanciating transport adapter for scheme: " + protocolScheme +
												". Root error:" + e.getMessage());
			}
		}
		else {
			throw new IOException("Protocol scheme: " + protocolScheme + " not supported by current configuration or platform. " +
				"Please make shure that you have the appropriate jexlap-client-socket-* or other jexlap-client-* packages in your classpath.");
		}
	}

	/**
	 * Tells, if the given protocol scheme is supported by the current configuration
	 * @param protocolScheme scheme, ex. "socket"
	 * @return true, if the scheme is available in the current platform
	 */
	public static boolean isProtocolSchemeSupported(String protocolScheme) {
		return getInstance().getTransportsTable().containsKey(protocolScheme);
	}

	/**
	 * Tells, which URL schemes are actually supported by this system.
	 * @return array of URL schemes as String objects. May be as low as 0 entries, if there is no
	 *         supported DRAVOZO-scheme available.
	 */
	public static String[] getSupportedProtocolSchemes() {
		// The first pass only counts entries, because Hashtable offers no ordered key array; the
		// second pass fills an array of that exact size.
		Enumeration urlSchemes = getInstance().getTransportsTable().elements();
		int urlCnt=0;
		while (urlSchemes.hasMoreElements()) {
			urlSchemes.nextElement();  // fast forward to get element count
			++urlCnt;
		}

		// generate scheme table from the keys, which are the protocol schemes:
		String[] result = new String[urlCnt];
		// The table does not change between the two passes, so the key count matches the element
		// count and the array is filled exactly.
		urlSchemes = getInstance().getTransportsTable().keys();
		urlCnt = 0;
		while (urlSchemes.hasMoreElements()) {
			result[urlCnt] = (String) urlSchemes.nextElement();
			++urlCnt;
		}

		// Order follows Hashtable iteration and is not the order of listOfTransports; the array is
		// empty when no adapter loaded.
		return result;
	}

	/**
	 * This call encapsulates a simple discovery process by collecting all discovered services of the given
	 * or all services, if null is given as 'serviceNameOrID'.
	 * @param protocolScheme scheme the search will be performed on, e.g. "socket" or "btgoep"
	 * @param serviceNameOrID Name or ID of the service(s) to search for, or null for all services
	 * @return array of service description objects found by this discovery.
	 *         If no service could be found, this array is empty.
	 * @throws IOException on error
	 */
	public static ServiceDescription[] doSimpleDiscovery(String protocolScheme, String serviceNameOrID)
													throws IOException {
		DiscoveryUtil disco = new DiscoveryUtil();
		// An unsupported scheme fails here with an IOException from getTransportConnector before
		// any discovery starts.
		return disco.doSimpleDiscovery(getTransportConnector(protocolScheme), serviceNameOrID);
	}
}
