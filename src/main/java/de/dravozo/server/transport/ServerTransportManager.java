package de.dravozo.server.transport;

import de.dravozo.transport.TransportManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages the supported transports.
 * 
 */
public class ServerTransportManager {

	/**
	 * The list of all Transports.
	 */
	private static final String[] listOfTransports =	{
		"de.dravozo.server.transport.impl.TransportListenerJSR82",
		"de.dravozo.server.transport.impl.TransportListenerJSESocket",
		"de.dravozo.server.transport.impl.TransportListenerWebSocketSE"};
		
	/**
	 * The hash table containing the classes of all TransportListeners.
	 */
	private final Hashtable	transportListeners;
	/**
	 * The singelton instance of this clas.
	 */
	private static volatile ServerTransportManager instance = null;
	
	/**
	 * Creates an empty hash table and fills it with the
	 * supported TransportListeners.
	 */
	private ServerTransportManager()
	{
		// Maps each protocol scheme to its listener class; a later class with the same scheme
		// replaces an earlier one.
		transportListeners = new Hashtable();
		for (int i=0;i<listOfTransports.length;i++)
		{
			try
			{
                // Loading by name lets a listener whose class or libraries are absent (for example
                // Bluetooth) drop out without breaking the others.
                Class classReference = Class.forName(listOfTransports[i]);
                // A throwaway instance is created only to ask for its scheme; getTransport creates
                // a fresh instance for each caller.
                TransportListener listener =
                   (TransportListener)classReference.newInstance();
                transportListeners.put(listener.getProtocolScheme(),classReference);
            }
			catch (Error e) { /* nothin to do, as this is an unsported platform or it isn't part of this jar file */ }
			catch (Exception e) { /* nothin to do, as this is an unsported platform or it isn't part of this jar file */ }
		}
	}
	
	/**
	 * Gets the hash table containing the classes of all TransportListeners.
	 * @return  The hash table containing the classes of all TransportListeners.
	 */
	private Hashtable getTransportsTable() { return transportListeners; }
	
	/**
	 * Gets the singelton instance of this class. Creates a new instance with all supported transports
	 * if it's not created yet.
	 * @return The singelton instance of this class.
	 */
	private static ServerTransportManager getInstance()
	{ if (instance == null) { instance = new ServerTransportManager(); } return instance; }
	
	/**
	 * Extracts the protocol scheme of a given transport address.
	 * @param address The address.
	 * @return The protocol scheme of the address.
	 * @throws IllegalArgumentException If there is no correct protocol scheme in the address-string.
	 */
	public static String extractProtocolScheme(String address) throws IllegalArgumentException
	{
		// Delegates to the shared client-side parser so server and client read schemes the same
		// way.
		return TransportManager.extractProtocolScheme(address);
	}
	
	/**
	 * Gets the {@link de.dravozo.server.transport.TransportListener TransportListener} for a given
	 * address protocol scheme.
	 * @param protocolScheme The address protocl scheme.
	 * @return The TransportListener for the given address protocol scheme.
	 * @throws IOException If there is no TransportListener supporting the given
	 * protocol scheme or it could not be instantiated.
	 */
	public static TransportListener getTransport(String protocolScheme) throws IOException
	{
		// Lookup is by exact key, so the scheme must match the case returned by getProtocolScheme,
		// e.g. "socket".
		if (getInstance().getTransportsTable().containsKey(protocolScheme))
		{
			try
			{
				// Each call returns a new listener, so two callers never share one server socket.
				return(TransportListener)((Class)getInstance().getTransportsTable().get(protocolScheme)).newInstance();
			}
			catch (Exception e)
			{
				// Only the message of the cause is kept; the original exception and its stack are
				// lost.
				throw new IOException("Error while instanciating server transport adapter for scheme: "+protocolScheme+". Root error:"+e.getMessage());
			}
		}
		// Reached both for unknown schemes and for listeners that failed to load in the
		// constructor.
		throw new IOException("Protocol scheme: "+protocolScheme+" not supported by current configuration or platform." +
				" Please make shure that you have the appropriate implementation classes and depended libraries (i.e. for Bluetooth) in your classpath.");
	}
	
	/**
	 * Checks if the given address protocol scheme is supported.
	 * @param protocolScheme The address protocl scheme.
	 * @return  \c true if the protocol scheme is supported, otherwise \c false.
	 */
	public static boolean isProtocolSchemeSupported(String protocolScheme)
	{
		// False also for schemes whose listener class exists but could not be loaded or
		// instantiated.
		return (getInstance().getTransportsTable().containsKey(protocolScheme));
	}

	
	/**
	 * Gets the supported transports as a list of strings containing the address
	 * protocol schemes.
	 * @return The list of supported transports.
	 */
	public static String[] getSupportedProtocolSchemes() 
	{
		// The keys are counted in a first pass because the enumeration gives no size; the array is
		// then filled in a second pass.
		Enumeration listeners = getInstance().getTransportsTable().keys();
		int count=0;
		while (listeners.hasMoreElements()) { listeners.nextElement(); count++; }
		String[] result = new String[count];
		// A fresh enumeration is needed because the first one is exhausted.
		listeners = getInstance().getTransportsTable().keys();
		count = 0;
		while (listeners.hasMoreElements())
		{
			result[count] = (String)listeners.nextElement();
			count++;
		}
		return result;
	}
	
}
