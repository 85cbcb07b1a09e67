package com.alvilin.utility.log4j;

import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Sets up log4j once per class loader: from config/log4j.xml or config/log4j.properties on the
 * classpath, else log4j's own default (log4j.properties/log4j.xml), else console logging.
 */
public class LoggingInitializer
{
    private static boolean initialized;

    public static synchronized void initLogging()
    {
        if (initialized)
            return;
        // Set before configuring, so a configuration that fails is not tried again on later calls.
        initialized = true;
        ClassLoader cl = LoggingInitializer.class.getClassLoader();
        URL xml = cl.getResource("config/log4j.xml");
        URL props = cl.getResource("config/log4j.properties");
        // The XML file wins when both exist. Console logging is added only when log4j has no root
        // appender of its own.
        if (xml != null)
            DOMConfigurator.configure(xml);
        else if (props != null)
            PropertyConfigurator.configure(props);
        else if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements())
            BasicConfigurator.configure();
    }
}
