/*
 * Declares a check of whether a test string matches a regular expression.
 */
package de.dravozo.server.utils;

public interface RegEx {
	public boolean match(String expr, String test);
}
