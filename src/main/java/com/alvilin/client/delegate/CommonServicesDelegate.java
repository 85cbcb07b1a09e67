/*
 * Declares shared system services: configuration for a named environment, the next primary key for
 * a table id, the system GUID, system properties and runtime configuration updates. The two
 * property methods declare no AlraNoException, so failures there surface only as unchecked
 * exceptions.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.commonservices.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import java.math.BigDecimal;

/**
 * Client-side face of the CommonServices service; CommonServicesCore is its in-process implementation.
 */
public interface CommonServicesDelegate extends AbstractDelegate
{
    TWConfiguration getConfiguration(String environment) throws AlraNoException;

    BigDecimal getNextPK(String tableid) throws AlraNoException;

    TWUUID getSystemGuid() throws AlraNoException;

    void setSystemProperty(String key, String value);

    String getSystemProperty(String key);

    void updateRuntimeConfiguration(TWConfiguration config) throws AlraNoException;

}
