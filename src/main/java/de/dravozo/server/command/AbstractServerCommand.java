package de.dravozo.server.command;

import de.dravozo.command.Command;

/**
 * This is the base class for all commands handled by the server processor.
 *
 */
public abstract class AbstractServerCommand extends Command {

	/**
	 * Fixed at construction, so a command can never be moved to another session.
	 */
	private final int sessionID;

	/**
	 * 
	 * ctor.
	 * 
	 * @param sessionID
	 *            The id of the session this command belongs to.
	 */
	public AbstractServerCommand(int sessionID) {
		super();

		this.sessionID = sessionID;
	}

	/**
	 * Final implementation of setMsg.
	 */
	@Override
	public final void setMsg(String responseMsg) {
		// Declared final so subclasses cannot change how the response message is stored.
		super.setMsg(responseMsg);
	}


	/**
	 * Final implementation of setStatus.
	 */
	@Override
	public final void setStatus(int responseStatus) {
		super.setStatus(responseStatus);
	}

	/**
	 * @return The session id this command belongs to.
	 */
	public final int getSessionID() {
		return sessionID;
	}

}
