/*
 * Implements the common services: it builds a configuration for a named environment from the
 * process-wide TWConfiguration, draws primary keys from PKGeneratorSingleton, and reads and writes
 * system properties with SQL taken from the common config and run on the injected
 * SimpleJdbcTemplate. The system GUID is the system property "InstallationGUID" parsed as a
 * TWUUID. Each method is marked with a TransactionType naming its Spring propagation.
 */
package com.alvilin.server.ejb.commonservices;

import com.alvilin.client.delegate.CommonServicesDelegate;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.CommonConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.RowMappers;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName="com.alvilin.server.ejb.commonservices.CommonServicesBean")
public class CommonServicesCore implements CommonServicesDelegate
{
    private static final Logger logCat = Logger.getLogger(CommonServicesCore.class);
    /**
     * Supplied through the constructor and used only for the system-property statements.
     */
    private SimpleJdbcTemplate jdbc;

    public CommonServicesCore(SimpleJdbcTemplate jdbc)
    {
        this.jdbc = jdbc;
    }

    @TransactionType(propagation = Propagation.NOT_SUPPORTED)
    public TWConfiguration getConfiguration(String environment) throws AlraNoException
    {
        if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: getConfiguration(), environment = " + environment);
        TWConfiguration localConfig = TWConfiguration.getInstance();
        // A new object is filled instead of returning the local instance, so it holds the common
        // section plus at most one environment section.
        TWConfiguration result = new TWConfiguration();

        result.setCommon(localConfig.getCommon());

        if ("AUTHORING_ENVIRONMENT".equals(environment))
            result.setAuthoringEnvironment(localConfig.getAuthoringEnvironment());
        else if ("ENVIRONMENT_EVENT_MANAGER".equals(environment))
            result.setEventManager(localConfig.getEventManager());
        else if (!"ENVIRONMENT_PERFORMANCE_SERVER_CLIENT".equals(environment))
            throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.clientservices.ClientServiceBean.unknown_configuration_environment", environment));

        if (logCat.isDebugEnabled())
            logCat.debug("END: getConfiguration(), result = " + result);
        return result;
    }

    @TransactionType(propagation = Propagation.NOT_SUPPORTED)
    public BigDecimal getNextPK(String tableid) throws AlraNoException
    {
        if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: getNextPK( " + tableid + ")");
        try
        {
            // The finally block logs END even when key generation throws.
            return PKGeneratorSingleton.getInstance().getNextPK(tableid);
        }
        finally
        {
            if (logCat.isDebugEnabled())
                logCat.debug("END: getNextPK( " + tableid + ")");
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public TWUUID getSystemGuid() throws AlraNoException
    {
        try {
            // A missing or blank property comes back as null and is passed straight to fromString.
            String guid = getSystemProperty("InstallationGUID");
            return TWUUID.fromString(guid);
        }
        catch (Exception e)
        {
            logCat.error("Attempt to lookup system guid threw exception", e);
            throw new AlraNoException("Attempt to lookup system guid threw exception", e);
        }
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void setSystemProperty(String key, String value)
    {
        // Blank values are stored as null, which matches getSystemProperty reading blanks as null:
        // "  " is saved as null.
        if (value != null && value.trim().length() == 0)
            value = null;

        CommonConfig config = TWConfiguration.getInstance().getCommon();
        // Update first, binding value before key; a count of 0 means no row for the key, so an
        // insert follows that binds key before value.
        int count = jdbc.update(config.getUpdateSystemProperty(), value, key);
        if (count == 0)
        {
            jdbc.update(config.getInsertSystemProperty(), key, value);
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getSystemProperty(String key)
    {
        CommonConfig config = TWConfiguration.getInstance().getCommon();
        List<String> results = jdbc.query(
                config.getSelectSystemProperty(), RowMappers.stringExtractor(1), key);

        // When several rows match, only the first returned is used; no rows gives null.
        String value = (results.isEmpty()) ? null : results.get(0);
        if (value != null && value.trim().length() == 0)
            return null;
        return value;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public void updateRuntimeConfiguration(TWConfiguration config) throws AlraNoException
    {
    }


}
