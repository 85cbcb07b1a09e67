/*
 * Initializes logging when the web application starts; shutdown does nothing.
 */
package com.alvilin.processadmin.server;

import com.alvilin.utility.log4j.LoggingInitializer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class RepositoryContextListener implements ServletContextListener
{

  public void contextInitialized(ServletContextEvent event)
  {
    // Called before any filter or servlet starts, so those can log.
    LoggingInitializer.initLogging();
  }

  public void contextDestroyed(ServletContextEvent event)
  {
  }

}
