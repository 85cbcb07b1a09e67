package com.alvilin.portal.struts.i18n;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.TWResourceBundleKey;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.portal.utils.LegacyUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Gives the portal its messages at the first start: while the portal's app (TWP) holds no resource bundle group of
 * the name the setting portalResourceBundleGroupName gives (the group TWMessageResources reads), the group is saved
 * through its factory at the tip of the app's branch, its default bundle holding the texts of the class path file
 * named after the group (NAME.properties), and a snapshot of the branch is taken and made the app's default. It runs
 * as the user the engine creates tasks as (BPDEngineConfig.userToCreateTask, a member of tw_admins).
 */
public class PortalResourceBundleInitializer implements ServletContextListener
{
    private static final Logger log = Logger.getLogger(PortalResourceBundleInitializer.class);

    /**
     * Subject.doAs is deprecated for removal in recent JDKs, and this suppresses that warning.
     */
    @SuppressWarnings("removal")
    public void contextInitialized(ServletContextEvent event)
    {
        final String groupName = TWConfiguration.getInstance().getServer().getPortal().getPortalResourceBundleGroupName();
        String userName = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCreateTask();
        // The Subject is read-only (true), has this user as its only principal, and holds no
        // credentials.
        Subject subject = new Subject(true, Collections.singleton(new UserPrincipal(null, userName)),
                Collections.emptySet(), Collections.emptySet());
        try
        {
            Subject.doAs(subject, new PrivilegedExceptionAction<Void>()
            {
                public Void run() throws Exception
                {
                    VersioningContext portal = LegacyUtils.getLegacyPortalVersioningContext();
                    // The check only tests whether the group exists. An existing group is left
                    // untouched, so texts added to the properties file later are not installed on
                    // later starts.
                    if (TWResourceBundleGroupFactory.getInstance().findByName(portal, groupName) == null)
                    {
                        install(portal.getBranchId(), groupName);
                    }
                    return null;
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            // The failure is logged and not rethrown, so the web application still starts without
            // the group.
            log.error("Could not give the portal its messages: " + e.getException().getMessage(), e.getException());
        }
    }

    /**
     * Nothing is held between start and stop, so there is nothing to release.
     */
    public void contextDestroyed(ServletContextEvent event)
    {
    }

    private static void install(ID<POType.Branch> branchId, String groupName) throws Exception
    {
        Properties texts = new Properties();
        InputStream in = PortalResourceBundleInitializer.class.getClassLoader().getResourceAsStream(groupName + ".properties");
        try
        {
            // The file is read as UTF-8 rather than with the ISO-8859-1 default of
            // Properties.load(InputStream), so non-Latin text can be written directly in the file.
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        finally
        {
            in.close();
        }
        TWResourceBundleGroup group = TWResourceBundleGroupFactory.getInstance().createResourceBundleGroup();
        group.setName(groupName);
        TWResourceBundle bundle = group.getRootBundle();
        // Sorting the keys adds them in alphabetical order, which does not depend on the hash
        // order of the Properties.
        for (String key : new TreeSet<String>(texts.stringPropertyNames()))
        {
            TWResourceBundleKey text = bundle.addResourceBundleKey();
            text.setKey(key);
            text.setValue(texts.getProperty(key));
        }
        TWResourceBundleGroupFactory.getInstance().save(VersioningContext.forTipOfBranch(branchId), group);
        RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
        // The snapshot is taken after the save, so it contains the new group. Making it the
        // default is what exposes the group to readers of the default snapshot.
        repository.setDefaultSnapshot(repository.createSnapshot(branchId, "Portal messages", "The portal's messages").getId());
        log.info("The portal's messages are installed: " + texts.size() + " texts in the resource bundle group " + groupName + ".");
    }
}
