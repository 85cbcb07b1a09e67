/*
 * Builds a lookup from raw database error text to a friendlier user message, then translates
 * messages against it. The static block reads the bundle once, when the class loads, and pairs
 * each key ending in ".message" with the sibling key ending in ".userMessage". getUserMessage
 * returns the paired text, or the input itself when nothing matches.
 */
package com.alvilin.core;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

public class DBMessages {
	
	private static final String RESOURCE_FILE = "DBMessages";
	private static final String DB_MESSAGE_EXTENSION = ".message";
	private static final String USER_MESSAGE_EXTENSION = ".userMessage";
	static HashMap messages = new HashMap();
	 
    static {
		ResourceBundle resources = ResourceBundle.getBundle(RESOURCE_FILE);
		if (resources == null) {
		    System.err.println("Cannot find " + RESOURCE_FILE + ".properties");
	    } else {
			for (Enumeration e = resources.getKeys(); e.hasMoreElements();) {
			    String key = (String)e.nextElement();
			    if (key.endsWith(DB_MESSAGE_EXTENSION)) {
			    	// Swaps the suffix to find the partner key, e.g. "dup.message" gives
			    	// "dup.userMessage". ResourceBundle.getString throws if that partner key is
			    	// absent, which would fail class loading.
			    	String userMessageKey = key.substring(0, key.length() - DB_MESSAGE_EXTENSION.length()) + USER_MESSAGE_EXTENSION;
			    	String message = resources.getString(key).trim();
			    	String userMessage = resources.getString(userMessageKey).trim();
				    // The map is keyed by the trimmed message text. If two entries share the same
				    // text, the one enumerated later overwrites the earlier.
				    messages.put(message, userMessage);
			    }
			}
	    }
    }
	
	/**
	 * Returns the userMessage for the given dbMessage.
	 * If none exists, returns the given message.
	 * 
	 * @param dbMessage
	 * @return the userMessage
	 */
	public static String getUserMessage(String dbMessage) {
	    System.out.println("getUserMessage, dbMessage = '" + dbMessage + "'");
	    if (dbMessage == null) {
			return null;
		}
		// Trimming here matches the trimming done at load time, so surrounding whitespace in the
		// input still finds its entry.
		String userMessage = (String) messages.get(dbMessage.trim());
		if (userMessage != null) {
			return userMessage;
		}
		// Returns the original, untrimmed input when no mapping exists.
		return dbMessage;
	}
	
	public static void main(String[] args) {
	    System.out.println("UserMessage=" + getUserMessage("User Message"));
		System.out.println("UserMessage=" + getUserMessage("ORA-00001: unique constraint (TDTW3.UQ_PROCESS_NAME) violated"));
		System.out.println("UserMessage=" + getUserMessage("ORA-00001: unique constraint (TDTW3.UQ_VAR_TYPE_NAME) violated"));
	}

}
