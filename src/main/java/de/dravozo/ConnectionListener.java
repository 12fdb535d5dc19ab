package de.dravozo;

/**
 * A client that wants to be receive connection events must implement this
 * interface.
 * 
 */

public interface ConnectionListener {

	/**
	 * Called when a connection is established with a server.
	 * 
	 * @param capabilities
	 *            description of the server capabilities. See {@link Capabilities}.
	 * @see Capabilities
	 */
	void onConnectionSuccessful(Capabilities capabilities);

	/**
	 * Called when a connection to the service is closed with a BYE command from the
	 * service side or from the client side.
	 * 
	 * @param closedByServer
	 * 				true if the connection is closed from the service side
	 */
	void onConnectionClosed(boolean closedByServer);

	/**
	 * Called when a connection to the service is closed on occurrence of some
	 * error.
	 */
	void onConnectionClosedOnError(Exception e);
	
	/**
	 * Called when the establishment of a connection with a server 
	 * fails. This call back is made only for the first try to establish a connection to that server.
	 * When a reconnect is made then the listener {@link #onReconnect()} is called.
	 * 
	 * @param e
	 * 				the reason for the connection failure 
	 */
	void onConnectionFailed(Exception e);
	
	/**
	 * Called when a connection to the service is reestablished after a disconnect from 
	 * the service side with a BYE command (closedByServer = true)or after some
	 * error on the service or client side.
	 */
	void onReconnect();	
	
	/**
	 * Called when dataloss happens for any reason as delayed receive of data on a polling mode or on a reconnect delay.
	 * Dataloss also is assumed in the case of a reconnect because in the disconnect phase data from the server 
	 * are not received by the client side.<p>
	 * This dataloss event should give a client the possibility to request the current data from the service 
	 * to synchronize its data state with that of the service side. 
	 */
	public void onDataloss();


}
