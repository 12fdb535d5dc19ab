/*
 * Implements matching with java.util.regex, compiling each expression once and reusing the cached
 * Pattern afterwards.
 */
package de.dravozo.server.utils.impl;

import de.dravozo.server.utils.RegEx;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class RegExJSE14 implements RegEx {
	Hashtable patternCache = new Hashtable();
	
	public boolean match(String expr, String test) {
		Pattern p = (Pattern) patternCache.get(expr);
		
		if (p == null) {
			p = Pattern.compile(expr);
			patternCache.put(expr, p);
		}
		// matches() needs the whole test string to fit the pattern, not just a part of it.
		return p.matcher(test).matches();
	}
}
