/*
 * Routes log calls to log4j, naming each logger after the class of the calling object. getInstance
 * caches one Category per class name in a static map, and every level method goes through it.
 */
package com.alvilin.server.eai;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class Log {

	private static HashMap loggers;
	static {
		loggers = new HashMap();
	}

	private Log() { }

	/**
	 * Synchronized because the shared HashMap is not thread-safe. The first call for a name
	 * creates the logger, and later calls reuse it.
	 */
	private static synchronized Category getInstance(String loggerName) {
		Category logger = (Category)loggers.get(loggerName);
		if (logger != null)
			return logger;
		logger = Logger.getLogger(loggerName );
		loggers.put(loggerName, logger);
		return logger;
	}

	private static String getName(Object callingObject ) {
		// A null callingObject throws NullPointerException here.
		return callingObject.getClass().getName();
	}

	public static void debug(Object callingObject, String message) {
		Category logger = getInstance( getName(callingObject) );
		logger.debug(message);
	}
	public static void info(Object callingObject, String message) {
		Category logger = getInstance( getName (callingObject) );
		logger.info (message);
	}
	public static void warn(Object callingObject, String message) {
		warn(callingObject, message, null);
	}
	public static void warn(Object callingObject, String message, Throwable error) {
		Category logger = getInstance( getName(callingObject) );
		// A null error selects the message-only overload, which the two-argument warn and error
		// always do.
		if (error != null)
			logger.warn (message, error);
		else
			logger.warn (message);
	}
	public static void error(Object callingObject, String message) {
		error(callingObject, message, null);
	}
	public static void error(Object callingObject, String message, Throwable error) {
		Category logger = getInstance( getName(callingObject) );
		if (error != null)
			logger.error(message, error);
		else
			logger.error (message);
	}
}
