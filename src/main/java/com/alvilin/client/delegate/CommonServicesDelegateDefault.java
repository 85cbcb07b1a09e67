package com.alvilin.client.delegate;

import com.alvilin.server.ejb.commonservices.*;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import java.math.BigDecimal;

/**
 * Calls CommonServicesCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class CommonServicesDelegateDefault implements CommonServicesDelegate
{
    /**
     * Registry name of the in-process core. The core is typed as this same delegate interface, so
     * every method forwards with an identical signature.
     */
    private static final String CORE_NAME = "CommonServicesCore";

    public CommonServicesDelegateDefault()
    {
    }

    /**
     * The locator is not needed: the service has no remote bean and is always called in-process.
     */
    public CommonServicesDelegateDefault(com.alvilin.client.delegate.common.ServiceLocator locator)
    {
    }

    /**
     * Resolved anew on each call and never cached in this class, so every method uses whatever
     * core the Registry returns at that moment.
     */
    protected CommonServicesDelegate getCore()
    {
        return Registry.getInstance().getEjbCore(CORE_NAME, CommonServicesDelegate.class);
    }

    public TWConfiguration getConfiguration(String environment) throws AlraNoException
    {
        return getCore().getConfiguration(environment);
    }

    public BigDecimal getNextPK(String tableid) throws AlraNoException
    {
        return getCore().getNextPK(tableid);
    }

    public TWUUID getSystemGuid() throws AlraNoException
    {
        return getCore().getSystemGuid();
    }

    public void setSystemProperty(String key, String value)
    {
        getCore().setSystemProperty(key, value);
    }

    public String getSystemProperty(String key)
    {
        return getCore().getSystemProperty(key);
    }

    public void updateRuntimeConfiguration(TWConfiguration config) throws AlraNoException
    {
        getCore().updateRuntimeConfiguration(config);
    }

}
