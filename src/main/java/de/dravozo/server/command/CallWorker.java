package de.dravozo.server.command;

import de.dravozo.DravozoConstants;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.logging.Logger;

/**
 * This class is used by the server to create a new thread which does the real work of the initiated command. 
 * If the command has sent from client side it has to be configured through the method provided by the callback handler and
 * the ServerAccess object has to be informed, when the work thread is finished. 
 * If the command has been sent by the server it called callback handler gets the data already configured and the 
 * execute command is called.
 * 
 *
 */
public abstract class CallWorker implements Runnable {

	/** 
	 * This worker has not been started yet.
	 */
	public final static int PENDING = 0;
	/** 
	 * This worker is currently running.
	 */
	public final static int RUNNING = 1;
	/** 
	 * This worker will be terminated as soon as possible
	 */
	public final static int TERMINATING = 2;
	/** 
	 * This worker has finished his work
	 */
	public final static int COMPLETED = 4;
	/** 
	 * This worker can be disposed
	 */
	public final static int DISPOSABLE = 5;

	private final CallCommandSrv callCommand;
	private ServerAccess serverAccess;
	private long lastProcessingTime;
	/**
	 * Holds PENDING, RUNNING, TERMINATING, COMPLETED or DISPOSABLE. There is no value 3.
	 */
	private volatile int state;

	private final static Logger log = Logger.getLogger(CallWorker.class);


	/**
	 * Constructs a new instance of this class.
	 * 
	 * @param callCommand
	 *            The command this worker will execute.
	 */
	public CallWorker(CallCommandSrv callCommand) {
		this.callCommand = callCommand;
		this.serverAccess = null;
		// A new worker starts as PENDING and its idle time is counted from the moment it is
		// constructed.
		this.state = PENDING;
		updateLastProcessingTime();

		// The command may be null here, so the debug log is skipped. The other methods dereference
		// it without a check.
		if (callCommand != null) {
			log.debug("Created call worker for command: "
					+ callCommand.getUrl()
					+ ", session: "
					+ callCommand.getSessionID()
					);
		}
	}

	/**
	 * Cancels the execution of the command attached to this worker.
	 */
	public final synchronized void cancel() {
		// Only a running worker is cancelled. It gets STATUS_ERROR and a message, and its state moves
		// to TERMINATING; the lock keeps a concurrent publishComplete from completing in between.
		if (getState() == RUNNING) {
			getCallCommand().setStatus(DravozoConstants.STATUS_ERROR);
			getCallCommand().setMsg("Command was canceled by the server");

			setState(TERMINATING);
		}
	}

	/**
	 * @return The current state of the worker.
	 */
	public final int getState() {
		return state;
	}
	
	/**
	 * Changes the state of this worker.
	 * @param newState
	 * 			The new state of this worker.
	 */
	protected final synchronized void setState(int newState) {
		// DISPOSABLE is terminal. Once a worker is disposed, later calls such as publishComplete
		// cannot revive it.
		if (state != DISPOSABLE) {
			state=newState;
		}
	}

	/**
	 * Disposes this worker and sets him in the disposable state. 
	 * After this method call this worker can be removed from the workerQueue.
	 */
	public final void dispose() {
		setState(DISPOSABLE);
	}

	/**
	 * Sets the callback, which will be notified after the worker has finished.
	 * 
	 * @param serverAccess
	 *            The callback, which will be notified after the worker has
	 *            finished.
	 */
	public final void setCompletionListener(ServerAccess serverAccess) {
		this.serverAccess = serverAccess;
	}

	/**
	 * This method is called by any implementation of the call worker after the
	 * thread has finished its task.
	 */
	protected final void publishComplete() {
		log.debug("Completed call worker for command: "
				+ callCommand.getUrl()
				+ ", session: "
				+ callCommand.getSessionID()
				);

		// The state moves to COMPLETED before the listener runs, so onCallComplete sees the
		// finished state. A disposed worker stays DISPOSABLE.
		setState(COMPLETED);
		if (serverAccess != null) {
			serverAccess.onCallComplete(this);
		}
	}

	/**
	 * Starts the worker thread.
	 */
	public final void execute() {
		// The state is set to RUNNING before the thread starts, so run() and cancel() see RUNNING
		// from the first instruction on.
		setState(RUNNING);

		Thread workerThread = new Thread(this, getClass().getName()
				+ ": Worker thread for id: " + callCommand.getSessionID());

		workerThread.start();

		log.debug("Started call worker for command: "
				+ callCommand.getUrl()
				+ ", session: "
				+ callCommand.getSessionID()
				);
	}

	/**
	 * getter method.
	 * 
	 * @return The command this worker implements.
	 */
	public final CallCommandSrv getCallCommand() {
		return callCommand;
	}

	/**
	 * Returns the time of the last exchange of processing data in milliseconds.
	 * 
	 * @return The lastProcessingTime.
	 */
	public final long getLastProcessingTime() {
		return lastProcessingTime;
	}

	/**
	 * Updates the last processing time which should be the current system clock
	 * time.
	 */
	public final void updateLastProcessingTime() {
		// Wall-clock milliseconds. Compare it with System.currentTimeMillis() to get the idle
		// time.
		this.lastProcessingTime = System.currentTimeMillis();

	}
}
