package de.dravozo.server.management;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.server.ServerAccess;
import de.dravozo.server.logging.Logger;

import java.util.Date;

/**
 * Publishes every log record that passes the logging level as a "LogEvent" object (Time, Message,
 * Source, Level) of the remote management server. It registers itself with the Logger and replaces
 * the handler registered before.
 */
public class LogHandler implements Logger.Handler
{
	/**
	 * This is the url ("LogEvent") of the published object.
	 */
	public static final String OBJECT_URL = "LogEvent";

	private final ServerAccess access;

	/**
	 * @param access the remote management server the events are published on
	 */
	public LogHandler(ServerAccess access)
	{
		this.access = access;
		// The handler is global: the most recently constructed LogHandler receives all records.
		Logger.setHandler(this);
	}

	/**
	 * Sets the level of the Logger, i.e. of the printed and the published records.
	 * @param level "error", "warn", "info", "debug" or "trace"
	 * @throws IllegalArgumentException for any other value
	 */
	public void setLoggingLevel(String level) throws IllegalArgumentException
	{
		// The level is global. It affects every Logger, not only the records this handler
		// publishes.
		Logger.setLevel(level);
	}

	/* (non-Javadoc)
	 * @see de.dravozo.server.logging.Logger.Handler#publish(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void publish(String level, String source, String message)
	{
		try
		{
			DataObject logEvent = new DataObject(OBJECT_URL);
			// The time is taken when the record is published here.
			logEvent.addElement(new DataElement("Time", new Date(), DravozoElementFactory.TYPE_TIME));
			logEvent.addElement(new DataElement("Message", message, DravozoElementFactory.TYPE_STRING));
			logEvent.addElement(new DataElement("Source", source, DravozoElementFactory.TYPE_STRING));
			logEvent.addElement(new DataElement("Level", level, DravozoElementFactory.TYPE_ENUMERATION));
			access.updateDataObject(logEvent);
		}
		catch (Exception e)
		{
			// The server is not started (or already stopped): the record is dropped. Never log
			// here, that would come back to this method.
		}
	}
}
