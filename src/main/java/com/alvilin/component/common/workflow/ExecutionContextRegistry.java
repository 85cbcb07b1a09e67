/*
 * Keeps the current execution context for each thread: a ThreadLocal lazily creates one private
 * registry object per thread, and the static set, clear and get methods reach it through
 * getInstance. When the alrano.monitoring.thread system property reads "true" at the time of a
 * call, set and clear also update a shared map keyed by the calling Thread, which
 * getCurrentExecutionContexts exposes.
 */
package com.alvilin.component.common.workflow;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Holds one execution context per thread. When the "alrano.monitoring.thread" system property
 * is "true", it also mirrors them in a shared map keyed by Thread.
 */
public class ExecutionContextRegistry {

    private static final Category logCat = Logger.getLogger(ExecutionContextRegistry.class);
    /**
     * This map is written only while monitoring is on. It is written from many threads, so writes
     * are synchronized on the map itself.
     */
    private static final HashMap currentExecutionContexts = new HashMap();
    /**
     * Returns the live shared map itself, not a copy. The property is read again on each call, and
     * a missing value or any value other than "true" throws a RuntimeException.
     */
    public static HashMap getCurrentExecutionContexts() {
        if (System.getProperty("alrano.monitoring.thread") != null &&
                System.getProperty("alrano.monitoring.thread").equals("true")) {
            return currentExecutionContexts;
        } else {
            throw new RuntimeException("In order to see this, start the server with \"-Dteamworks.monitoring.thread=true\"");
        }
    }

    /**
     * initialValue runs on a thread's first get, so getExecutionContext on a thread that never set
     * a context returns null instead of failing.
     */
    private static ThreadLocal instances = new ThreadLocal() {
        protected  Object initialValue() {
            return new ExecutionContextRegistry();
        }
    };

    private static ExecutionContextRegistry getInstance() {
        return (ExecutionContextRegistry) instances.get();
    }

    public static void setExecutionContext(ExecutionContext ec) {
        if(logCat.isDebugEnabled()) {
            logCat.debug("setExecutionContext()");
        }
        if (System.getProperty("alrano.monitoring.thread") != null &&
                System.getProperty("alrano.monitoring.thread").equals("true")) {
            synchronized (currentExecutionContexts) {
                currentExecutionContexts.put(Thread.currentThread(), ec);
            }
        }
        // The thread-local slot is set whether monitoring is on or off, so lookups on this thread
        // never depend on the property.
        getInstance().set(ec);
    }

    public static void clearExecutionContext() {
        if(logCat.isDebugEnabled()) {
            logCat.debug("clearExecutionContext()");
        }
        if (System.getProperty("alrano.monitoring.thread") != null &&
                System.getProperty("alrano.monitoring.thread").equals("true")) {
            synchronized (currentExecutionContexts) {
                currentExecutionContexts.remove(Thread.currentThread());
            }
        }
        // Clearing sets the slot to null but leaves the registry object bound to the thread.
        getInstance().clear();
    }

    public static ExecutionContext getExecutionContext() {
        if(logCat.isDebugEnabled()) {
            logCat.debug("getExecutionContext()");
        }
        return getInstance().get();
    }

    private ExecutionContext ec = null;

    private ExecutionContextRegistry() {
    }

    private void set(ExecutionContext ec) {
        this.ec = ec;
    }

    private void clear() {
        ec = null;
    }

    private ExecutionContext get() {
        return ec;
    }
}
