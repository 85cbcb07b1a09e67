/*
 * Joins an array into one delimited string and splits a delimited string back into an array;
 * Queries uses both to build a procedure's argument list.
 */
package com.alvilin.server.eai.util;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * General utility for strings.  Used by Queries class.
 */
public class Strings {
	
	public static final String COMMA = ",";

	public static String formatIntoDelimitedString(Object[] strings, String delimiter) {
		if (strings == null) return null;
		
		StringBuffer delimited = new StringBuffer();

		for (int i = 0; i < strings.length; i++) {
			delimited.append(strings[i].toString());
			if (i != strings.length - 1) {
				delimited.append(delimiter);			
			}
		}
		return delimited.toString();
	}

	
	public static String[] parseDelimited(String delimitedStrings, String delimiter) {
		if (delimitedStrings == null) return null;
		String[] strings = null;
						
		// Input without the delimiter is returned whole as a one-element array; otherwise
		// StringTokenizer splits it and drops empty tokens, so "a,,b" gives ["a","b"].
		if (delimitedStrings.indexOf(delimiter) == -1) {
			strings = new String[1];
			strings[0] = delimitedStrings;
		}else {
			StringTokenizer tokenizer = new StringTokenizer(delimitedStrings, delimiter, false);
			strings = new String[tokenizer.countTokens()];
			int index = 0;
			for (Enumeration e = tokenizer; e.hasMoreElements();) {
				strings[index] = (String)e.nextElement();
				index++;
			}
		}
		
		return strings;
	}
	
}
