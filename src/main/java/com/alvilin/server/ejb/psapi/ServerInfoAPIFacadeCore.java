/*
 * Reads the current time from the database by running the configured current-time query through a
 * JDBC template and returning the single value as a Date, wrapping any failure as AlraNoException.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.ServerInfoAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.utility.spring.TransactionType;

import java.util.Date;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeBean")
public class ServerInfoAPIFacadeCore implements ServerInfoAPIFacadeDelegate {
    /**
     * Fetched once when the object is built, so the Registry must hold the template before this
     * core is created.
     */
    private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Date getDatabaseDate() throws AlraNoException {
        try {
            // queryForObject expects exactly one row; zero or several rows raise an exception that
            // the catch below wraps.
            return jdbc.queryForObject(TWConfiguration.getInstance().getCommon().getUtilsCurrentTimeQuery(), Date.class);
        }  catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }
}
