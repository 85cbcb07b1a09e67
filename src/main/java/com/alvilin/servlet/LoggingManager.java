/*
 * Uses a class-wide flag, read first without a lock and then again while holding the class lock,
 * so that initLogging sets it only once however many callers race.
 */
package com.alvilin.servlet;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LoggingManager {
	public static String fileVersion = "#%#Id#%#";

	private static Category logCat = Logger.getLogger(LoggingManager.class.getName());

	public static final String LOGGING_CONFIG_FILE = "com.alvilin.LOGGING_CONFIG_FILE";

	private static boolean loggingInitialized = false;

	public static void initLogging(ServletContext context) {
		if (loggingInitialized)
			return;
		synchronized (LoggingManager.class) {
			if (loggingInitialized)
				return;
			loggingInitialized = true;
		}
	}
}
