package de.dravozo.server.transport.impl;

import de.dravozo.discovery.impl.ServiceDescriptionFactory;
import de.dravozo.server.ServerConfiguration;
import de.dravozo.server.logging.Logger;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.transport.TransportConnector;
import de.dravozo.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * UDP discovery beacon of a socket server (needs Java 1.6 for InterfaceAddress). Every 5000 ms it
 * sends one &lt;ServiceBeacon/&gt; element to port 28500: for a server bound to one address only
 * to that address, for a server bound to all interfaces to the broadcast address of each interface.
 * On shutdown it sends status "offline" once.
 */
public class SocketDiscoveryJSE16 implements SocketDiscovery, Runnable
{
	private final Logger log = Logger.getLogger(SocketDiscoveryJSE16.class);

	private ServerConfiguration serverConfiguration;
	private int serverPort;
	private String serverHost;
	/** target of the beacon when the server is bound to one address, else null */
	private InetAddress hostAddress;

	private DatagramSocket socket;
	private Thread workerThread;
	/**
	 * This is read by the sender thread outside the lock in the loop condition, so it must be
	 * volatile to see the value that shutdown sets.
	 */
	private volatile boolean terminated;
	/** 1 active, 2 unavailable, 0 offline */
	private volatile int status = 1;

	public SocketDiscoveryJSE16()
	{
		// nothing
	}

	/**
	 * Opens the datagram socket and starts the sender thread; the first beacon goes out at once.
	 * @param serverHost the address the server is bound to, or null for all interfaces
	 */
	public synchronized void start(ServerConfiguration serverConfiguration, int serverPort, String serverHost) throws IOException
	{
		// Only one sender per instance at a time. shutdown clears workerThread, so start may be
		// called again afterwards and opens a new socket.
		if (workerThread != null) { throw new IllegalStateException("The discovery beacon is already started"); }

		this.serverConfiguration = serverConfiguration;
		this.serverPort = serverPort;
		this.serverHost = serverHost;

		if (serverHost != null)
		{
			// bound to one address: send from and to that address only
			hostAddress = InetAddress.getByName(serverHost);
			// Port 0 lets the system choose a free local port. Binding to hostAddress makes
			// beacons leave from the announced address.
			socket = new DatagramSocket(0, hostAddress);
		}
		else
		{
			hostAddress = null;
			socket = new DatagramSocket();
			// Without the broadcast flag, sending to an interface broadcast address fails with an
			// IOException.
			socket.setBroadcast(true);
		}

		terminated = false;
		workerThread = new Thread(this, "de.dravozo.server.transport.impl.SocketDiscoveryJSE16: Beacon sender thread for port: " + serverPort);
		// As a daemon, the beacon thread never keeps the JVM alive on its own.
		workerThread.setDaemon(true);
		workerThread.start();
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Stops the sender thread, sends "offline" once and closes the socket.
	 */
	public void shutdown()
	{
		Thread thread;
		synchronized (this)
		{
			thread = workerThread;
			if (thread == null)
				return;
			// workerThread is cleared and terminated is set in one locked step, so a second
			// shutdown returns at once. notifyAll wakes the sender from its interval wait so it
			// can exit without waiting out the interval.
			workerThread = null;
			terminated = true;
			notifyAll();
		}
		// The join comes before the offline beacon so that no "active" beacon from the sender can
		// follow it. An interrupt here is ignored, and shutdown goes on.
		try { thread.join(); } catch (InterruptedException e) {}

		// Status is set to 0 only after the thread has ended, so the single beacon sent here
		// reports "offline".
		status = 0;
		sendBeacons();
		// The socket is closed last, after the offline beacon has been sent on it.
		socket.close();
	}

	public void run()
	{
		while (!terminated)
		{
			sendBeacons();
			synchronized (this)
			{
				// terminated is checked again under the lock. If shutdown ran between the send and
				// here, its notifyAll has already been given, and waiting would delay the exit by
				// a full interval.
				if (!terminated)
					try { wait(TransportConnector.SCHEME_SOCKET_DISCOVERY_INTERVAL); } catch (InterruptedException e) {}
			}
		}
	}

	// ----------------------------------------------------------------------

	/**
	 * Sends one beacon to the bound address, or one per interface broadcast address.
	 * Send errors are only logged, so the next interval tries again.
	 */
	private void sendBeacons()
	{
		try
		{
			if (hostAddress != null)
			{
				send(serverHost, hostAddress);
			}
			else
			{
				// The try surrounds the whole loop. One failing send or interface lookup skips the
				// remaining interfaces until the next interval.
				for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();)
				{
					NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
					if (!networkInterface.isUp())
						continue;
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
					{
						// only IPv4 addresses have a broadcast address
						if (interfaceAddress.getBroadcast() != null)
							send(interfaceAddress.getAddress().getHostAddress(), interfaceAddress.getBroadcast());
					}
				}
			}
		}
		catch (IOException e)
		{
			log.debug("Could not send the discovery beacon. Root cause: " + e.getMessage());
		}
	}

	/**
	 * @param ip the server address announced in the beacon
	 * @param target where the datagram goes
	 */
	private void send(String ip, InetAddress target) throws IOException
	{
		byte[] beacon = createBeacon(ip);
		socket.send(new DatagramPacket(beacon, beacon.length, target, TransportConnector.SCHEME_SOCKET_DISCOVERY_PORT));
	}

	/**
	 * @return one empty ServiceBeacon element in UTF-8
	 */
	private byte[] createBeacon(String ip) throws IOException
	{
		InterfaceDefinition interfaceDefinition = serverConfiguration.getInterfaceDefinition();
		String statusText;
		// Any status other than 0 or 2, not just 1, is reported as active.
		switch (status)
		{
		case 0:
			statusText = ServiceDescriptionFactory.DISCO_ATTR_STATUS_OFFLINE;
			break;
		case 2:
			statusText = ServiceDescriptionFactory.DISCO_ATTR_STATUS_UNAVAILABLE;
			break;
		default:
			statusText = ServiceDescriptionFactory.DISCO_ATTR_STATUS_ACTIVE;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter writer = new XMLWriter(out, 0);
		writer.appendOpenElement(ServiceDescriptionFactory.DISCO_ELEM_SERVICEBEACON);
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_ADDRESS, "socket://" + ip + ":" + serverPort);
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_SERVICE, interfaceDefinition.getServiceName());
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_STATUS, statusText);
		// Example: major 2 and minor 1 give "2.1".
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_VERSION,
				interfaceDefinition.getServiceMajorVersion() + "." + interfaceDefinition.getServiceMinorVersion());
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_ID, serverConfiguration.getServiceID());
		writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_DESCRIPTION, interfaceDefinition.getDescription());
		// ServerCore writes back the port it picked; a negative one means no remote management.
		int remoteManagementPort = serverConfiguration.getRemoteManagementPort();
		// The management address uses the same ip as the beacon, with the management port in place
		// of serverPort.
		if (remoteManagementPort >= 0)
			writer.appendAttribute(ServiceDescriptionFactory.DISCO_ATTR_REMOTE_MANAGEMENT_ADDRESS, "socket://" + ip + ":" + remoteManagementPort);
		writer.appendCloseElement();
		// The writer is flushed so all written text is in out before the bytes are taken.
		writer.flush();
		return out.toByteArray();
	}
}
