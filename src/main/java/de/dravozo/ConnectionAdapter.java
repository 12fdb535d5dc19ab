package de.dravozo;

/**
 * Helper class with blank implementation of the {@link ConnectionListener} interface.  
 * 
 */

public abstract class ConnectionAdapter implements ConnectionListener {

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onConnectionSuccessful(de.dravozo.Capabilities)
	 */
	public void onConnectionSuccessful(Capabilities capabilities) {}

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onConnectionClosed(boolean)
	 */
	public void onConnectionClosed(boolean closedByServer) {}

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onConnectionClosedOnError(java.lang.Exception)
	 */
	public void onConnectionClosedOnError(Exception reason) {}

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onConnectionFailed(java.lang.Exception)
	 */
	public void onConnectionFailed(Exception reason) {}

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onDataloss()
	 */
	public void onDataloss() {}

	/* (non-Javadoc)
	 * @see de.dravozo.ConnectionListener#onReconnect()
	 */
	public void onReconnect() {}

}
