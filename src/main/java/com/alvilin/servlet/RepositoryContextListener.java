/*
 * Initializes logging through LoggingInitializer when the web application starts; context shutdown
 * does nothing.
 */
package com.alvilin.servlet;

import com.alvilin.utility.log4j.LoggingInitializer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Initializes logging on application startup.
 */
public class RepositoryContextListener implements ServletContextListener {
	
	public RepositoryContextListener(){
		
	}

	public void contextInitialized(ServletContextEvent e) {
		LoggingInitializer.initLogging();
	}

	public void contextDestroyed(ServletContextEvent e) {
	}
}
