package de.dravozo.transport.impl;

import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.discovery.ServiceDescription;
import de.dravozo.discovery.impl.ServiceDescriptionFactory;
import de.dravozo.transport.TransportConnector;
import de.dravozo.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * J2SE implementation of a socket-service finder. Listens on the default
 * port using UDP
 */

public class DiscoveryJ2SESocket implements Runnable {

	/** If not otherwise specified, new receive buffers are created at this size */
	private static final int SOCKET_DISCOVERY_RCV_BUFFER = 4096;

	/** Binding specific: Port, where to listen for service discovery requests. */
	public static final int SCHEME_SOCKET_DISCOVERY_PORT = TransportConnector.SCHEME_SOCKET_DISCOVERY_PORT;

	/** Binding specific:
	 * Interval in milliseconds, where dravozo services get multicasted.
	 * @see #SCHEME_SOCKET_DISCOVERY_TIMEOUT */
	public static final int SCHEME_SOCKET_DISCOVERY_INTERVAL = TransportConnector.SCHEME_SOCKET_DISCOVERY_INTERVAL;

	/** Binding specific: Timeout in milliseconds, until a discovered service is not available anymore */
	public static final int SCHEME_SOCKET_DISCOVERY_TIMEOUT = TransportConnector.SCHEME_SOCKET_DISCOVERY_TIMEOUT;

	/** boolean used to simulate a lock within the methods of this class. true signals that a lock would be set. */
	private volatile boolean isInDiscovery = false;

	/** true, if the discovery shall end after the discovery timeout. */
	private boolean oneTime;

	/** If not null, only such service occurences shall be reported that matches the given service name */
	private String serviceNameOrID;

	/** The discovery listener which got given during the start of the discovery */
	private DiscoveryListener discoveryListener;

	/** Socket responsible for discovery datagram-socket communication with the local subnet */
	private DatagramSocket socket;

	/** (address, service description) processing table */
	private Hashtable discoveryResponses;

	/** Discovery processor thread has finished processing */
	private volatile boolean terminated;

	/** async process used for determning the current discovery state  */
	private Thread processorThread;

	/**
	 * Constructor. Does nothing.
	 */
	public DiscoveryJ2SESocket() {
		// nothing
	}

	/** cancels the actual discovery. The discoveryListener.discoverFinished() is still
	 * executed with succces=true. */
	public synchronized void cancelDiscovery() throws IOException  {
		// The flags are cleared before the socket closes, so a receive that is woken up by the
		// close sees terminated and leaves the loop.
		isInDiscovery = false;
		terminated = true;
		try {
			// Closing the socket is what unblocks a pending receive(); interrupt alone does not
			// wake a blocked DatagramSocket.
			socket.close();
		}
		catch (Exception e) {
			// socket may not exist yet
		}
		if (processorThread != null) {
			try {
				processorThread.interrupt();
				// Holds this monitor while waiting for the worker, so the worker must never need
				// this lock, or join would deadlock.
				processorThread.join();
				processorThread = null;
			}
			catch (InterruptedException ex) {
				// thread was not running, or could not be stopped.
			}
		}
	}

	/**
	 * Reports if there is a discovery active.
	 * @return true, if this discovery is runnuing
	 */
	public boolean isPerformingDiscovery() {
		return isInDiscovery;
	}

	/**
 	 * See {@link TransportConnector#discoverServices}
	 */
	public void discoverServices(DiscoveryListener listener, String serviceNameOrID, boolean oneTime)
											throws IOException {
		if(isPerformingDiscovery()) {
			// only one discovery at a time
			throw new IOException("Already engaged in a discovery");
		}
		this.discoveryListener = listener;
		this.serviceNameOrID = serviceNameOrID;
		this.oneTime = oneTime;

		// Clears any previous socket and thread before the port is bound again; isInDiscovery and
		// terminated are set only after this, since cancel resets them. terminated is reset here,
		// before the thread starts, so a cancel right after this call still stops the new run.
		cancelDiscovery();
		isInDiscovery = true;
		terminated = false;

		discoveryResponses = new Hashtable();

		socket = new DatagramSocket(null);
		// Reuse must be set before bind, which is why the socket is created unbound; it lets
		// several listeners share the fixed discovery port.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(SCHEME_SOCKET_DISCOVERY_PORT));

		// Makes receive return at least every 5000 ms so expiry checks and the one-shot deadline
		// run even when no packets arrive.
		socket.setSoTimeout(SCHEME_SOCKET_DISCOVERY_INTERVAL);

		processorThread = new Thread(this, "de.dravozo.transport.impl.DiscoveryJ2SESocket: Discover thread");
		processorThread.start();
	}

	/** Calls discoverListener.discoveryEvent() and catches all occurring exceptions */
	private void discoveryEvent(int asyncEventType, ServiceDescription serviceDescription) {
		try {
			// Shields the worker thread so that a failing listener cannot end the discovery loop.
			discoveryListener.discoveryEvent(asyncEventType, serviceDescription);
		}
		catch (Exception e) {
			System.err.println("de.dravozo.transport.impl.SocketDiscoverySE: Got unexpected exception while notify listener. Root cause: " + e.getMessage());
		}
	}

	/**
	 * Run. Gets used by discoverServices() to receive the service descriptions of 'foreign'
	 * services until the discovery is terminated. Afterwards the listener will be called.
         */
	public void run() {
		final long startTime = System.currentTimeMillis();

		// true until discovery encounters a error
		boolean discoveryFinishedSucessfully = true;

		// main loop and communication endpoint for this call:
		try {
			DatagramPacket packet;
			byte[] buffer = new byte[SOCKET_DISCOVERY_RCV_BUFFER];

			// wait for socket:
			int boundCnt = 0;
			// Waits at most 10 × 500 ms = 5 s for the bind; after that the loop starts anyway.
			while (!socket.isBound() && (boundCnt<10)) {
				++boundCnt;
				try{
					Thread.sleep(500);
				}
				catch (Exception e) {
					// do nothing
				}
			}

	    while (!terminated) {

				packet = null;
	      // receive until timeout:
				try {
					packet = new DatagramPacket(buffer, buffer.length);
					// A timeout, an interrupt or the socket close in cancelDiscovery all leave
					// packet null and go on to the expiry check.
					socket.receive(packet);
				}
				catch (SocketTimeoutException e) {
					// nothing
					packet = null;
				}
				catch (InterruptedIOException e) {
					// nothing
	        packet = null;
				}
				catch (SocketException e) {
					// nothing
					packet = null;
				}

				// some response retrieved by socket -> message in buffer:
	      if (packet != null && packet.getLength() > 0) {

	        // Parses only the bytes of this packet, not what a longer earlier packet left in the buffer.
	        InputStream datagramStream = new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength());
	        XMLParser xmlp = new XMLParser();
	        xmlp.setInput(datagramStream);
	        try {
						// One datagram may carry several service records; any parse failure drops
						// the rest of that datagram only.
						while (!xmlp.isEndDocumentEvent()) {
		          xmlp.next();
							final ServiceDescription currentServiceDescription =
															ServiceDescriptionFactory.createServiceRecord(xmlp);
							if (this.serviceNameOrID != null) {
								if (!currentServiceDescription.getServiceName().equals(this.serviceNameOrID)) {
									// wrong servicexs
									continue;
								}
							}

							// Records are keyed by remote address, so two services at one address
							// overwrite each other.
							final String serviceKey = currentServiceDescription.getAddress(); // serviceKey = friendly (remote) address

							if (discoveryResponses.containsKey(serviceKey)) {
								// ServideDescription is already there:

								// compare old record with new record; if changed and not same old record then
								// renew record:
								final ServiceDescription storedServiceDescription = (ServiceDescription) discoveryResponses.get(serviceKey);
								// The stored entry is always replaced, which also refreshes its
								// timestamp; an event is raised only when the record differs.
								discoveryResponses.put(serviceKey, currentServiceDescription);
								if (!currentServiceDescription.equals(storedServiceDescription)) {
									// report as changed service (event type 0)
									try {
										discoveryEvent(0, currentServiceDescription);
									}
									catch (Exception e) {
										// ignore all exceptions here
										System.err.println("de.dravozo.transport.impl.DiscoveryJ2SESocket: "+
																			 "Got unexpected exception from discoveryEvent() listener. "+
																			 "Root cause: " + e.getMessage());
									}
								}
							}
							else {
								// new entry receipt it:
								discoveryResponses.put(serviceKey, currentServiceDescription);
								// report as new one (event type 1)
								try {
									discoveryEvent(1, currentServiceDescription);
								}
								catch (Exception e) {
									// ignore all exceptions here
									System.err.println("de.dravozo.transport.impl.DiscoveryJ2SESocket: "+
																		 "Got unexpected exception from discoveryEvent() listener. "+
																		 "Root cause: " + e.getMessage());
								}

							}
		        } // while doc not ended
		      }
		      catch (Exception e) {
						// ignore invalid service descriptions (for whatever reason) ...

		      }
	        try {
		        datagramStream.close();
	        }
	        catch (Exception e) {
						// ignore
					}
	      }   // data available

				// find out, which services have been off-line:
      	final Enumeration services = discoveryResponses.elements();
	      final long currentTime = System.currentTimeMillis();
				while (services.hasMoreElements()) {
					final ServiceDescription service = (ServiceDescription) services.nextElement();
					// A service is dropped after 12500 ms (5000 × 5 / 2) without an announcement,
					// which is two and a half missed intervals.
					if (service.getTimeStamp() + SCHEME_SOCKET_DISCOVERY_TIMEOUT < currentTime) {
						// has been off-line, mark as offline (status 0) and notify listener (event type 2):
						service.setStatus(0);
	          discoveryEvent(2, service);
						// Removing while walking a Hashtable Enumeration does not throw, but it
						// may skip an element until the next pass.
						discoveryResponses.remove(service.getAddress());
					}
				}

				// One-shot mode ends after the same 12500 ms, so each service has had time for at
				// least two announcements.
				if (oneTime && (System.currentTimeMillis() > startTime + SCHEME_SOCKET_DISCOVERY_TIMEOUT) ) {
					// one-time discovery has reached its timeout
					terminated = true;
					isInDiscovery = false;
				}
			} // while
		}
		catch (Exception e) {
			// hard error:
			discoveryFinishedSucessfully = false;
		}

		// signal discoverfinished to listener:
    try {
      // discoveryFinished is called on every exit, including cancel and hard errors; false only
      // for an exception outside the receive handling.
      discoveryListener.discoveryFinished(discoveryFinishedSucessfully);
    }
    catch (Exception e) {
			// ignore all exceptions here
			System.err.println("de.dravozo.transport.impl.DiscoveryJ2seSocket: " +
												 "Got unexpected exception from discoveryFinished() listener. "+
												 "Root cause: " + e.getMessage());
		}

		// The socket is closed again here for the case where the one-shot timeout ended the loop
		// rather than cancelDiscovery.
		if (socket != null) {
	    try {
				socket.close();
				socket = null;
			}
			catch (Exception e) {
				// ignore - just try
			}
		}
  } // run()
}
