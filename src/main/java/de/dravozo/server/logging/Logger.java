package de.dravozo.server.logging;

/**
 * Minimal logger of the server. Levels, most severe first: error, warn, info, debug, trace. One
 * global level (default info) passes itself and every more severe level; passed records are
 * printed to System.err and handed to the registered handler, if any.
 */
public class Logger
{
	/**
	 * Receives every record that passes the global level.
	 */
	public interface Handler
	{
		/**
		 * @param level the level name ("error", "warn", "info", "debug" or "trace")
		 * @param source the class name of the logger
		 * @param message the message
		 */
		public void publish(String level, String source, String message);
	}

	// ----------------------------------------------------------------------

	private static final int LEVEL_ERROR	= 0;
	private static final int LEVEL_WARN		= 1;
	private static final int LEVEL_INFO		= 2;
	private static final int LEVEL_DEBUG	= 3;
	private static final int LEVEL_TRACE	= 4;

	/** Level names, indexed by level. */
	private static final String[] LEVEL_NAMES = { "error", "warn", "info", "debug", "trace" };

	/**
	 * volatile because setLevel and setHandler may run on any thread while log reads the fields
	 * without a lock.
	 */
	private static volatile int level = LEVEL_INFO;
	private static volatile Handler handler = null;

	private final String source;

	private Logger(String source)
	{
		this.source = source;
	}

	/**
	 * @return a logger whose records carry the name of the given class as source
	 */
	public static Logger getLogger(Class c)
	{
		return new Logger(c.getName());
	}

	/**
	 * Sets the global level.
	 * @param levelName "error", "warn", "info", "debug" or "trace"
	 * @throws IllegalArgumentException for any other name
	 */
	public static void setLevel(String levelName) throws IllegalArgumentException
	{
		// Matching is case-sensitive, so "INFO" throws. A null name matches nothing and throws as
		// well.
		for (int i = 0; i < LEVEL_NAMES.length; i++)
		{
			if (LEVEL_NAMES[i].equals(levelName))
			{
				level = i;
				return;
			}
		}
		throw new IllegalArgumentException("Unknown logging level: " + levelName);
	}

	/**
	 * Registers the handler that receives the passed records; replaces the one before (null removes it).
	 */
	public static void setHandler(Handler newHandler)
	{
		handler = newHandler;
	}

	// ----------------------------------------------------------------------

	public void trace(String message) { log(LEVEL_TRACE, message); }

	public void debug(String message) { log(LEVEL_DEBUG, message); }

	public void info(String message) { log(LEVEL_INFO, message); }

	public void warn(String message) { log(LEVEL_WARN, message); }

	public void error(String message) { log(LEVEL_ERROR, message); }

	private void log(int recordLevel, String message)
	{
		// A lower number means more severe. At level info (2), error 0, warn 1 and info 2 pass,
		// while debug 3 and trace 4 are dropped.
		if (recordLevel > level)
			return;
		// Printed whether or not a handler is registered.
		System.err.println("[" + LEVEL_NAMES[recordLevel] + "] " + source + ": " + message);
		// Read once into a local, so a setHandler(null) from another thread between the test and
		// the call cannot cause a NullPointerException.
		Handler h = handler;
		if (h != null)
			h.publish(LEVEL_NAMES[recordLevel], source, message);
	}
}
