/*
 * After groups load, picks each group's root bundle, which is the bundle whose locale equals the
 * empty root locale. Then it asks the group to build its bundle tree.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.TWResourceBundleGroupDAOAutoGen;

import java.util.List;
import java.util.Locale;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWResourceBundleGroupDAO extends TWResourceBundleGroupDAOAutoGen
{
    /**
     * A locale with an empty language, which is equal to the root locale.
     */
    private static final Locale ROOT_LOCALE = new Locale("");

    public TWResourceBundleGroupDAO()
    {
    }

    public TWResourceBundleGroupDAO(SimpleJdbcTemplate jdbc,
                                    TWResourceBundleDAO tWResourceBundleDAO)
    {
        super(jdbc, tWResourceBundleDAO);
    }

    @Override
    public void postLoad(List<TWResourceBundleGroup> pos) throws AlraNoException
    {
        super.postLoad(pos);
        for (TWResourceBundleGroup group : pos)
        {
            // If several bundles have the root locale, the last one in the list becomes root. If
            // none has it, setRootBundle is not called here.
            for (TWResourceBundle bundle : group.getResourceBundles())
            {
                if (ROOT_LOCALE.equals(bundle.getLocale()))
                {
                    group.setRootBundle(bundle);
                }
            }

            group.buildResourceBundleTree();
        }
    }
}
