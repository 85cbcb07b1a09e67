package com.alvilin.core.util;

import com.alvilin.core.AlraNoRuntimeException;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jndi.JndiObjectFactoryBean;

/**
 * Spring utility functions
 *
 */
public class SpringUtils {
    private static final Logger logger = Logger.getLogger(SpringUtils.class);

    private SpringUtils() {}

    /**
     * Returns null instead of throwing when nothing is bound at the name, so callers must check
     * for null; other naming failures still propagate from jndiLookup as runtime exceptions.
     */
    public static SimpleJdbcTemplate getJdbcTemplate(String datasourceJndiName) {
        try {
            DataSource ds = jndiLookup(datasourceJndiName, DataSource.class);
            return new SimpleJdbcTemplate(ds);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Performs a JNDI lookup to retrieve an object of the desired class from the given location
     *
     * @param jndiName the location of the object to lookup
     * @param expectedClass the class of the desired object
     * @param <T> the type of the desired object
     * @return the desired object
     * @throws NameNotFoundException if there is no object bound at the specified name
     */
    public static <T> T jndiLookup(String jndiName, Class<T> expectedClass) throws NameNotFoundException {
        JndiObjectFactoryBean jndiFactoryBean = new JndiObjectFactoryBean();
        jndiFactoryBean.setCache(true);
        jndiFactoryBean.setExpectedType(expectedClass);
        jndiFactoryBean.setJndiName(jndiName);
        jndiFactoryBean.setLookupOnStartup(true);
        jndiFactoryBean.setResourceRef(false);
        try {
            // The lookup happens here because lookup-on-startup is enabled; a missing name is
            // rethrown as is so callers can tell it apart, and any other naming failure is wrapped
            // as an unchecked exception.
            jndiFactoryBean.afterPropertiesSet();
        } catch (NameNotFoundException e) {
            throw e;
        } catch (NamingException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        // The expected type was set on the factory bean, and the cast also guards against a
        // mismatched bound object.
        return expectedClass.cast(jndiFactoryBean.getObject());
    }
}
