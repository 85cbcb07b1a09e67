/*
 * Struts message resources that answer every lookup from one resource bundle group, whose name
 * comes from the portal configuration. The group is loaded on the first getMessage call and kept
 * in cachedGroup until reload() clears it, together with the inherited formats cache. A lookup
 * that fails or finds nothing yields a readable placeholder instead of null.
 */
package com.alvilin.portal.struts.i18n;

import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.i18n.exception.ResourceBundleGroupDoesNotExistException;
import com.alvilin.portal.utils.LegacyUtils;

import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class TWMessageResources extends MessageResources
{
    private static final Logger log = Logger.getLogger(TWMessageResources.class);
    public static final String MESSAGE_NOT_FOUND_START = "message for key: [";
    public static final String MESSAGE_NOT_FOUND_END = "] is not found";
    private TWResourceBundleGroup cachedGroup;
    /**
     * Read once when the class initializes; reload() drops the cached group but does not re-read
     * this name.
     */
    private static final String PORTAL_GROUP_NAME =
            TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName();

    public TWMessageResources(MessageResourcesFactory factory, String config)
    {
        this(factory, config, false);
    }

    public TWMessageResources(MessageResourcesFactory factory, String config, boolean returnNull)
    {
        // returnNull only reaches the superclass; getMessage(Locale, String) below returns the
        // placeholder for a missing key either way.
        super(factory, config, returnNull);
    }

    /**
     * Looks the message up in the portal resource bundle group
     *
     * @param locale a locale object
     * @param key a key
     * @return the String that represents the message for a key/locale
     */
    public String getMessage(Locale locale, String key)
    {
        log.debug("entering   public String getMessage(Locale locale, String key) {");
        String message = null;
        try
        {
            message = getResourceBundleGroup().getMessage(locale, key);
        }
        catch (AlraNoException e)
        {
            log.error(e);
        }
        // Example: key "home.title" with no entry, or a failed load, gives "message for key:
        // [home.title] is not found".
        return message != null ? message : getNullMessage(key);
    }

    private TWResourceBundleGroup getResourceBundleGroup() throws AlraNoException
    {
        log.debug("entering     private TWResourceBundleGroup getResourceBundleGroup() throws AlraNoException {");

        // After a failed load cachedGroup is still null, so the next lookup tries to load again.
        if (cachedGroup == null)
        {
            cachedGroup = load(false); //for first time we should always read from the underlying data store
        }
        return cachedGroup;
    }

    private static synchronized TWResourceBundleGroup load(boolean useCache) throws AlraNoException
    {
        log.debug("entering    private static synchronized TWResourceBundleGroup load(boolean useCache)");

        // The group is looked up by name in the legacy portal versioning context, passing useCache
        // through to the factory.
        TWResourceBundleGroup group =
                TWResourceBundleGroupFactory.getInstance().findByName(LegacyUtils.getLegacyPortalVersioningContext(),
                PORTAL_GROUP_NAME, useCache);
        if (group == null)
            throw new ResourceBundleGroupDoesNotExistException(PORTAL_GROUP_NAME);
        return group;
    }

    public synchronized void reload()
    {
        cachedGroup = null;
        // Clearing the group forces the next getMessage to call load again, and replacing the
        // inherited formats map keeps message formats built from the old texts from being reused.
        formats = new HashMap<>();
    }

    private static String getNullMessage(String key)
    {
        return MESSAGE_NOT_FOUND_START +
                key +
                MESSAGE_NOT_FOUND_END;
    }
}
