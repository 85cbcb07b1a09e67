/*
 * Holds the one process-wide Coordinator in a static field and routes server lifecycle calls to
 * it. An init method must run first: it builds the Coordinator from a connection factory and a
 * JDBC template, and a second init throws IllegalStateException. start, pause and resume check the
 * event manager enable flag, while stop and shutdown act only once a Coordinator exists.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.EventManagerConfig;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Manages the instance of the {@link Coordinator} class within a AlraNo
 * server environment.
 */
public class AlranoAdapter
{
    private static final Logger logCat = Logger.getLogger(AlranoAdapter.class);

    private static Coordinator scheduler;

    /**
     * Fetched once in the static initializer, so every enable check below reads this same config
     * object.
     */
    private static EventManagerConfig config =
        TWConfiguration.getInstance().getEventManager();

    private AlranoAdapter()
    {
    }

    /**
     * @return Returns the scheduler.
     */
    public static Coordinator getScheduler()
    {
        return scheduler;
    }

    /**
     * Convenience init method.
     * Installs Scheduler and ConnectionFactory.
     */
    public static void init()
    {
        try
        {
            // Uses a Spring-backed connection factory and the JDBC template held in the Registry;
            // any exception, including the IllegalStateException from a repeat call, is only
            // logged, so the scheduler may still be unset afterwards.
            init(new SpringConnectionFactory(),
                    Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
        }
        catch (Exception e)
        {
            logCat.error("Exception in init", e);
        }
    }

    public static synchronized void init(ConnectionFactory cf, SimpleJdbcTemplate jdbc)
    {
        if (scheduler != null)
        {
            throw new IllegalStateException("Scheduler has already been initialized.");
        }

        // create the scheduler instance
        scheduler = new Coordinator(cf, jdbc);
    }

    /**
     * Needs init to have run first. With the event manager disabled, the Coordinator is told to
     * disable instead of starting, and a warning is logged.
     */
    public static synchronized void start() throws AlraNoException
    {
        // start the scheduler if event manager is enabled
        if (config.isEnable())
        {
            scheduler.start();
        }
        else
        {
            scheduler.disable();

            logCat.warn("Can't start scheduler: scheduler is disabled.");
        }
    }

    public static synchronized void stop() throws AlraNoException
    {
        // Unlike start, stop and shutdown do nothing when init never ran.
        if (scheduler != null)
        {
            scheduler.stop();
        }
    }

    public static synchronized void pause() throws AlraNoException
    {
        // pause the scheduler if it's enabled
        if (config.isEnable())
        {
            scheduler.pause();
        }
    }

    public static synchronized void resume() throws AlraNoException
    {
        // resume the scheduler if it's enabled
        if (config.isEnable())
        {
            scheduler.resume();
        }
    }

    public static synchronized void shutdown() throws AlraNoException
    {
        if (scheduler != null)
        {
            scheduler.shutdown();
        }
    }
}
