package de.dravozo.server;

import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.CallWorker;
import de.dravozo.server.command.SubscribeCommandSrv;

/**
 * This class will be created by SessionFactory.createSessionHandler.
 * A SessionHandler can accept the following commands from a client session:
 * <ul>
 * <li> subscribe
 * <li> unsubscribe
 * <li> get
 * <li> call
 * <li> heartbeat
 * </ul>
 */
public interface SessionHandler 
{
	/**
	 * Must return the sessionID passed to createSessionHandler.
	 */
	public int getSessionID();
	/**
	 * A alive call will be received in regular time intervals.
	 * @return true of the session handler was alive; false if a session problem will be experienced.
	 */
	public boolean onAlive();
	/**
	 * The returned CallWorker carries out the call.
	 */
	public CallWorker onCall(CallCommandSrv command);
	public void onSubscribe(SubscribeCommandSrv command);
	/**
	 * The topic and property names are global names.
	 */
	public void onUnsubscribe(String globalTopicName);
	public void onGet(String globalPropertyName);
	/**
	 * Please to free in this method all elements that are needed for the session. 
	 * This method will be called by close, error and timeout of an session.
	 */
	public void onClose();
}
