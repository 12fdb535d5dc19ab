package de.dravozo.discovery.impl;

import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.discovery.ServiceDescription;
import de.dravozo.transport.TransportConnector;

import java.io.IOException;
import java.util.Vector;

/**
 * This is a utility class. This class adds all discovered ServiceDescription objects into a vector.
 */
public class DiscoveryUtil implements DiscoveryListener
{
	private final Vector discoveryResult;
	
	private final Object syncObject = new Object();
	
	/** true once the transport has called discoveryFinished for the running discovery */
	private boolean finished;
	
	public DiscoveryUtil()
	{
		discoveryResult = new Vector();	
	}

	public ServiceDescription[] doSimpleDiscovery(TransportConnector transport, String serviceNameOrID) throws IOException
	{
		if (transport == null)
		{
			throw new NullPointerException();
		}
		else
		if (transport.isDiscoverySupported())
		{
			// The collector is reused between calls, so results from an earlier discovery are
			// removed before a new one starts.
			discoveryResult.clear();
			finished = false;
			transport.discoverServices(this, serviceNameOrID, true);
			
			synchronized (syncObject)
			{
				try
				{
					// Waits at most 60000 ms. An interrupt ends the wait early and whatever has
					// been collected so far is returned.
					// A discovery that has finished already, e.g. inside discoverServices, is not waited for.
					if (!finished)
						syncObject.wait(60000); // 60 Sek.
				}
				catch (InterruptedException e)
				{
				}
			}
			
			ServiceDescription[] result = null;
			
			// An empty result yields null, not a zero-length array.
			if (discoveryResult.size() > 0)
			{
				result = new ServiceDescription[discoveryResult.size()];
				for (int cnt = 0; cnt < discoveryResult.size(); cnt++)
				{
					result[cnt] = (ServiceDescription)discoveryResult.get(cnt);	
				}
				return result;
			}
			
			return result;
		}
		else
		{
			throw new IOException("Discovery not supported for this protocol");	
		}
	}
	
	/**
	 * This method is called to signal a new discovery event
	 * @param eventType The event type: 0 changed, 1 new, 2 gone (offline).
	 * @param serviceDescription Information about the event.
	 */
	public void discoveryEvent(int eventType, ServiceDescription serviceDescription)
	{
		// Only event type 1 (new service) is kept; changed (0) and gone (2) events are
		// dropped.
		if (eventType == 1) // new service
		{
			discoveryResult.add(serviceDescription);
		}
	}

	/**
	 * This method is called to signal that the discovery has finished.
	 * @param discoverySuccessfull indicates that the discovery finished with or without errors
	 */
	public void discoveryFinished(boolean discoverySuccessfull)
	{
		synchronized (syncObject)
		{
			// Wakes the thread waiting in doSimpleDiscovery so that results are returned before
			// the timeout.
			finished = true;
			syncObject.notify();
		}
	}
}
