/*
 * Gives each management bean a JMX name built from its class and display name. It keeps the bean's
 * registration with the platform MBean server and with the default JMXEnvironment in step. expose
 * and unexpose check the server before acting, and they log JMX failures instead of throwing.
 */
package com.alvilin.jmx;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Base of the server's JMX beans. expose() registers the bean with the platform MBean server
 * under "com.alvilin:type=SimpleClassName,name=displayName" (with the parent's display name as
 * "parent" when there is a parent) and with the JMXEnvironment; unexpose() withdraws it.
 */
public class AlraNoBase implements AlraNoBaseMBean
{
    private static final Logger log = Logger.getLogger(AlraNoBase.class);

    private final String displayName;
    /**
     * Set the parent before the name is first built: getObjectName caches the name, so a later
     * setParent does not change it.
     */
    private AlraNoBase parent;
    private ObjectName objectName;

    public AlraNoBase(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public AlraNoBase getParent()
    {
        return parent;
    }

    public void setParent(AlraNoBase parent)
    {
        this.parent = parent;
    }

    public synchronized ObjectName getObjectName() throws JMException
    {
        if (objectName == null) {
            // Example: a subclass CacheBean with display name Cache and parent Server gets
            // com.alvilin:type=CacheBean,name="Cache",parent="Server". quote lets the names hold
            // commas or equals signs.
            StringBuilder sb = new StringBuilder("com.alvilin:type=").append(getClass().getSimpleName());
            sb.append(",name=").append(ObjectName.quote(displayName == null ? "" : displayName));
            if (parent != null) {
                sb.append(",parent=").append(ObjectName.quote(parent.getDisplayName() == null ? "" : parent.getDisplayName()));
            }
            objectName = new ObjectName(sb.toString());
        }
        return objectName;
    }

    public synchronized boolean isExposed()
    {
        try {
            return ManagementFactory.getPlatformMBeanServer().isRegistered(getObjectName());
        } catch (JMException e) {
            // A name that cannot be built counts as not exposed.
            return false;
        }
    }

    public synchronized void expose()
    {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = getObjectName();
            if (!server.isRegistered(name)) {
                server.registerMBean(this, name);
            }
            // Reached even when the bean was already registered, since the environment's add
            // ignores duplicates; a JMException skips it.
            JMXEnvironment.getDefaultEnvironment().add(this);
        } catch (JMException e) {
            log.warn("Cannot expose MBean " + displayName, e);
        }
    }

    public synchronized void unexpose()
    {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = getObjectName();
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
        } catch (JMException e) {
            log.warn("Cannot withdraw MBean " + displayName, e);
        }
        // Outside the try, so the bean leaves the environment even if unregistering failed.
        JMXEnvironment.getDefaultEnvironment().remove(this);
    }
}
