package de.dravozo.server;

/**
 * To access the services maintained by the server the client has to create a session. 
 * It is careted via the create session command. For each server this must implemented. 
 */
public interface SessionFactory 
{
	/**
	 * Call to initialize this session factory. Important use the supplied access to
	 * read the properties.
	 * @param access the server access
	 * @throws Exception
	 */
	public void onStartServer(ServerAccess access) throws Exception;
	/**
	 * Call to release elements that are only needed when the server is running. 
	 */
	public void onStopServer();
	/**
	 * Controls if a connect request from a client application has to be answered with a create session or with a create session answer with error
	 * @param uniquePeerId unique name of the entity in the network calling the server
	 * @return true, if the request should be answered with in a create session
	 */
	public boolean onConnectRequest(final String uniquePeerId);			
	/**
	 * May reject a property change by throwing IllegalArgumentException.
	 */
	public void onPropertyChange(String propertyName, String propertyValue) throws IllegalArgumentException;
	/**
	 * Called per accepted connect; the returned handler owns that session. Throwing refuses the
	 * session.
	 */
	public SessionHandler createSessionHandler(final int sessionID, final String uniquePeerId, final String localAddress) throws Exception;
}
