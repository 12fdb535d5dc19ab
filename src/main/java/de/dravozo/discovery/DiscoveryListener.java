package de.dravozo.discovery;

/**
 * Receives the results of a service discovery.
 */
public interface DiscoveryListener
{
	/**
	 * Called for each discovery event.
	 * @param eventType 0 changed, 1 new, 2 gone (offline).
	 * @param sd the service concerned.
	 */
	public void discoveryEvent(int eventType, ServiceDescription sd);

	/**
	 * Called once when the discovery has ended.
	 * @param success false if the discovery ended on an error.
	 */
	public void discoveryFinished(boolean success);
}
