/*
 * Chooses and instantiates the user registry module once, in the constructor. The configured
 * manager class takes priority. Without one, the class is picked by the application server
 * platform property: a JBoss manager for JBoss and the default manager for WebSphere. Any other
 * platform is an error.
 */
package com.alvilin.userorg;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.AccessControllerManagerConfig;
import com.alvilin.utility.ApplicationServerPlatform;

public final class AppServerUserRegistryFactory extends UserRegistryFactory {
    private AppServerUserRegistryInterface userRegistryModule = null;
    private String klass = null;

    private static final String DEFAULT_JBOSS_ACCESS_CONTROLLER_MANAGER =
            "com.alvilin.userorg.JBossAccessControllerManager";
    private static final String DEFAULT_WEBSPHERE_ACCESS_CONTROLLER_MANAGER =
            "com.alvilin.userorg.DefaultAccessControllerManager";

    private AppServerUserRegistryFactory() {
        try {
            if (klass == null) {
                klass = TWConfiguration.getInstance().getCommon().getSecurity().getAccessControllerManager()
                        .getManagerClass();
            }
            // Reached only when the configuration names no manager class; the platform decides the
            // default.
            if (klass == null) {
                // No class configured. Use default
                if (ApplicationServerPlatform.JBOSS405.getName().
                        equals(ApplicationServerPlatform.valueOfFromProperty().getName())) {
                    klass = DEFAULT_JBOSS_ACCESS_CONTROLLER_MANAGER;
                } else if (ApplicationServerPlatform.WEBSPHERE61.getName().
                        equals(ApplicationServerPlatform.valueOfFromProperty().getName())) {
                    klass = DEFAULT_WEBSPHERE_ACCESS_CONTROLLER_MANAGER;
                } else {
                    // This exception is caught below and rewrapped, so callers see a
                    // RuntimeException.
                    throw new AlraNoRuntimeException("AlraNo has no default access controller manager for server: " +
                            ApplicationServerPlatform.valueOfFromProperty().getName());
                }
            }
            // Loaded by reflection: the named class needs a public no-argument constructor and
            // must implement AppServerUserRegistryInterface.
            userRegistryModule = (AppServerUserRegistryInterface) Class.forName(klass).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to load Application Server User Registry Module (" + klass + ")", e);
        }
    }

    /**
     * Reads the configuration on every call and returns element 0; an empty list of access
     * controllers throws ArrayIndexOutOfBoundsException.
     */
    public String getFirstAccessController() {
        AccessControllerManagerConfig config = TWConfiguration.getInstance().getCommon().getSecurity().getAccessControllerManager();
        return config.getAccessController()[0];
    }

    public AppServerUserRegistryInterface getUserRegistryModule() {
        return userRegistryModule;
    }
}
