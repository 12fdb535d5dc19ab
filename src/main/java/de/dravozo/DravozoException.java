package de.dravozo;

// -----------------------------------------------------------------------------
public class DravozoException extends Exception implements DravozoConstants {
// -----------------------------------------------------------------------------
	private static final long serialVersionUID = 7629324607473271191L;
	/**
	 * Final, and set by every constructor.
	 */
	private final int errorCode;
		
	
	/**
	 * Constructs an exception with the generic error code. Use getErrorCode() to
	 * determine the cause of the exception.
	 * 
	 */
	// -----------------------------------------------------------------------------
	public DravozoException() {
	// -----------------------------------------------------------------------------
		super("Use getErrorCode() to determ the root cause of the exception");
		// The no-argument form uses the generic code with a fixed hint as its detail message.
		errorCode = STATUS_ERROR;
	}

	
	/**
	 * Constructs an exception with the specified error code.
	 * 
	 * @param errorCode the error code.
	 */
	// -----------------------------------------------------------------------------
	public DravozoException(final int errorCode) {
	// -----------------------------------------------------------------------------
		this.errorCode = errorCode;
	}
	

	/**
	 * Constructs an exception with the specified error code and detail message.
	 * 
	 * @param errorCode the error code.
	 * @param msg the detail message.
	 */
	// -----------------------------------------------------------------------------
	public DravozoException(final int errorCode, final String msg) {
	// -----------------------------------------------------------------------------
		super(msg);
		// The code-only constructor passes no message, so getMessage() shows the code name alone.
		this.errorCode = errorCode;
	}

	
	/**
	 * Returns the code that caused this exception.
	 * 
	 * @return the error number (The reason for the exception)
	 */
	// -----------------------------------------------------------------------------
	public int getErrorCode() {
	// -----------------------------------------------------------------------------
		return errorCode;
	}
	
	
	// -----------------------------------------------------------------------------
	private String getErrorCodeAsString(final int errorCode) {
	// -----------------------------------------------------------------------------
		switch (errorCode) {
			// Any code not listed, including STATUS_OK, falls through to "unknown status code".
			case STATUS_ERROR:
				return "error";
				
			case STATUS_NOTIMPLEMENTED:
				return "notImplemented";
				
			case STATUS_SUBSCRIPTIONLIMIT:
				return "subscriptionLimitReached";
				
			case STATUS_NOMATCHINGURL:
				return "noMatchingUrl";
				
			case STATUS_PROTOCOLNOTSUPPORTED:
				// Some names differ from the constant names: PROTOCOLNOTSUPPORTED prints
				// "versionNotSupported", and SUBSCRIPTIONLIMIT prints "subscriptionLimitReached".
				return "versionNotSupported";
				
			case STATUS_AUTHENTICATIONFAILED:
				return "authenticationFailed";
				
			case STATUS_TIMEOUT:
				return "timeout";
				
			case STATUS_SYNTAXERROR:
				return "syntaxError";
						
			case STATUS_INTERNALERROR:
				return "internalError";
				
			case STATUS_ACCESSVIOLATION:
				return "accessViolation";
				
			case STATUS_INVALIDPARAMATER:
				return "invalidParameter";
				
			case STATUS_PROCESSING:
				return "processing";
				
			default:
				return "unknown status code";
		}
	}
	
		
	// -----------------------------------------------------------------------------
	public String getMessage() {
	// -----------------------------------------------------------------------------
		String returnMessage = "Dravozo error code: " + this.getErrorCodeAsString(errorCode);
		// An empty message counts as none. (7, "x") gives "Dravozo error code: timeout. Debug info:
		// x", and (7) alone gives "Dravozo error code: timeout".
		if (super.getMessage() != null && super.getMessage().length() > 0) {
			returnMessage += ". Debug info: "+ super.getMessage();
		}
		return returnMessage;
	}

} // DravozoException
