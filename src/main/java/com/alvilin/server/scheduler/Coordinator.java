/*
 * Starts, stops, pauses and resumes the engine and task loader only through listeners on the
 * heartbeat, driven by its reconnect, disconnect, pause and resume events. Construction reads
 * configuration only. The heartbeat, engine and loader are built on the first start or disable by
 * a synchronized one-time initialization. The instance id passed in on reconnect is given to both
 * engine and loader, and both lose it on disconnect. stop, shutdown, pause and resume do nothing
 * before initialization.
 */
package com.alvilin.server.scheduler;

import com.alvilin.client.delegate.EventMgrDelegate;
import com.alvilin.client.delegate.EventMgrDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.EventManagerConfig;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.utility.db.ConnectionFactory;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The <code>Coordinator</code> class is the top of the scheduler
 * daemon tree.  It sets up the Heartbeat, the TaskLoader and the
 * Engine, and handles starting and stopping them and coordinating
 * their actions.
 */
public class Coordinator {

    private static final Logger logCat = Logger.getLogger(Coordinator.class);
    
    private ConnectionFactory connectionFactory;
    private SimpleJdbcTemplate jdbc;
    private String name;
    private SchedulerConfig params;
    /**
     * Stays null until the heartbeat first reports a reconnect.
     */
    private BigDecimal lastInstanceId = null;
    private boolean disabled = false;
    
    private boolean initialized = false;
    private boolean shutdown = false;
    private Heartbeat ticker;
    private TaskLoader loader;
    private Engine engine;
    
    /**
     * The scheduler name comes from configuration, then the local host name, then "unknown". The
     * disabled flag is the inverse of the event manager's enable setting.
     */
    public Coordinator(ConnectionFactory connectionFactory, SimpleJdbcTemplate jdbc) {
        this.connectionFactory = connectionFactory;
        this.jdbc = jdbc;
        EventManagerConfig emConfig = TWConfiguration.getInstance().getEventManager();
        disabled = !emConfig.isEnable();
        params = emConfig.getScheduler();
        name = params.getName();
        if (name == null) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                logCat.error("Exception getting local machine name: set the name in the event manager config file.", e);
                name = "unknown";
            }
        }
    }
    
    public BigDecimal getInstanceId() {
        return lastInstanceId;
    }

    public boolean isRunning() {
        return ticker.isRunning();
    }
    
    /**
     * Synchronized, so concurrent start and disable calls build the objects only once; a false
     * result from init would leave initialized false and allow a retry.
     */
    private synchronized boolean initializeIfNecessary() {
        if (!isInitialized()) {
            initialized = init();
        }
        return initialized;
    }
    
    private synchronized boolean isInitialized() {
        return initialized;
    }
    
    /**
     * A failure to refresh the blackout calendars is only logged, so the scheduler still comes up
     * without it.
     */
    private boolean init() {
        try {
            EventMgrDelegate emDelegate = EventMgrDelegateFactory.getInstance().newInstance();
            emDelegate.updateBlackoutCalendars();
        } catch (AlraNoException e) {
            logCat.error("Exception in init()", e);
        }

        ticker = new Heartbeat(connectionFactory,
                               name,
                               params.getHeartbeatPeriod(),
                               params.getHeartbeatExpiration());

        engine = new Engine(name,
                            connectionFactory,
                            jdbc,
                            params.getMinThreadPoolSize(),
                            params.getMaxThreadPoolSize());
        engine.setSyncQueueCapacity(params.getSyncQueueCapacity());
        // Queues -100, -101 and -102 each get their own capacity; -102 receives the blackout
        // transition tasks.
        engine.setQueueCapacity(-100,
                                params.getAsyncQueueCapacity());
        engine.setQueueCapacity(-101,
                                params.getBpdQueueCapacity());
        engine.setQueueCapacity(-102,
                                params.getSystemQueueCapacity());
        engine.setReExecuteLimit(params.getReExecuteLimit());
                                

        loader = new TaskLoader(params.getLoaderLongPeriod(),
                                params.getLoaderShortPeriod(),
                                params.getLoaderAdvanceWindow(),
                                ticker,
                                engine,
                                connectionFactory);
        
        // The loader needs the engine in its constructor, so the engine receives the loader
        // afterwards.
        engine.setTaskLoader(loader);
        
        ticker.addDisconnectListener(new Stopper());
        ticker.addReconnectListener(new Starter());
        ticker.addPauseListener(new Pauser());
        ticker.addResumeListener(new Resumer());
        
        // A paused heartbeat at startup lets the scheduler begin without running tasks until
        // resume is called.
        if (params.isStartPaused()) {
            ticker.pause();
        }
        
        return true;
    }
    
    /**
     * Initializes first so the heartbeat exists to write the disabled row; the flag also makes any
     * later start throw.
     */
    public void disable() throws AlraNoException {
        disabled = true;
        initializeIfNecessary();
        ticker.writeDisabledRow();
    }
    
    public void start() throws AlraNoException {
        if (shutdown) {
            throw new IllegalStateException("Can't start a Coordinator that's previously been shutdown.");
        }
        if (disabled) {
            throw new IllegalStateException("Can't start a disabled Coordinator.");
        }
        if (!initializeIfNecessary()) {
            throw new AlraNoException("Can't start Coordinator - exception in initialization.");
        }
        // Threads are started here for the heartbeat and the loader only; the engine is started
        // later by the Starter listener.
        Utils.startThread(ticker, name + " Heartbeat thread", false);
        Utils.startThread(loader, name + " TaskLoader thread", false);
        ticker.start();
    }
    
    /**
     * Stops only the heartbeat; the loader and engine stop only through the Stopper listener or
     * shutdown.
     */
    public void stop() {
        if (isInitialized()) {
            ticker.stop();
        }
    }

    /**
     * The heartbeat stops first, then the loader, the engine and finally the heartbeat itself is
     * shut down.
     */
    public void shutdown() {
        if (isInitialized()) {
            ticker.stop();
            loader.shutdown();
            engine.shutdown();
            ticker.shutdown();
        }
    }
    
    public void pause() {
        if (isInitialized()) {
            ticker.pause();
        }
    }
    
    public void resume() {
        if (isInitialized()) {
            ticker.resume();
        }
    }
    
    public void signalScheduleChange() {
        // Checking loader first avoids calling isRunning before initialization has created the
        // heartbeat.
        if (loader != null && isRunning()) {
            loader.signalScheduleChange();
        }
    }
    
    /**
     * Both components get the new instance id before either starts, and the engine starts before
     * the loader.
     */
    private class Starter implements Heartbeat.ReconnectListener {
        public void onReconnect(BigDecimal instanceId) {
            lastInstanceId = instanceId;
            engine.setInstanceId(instanceId);
            loader.setInstanceId(instanceId);
            engine.start();
            loader.start();
        }
    }
    
    /**
     * The loader stops before the engine, and both instance ids are cleared only after both have
     * stopped.
     */
    private class Stopper implements Heartbeat.DisconnectListener {
        public void onDisconnect() {
            loader.stop(true);
            engine.stop(true);
            loader.setInstanceId(null);
            engine.setInstanceId(null);
        }
    }

    private class Pauser implements Heartbeat.PauseListener {
        public void onPause() {
            loader.pause();
            engine.pause();
        }
    }
    
    /**
     * The reverse of the pause order: the engine resumes before the loader.
     */
    private class Resumer implements Heartbeat.ResumeListener {
        public void onResume() {
            engine.resume();
            loader.resume();
        }
    }
    
}
