/*
 * Integer status codes from 0 to 12, with 0 meaning success. DravozoException implements this
 * interface so it can use the names without a prefix.
 */
package de.dravozo;

// -----------------------------------------------------------------------------
public interface DravozoConstants {
// -----------------------------------------------------------------------------
	// Status codes
	public static final int STATUS_OK = 0;
	/**
	 * DravozoException.getMessage() names codes 1 to 12. STATUS_OK (0) has no name there and prints
	 * as "unknown status code".
	 */
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_NOTIMPLEMENTED = 2;
	public static final int STATUS_SUBSCRIPTIONLIMIT = 3;
	public static final int STATUS_NOMATCHINGURL = 4;
	public static final int STATUS_PROTOCOLNOTSUPPORTED = 5;
	public static final int STATUS_AUTHENTICATIONFAILED = 6;
	public static final int STATUS_TIMEOUT = 7;
	public static final int STATUS_SYNTAXERROR = 8;
	public static final int STATUS_INTERNALERROR = 9;
	public static final int STATUS_ACCESSVIOLATION = 10;
	public static final int STATUS_INVALIDPARAMATER = 11;
	/**
	 * This is the highest code. A new code needs its own case in
	 * DravozoException.getErrorCodeAsString, or its message reads "unknown status code".
	 */
	public static final int STATUS_PROCESSING = 12;

} // DravozoConstants
