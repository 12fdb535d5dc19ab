package de.dravozo.discovery;

import de.dravozo.transport.TransportConnector;
import de.dravozo.transport.TransportManager;

import java.io.IOException;

/**
 * Facade for the service discovery.
 * It delegates all discovery requests to the transport connector of the given protocol scheme.
 */
public class DiscoveryManager
{
	public static final String SCHEME_SOCKET = "socket";
	public static final String SCHEME_BTSPP	 = "btspp";

    /* Objects */
	private final TransportConnector transport;
	
	/**
	 * Resolves the connector once; the instance methods then always use this scheme.
	 */
	public DiscoveryManager(String protocolScheme) throws IOException
	{
		transport = TransportManager.getTransportConnector(protocolScheme);
	}
	
	/**
	 * This method returns if the given protocol scheme is supported or not.
	 * @param protocolScheme String The protocol scheme. Available values(case sensitive): "socket" and "btspp".
	 * @return boolean the state.
	 */
	public static boolean isProtocolSchemeSupported(String protocolScheme)
	{
		return TransportManager.isProtocolSchemeSupported(protocolScheme);
	}
	
	/**
	 * This method returns all supported protocol schemes.
	 * @return String[] with all supported protocol schemes.
	 */
	public static String[] getSupportedProtocolSchemes()
	{
		return TransportManager.getSupportedProtocolSchemes();
	}

	/**
	 * This method is a simple static service discovery method.
	 * After a timeout the collected results are returned.
	 * @param protocolScheme String The protocol scheme to use. Available values(case sensitive): "socket" and "btspp".
	 * @param serviceNameOrID String can be null. If it is not null it must contain the service name or the service id of the serviceDescription which should only search.
	 * @return ServiceDescription[] The ServiceDescription array or null if there are no discovered services. 
	 * @throws IOException
	 */
	public static ServiceDescription[] doSimpleDiscovery(String protocolScheme, String serviceNameOrID) throws IOException
	{
		// Blocks for up to 60 seconds while results are collected, and returns null rather than an
		// empty array when nothing is found.
		return TransportManager.doSimpleDiscovery(protocolScheme, serviceNameOrID);
	}

	public void discoverServices(DiscoveryListener listener, String serviceNameOrID, boolean oneTime) throws IOException
	{
		// With oneTime set to true the search ends after a single pass; false lets the connector
		// keep reporting until cancelDiscovery is called.
		transport.discoverServices(listener, serviceNameOrID, oneTime);
	}
	
	public void cancelDiscovery() throws IOException
	{
		transport.cancelDiscovery();	
	}
	
	/**
	 * The argument is ignored; the answer comes from the connector chosen in the constructor.
	 */
	public boolean isDiscoverySupported(String protocolScheme) throws IOException
	{
		return transport.isDiscoverySupported();
	}
}
