/*
 * Determines once, when the class loads, which of five environments the process runs in. The value
 * comes from a system property, defaults to server, and is checked against the allowed names. The
 * is* predicates all test that single shared name. A separate per-thread flag records whether the
 * current thread is inside core code.
 */
package com.alvilin.core;

public class TWEnvironment {

    public static final String AUTHORING_ENVIRONMENT            = "AUTHORING_ENVIRONMENT";
    public static final String ENVIRONMENT_EVENT_MANAGER        = "ENVIRONMENT_EVENT_MANAGER";
    public static final String ENVIRONMENT_SERVER               = "ENVIRONMENT_SERVER";
    public static final String ENVIRONMENT_PERFORMANCE_SERVER   = "ENVIRONMENT_PERFORMANCE_SERVER";

    public static final String ENVIRONMENT_PERFORMANCE_SERVER_CLIENT = "ENVIRONMENT_PERFORMANCE_SERVER_CLIENT";
    
    private static final String ENV_NAME_PROPERTY = "com.alvilin.core.TWEnvironment.environmentName";
    private static String envName;
    
    static {
        // This runs in the static initializer, so the property has to be set before the class is
        // first used. An unknown name throws a RuntimeException there, which reaches callers as an
        // ExceptionInInitializerError.
        envName = System.getProperty(ENV_NAME_PROPERTY);
        
        if(envName == null) {
            envName = ENVIRONMENT_SERVER;
        }
        if (!envName.equals(AUTHORING_ENVIRONMENT) && !envName.equals(ENVIRONMENT_EVENT_MANAGER)
                && !envName.equals(ENVIRONMENT_SERVER) && !envName.equals(ENVIRONMENT_PERFORMANCE_SERVER) 
                && !envName.equals(ENVIRONMENT_PERFORMANCE_SERVER_CLIENT) ) {
            throw new RuntimeException("Unknown environment name: " + envName);
        }
    }
    
    private TWEnvironment() {}


    public static boolean isAuthoringEnvironment() {
        return envName.equals(AUTHORING_ENVIRONMENT);
    }    
        
    public static boolean isEventManager() {
        return envName.equals(ENVIRONMENT_EVENT_MANAGER);
    }
    
    public static boolean isServer() {
        return envName.equals(ENVIRONMENT_SERVER);
    }
    
    public static boolean isPerformanceServer() {
        return envName.equals(ENVIRONMENT_PERFORMANCE_SERVER);
    }
    
    public static boolean isPerformanceServerClient() {
        return envName.equals(ENVIRONMENT_PERFORMANCE_SERVER_CLIENT) ;
    }
    
    /**
     * Returns true for authoring, event manager and performance server client. It returns false
     * for server and performance server.
     */
    public static boolean isClient() {
        return isAuthoringEnvironment() || isEventManager() || isPerformanceServerClient();
    }

    public static String getEnvironmentName() {
        return envName;
    }

    /**
     * Assigns the name without the checks done at class load. After a null argument, every is*
     * method throws NullPointerException, because each one calls envName.equals.
     */
    public static void setEnvironmentName(String envName) {
        TWEnvironment.envName = envName;
    }

    /**
     * Each thread gets its own value, which starts as false, so setInsideCore on one thread has no
     * effect on what isInsideCore returns on another.
     */
    private static ThreadLocal<Boolean> insideCore =
            new ThreadLocal<Boolean>() {
                @Override
                protected Boolean initialValue() {
                    return false;
                }
            };

    public static final void setInsideCore(boolean value) {
        insideCore.set(value);
    }

    public static final boolean isInsideCore() {
        return insideCore.get();
    }

}
