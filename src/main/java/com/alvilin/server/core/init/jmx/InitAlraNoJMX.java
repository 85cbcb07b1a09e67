/*
 * Registering this MBean runs InitAlraNo.startup (logging the build description) and deregistering
 * it runs InitAlraNo.shutdown; the registration hooks are its only behaviour.
 */
package com.alvilin.server.core.init.jmx;

import com.alvilin.server.core.init.InitAlraNo;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Concrete class for {@link InitAlraNoJMXMBean}
 */
public class InitAlraNoJMX implements InitAlraNoJMXMBean, MBeanRegistration {

    /**
     * The empty domain makes the MBean server fill in its default domain.
     */
    public static final String OBJECT_NAME = ":tw=InitAlraNo";

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        InitAlraNo.startup(null);

        // The server registers under this returned name, so the requested name is ignored.
        return new ObjectName(OBJECT_NAME);
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
        InitAlraNo.shutdown(null);
    }

    public void postDeregister() {
    }
}
