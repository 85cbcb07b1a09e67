package com.alvilin.expimp;

import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.expimp.upgrade.V70SP1ToV71GA;
import com.alvilin.expimp.upgrade.V7PublicBeta1ToPublicBeta2;
import com.alvilin.expimp.upgrade.V7PublicBeta2ToPublicBeta2Internal;

import org.apache.log4j.Logger;

/**
 * One step of the chain that upgrades an export/import package (.twx) written by an older release
 * to the current format.
 * <p>
 * The chain is ordered. Each step is paired with the release version it brings a package up to;
 * a step runs when the build version recorded in the package's descriptor is below that version.
 * A package without a recorded build version counts as older than every step.
 */
public abstract class TWXUpgradeTransformation
{
    private static final Logger logger = Logger.getLogger(TWXUpgradeTransformation.class);

    /**
     * The release version each step of the chain upgrades to, in chain order, and the steps.
     */
    private static final String[] CHAIN_VERSIONS = { "7.0.0", "7.0.0", "7.1.0" };
    /**
     * This must match CHAIN_VERSIONS in length and order, since entry i pairs with version i. Each
     * class needs a public no-argument constructor for newInstance.
     */
    private static final Class<?>[] CHAIN_STEPS = {
        V7PublicBeta1ToPublicBeta2.class,
        V7PublicBeta2ToPublicBeta2Internal.class,
        V70SP1ToV71GA.class
    };

    /**
     * Changes the package of the context (through readers on upgradeContext.getArchive()).
     */
    public abstract void upgrade(TWXUpgradeContext upgradeContext) throws AlraNoException;

    /**
     * Runs, in order, every step of the chain that the package's build version is older than.
     *
     * @return the context holding the upgraded package
     */
    public static TWXUpgradeContext upgradeToLatestVersionIfNeeded(ExportImportPackage archive) throws AlraNoException
    {
        TWXUpgradeContext context = new TWXUpgradeContext(archive);
        String packageVersion = readBuildVersion(archive);
        for (int i = 0; i < CHAIN_STEPS.length; i++)
        {
            // The version is read once before the loop, so earlier steps never change which later
            // steps run. A "7.0.1" package skips both 7.0.0 steps and runs only the 7.1.0 one.
            if (packageVersion == null || compareVersions(packageVersion, CHAIN_VERSIONS[i]) < 0)
            {
                TWXUpgradeTransformation step;
                try
                {
                    step = (TWXUpgradeTransformation) CHAIN_STEPS[i].newInstance();
                }
                catch (Exception e)
                {
                    // A step that cannot be instantiated stops the chain. Earlier steps have
                    // already changed the context.
                    throw AlraNoException.asAlraNoException(e);
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("Package of build version " + packageVersion + " is upgraded by " + step);
                }
                step.upgrade(context);
            }
        }
        return context;
    }

    private static String readBuildVersion(ExportImportPackage archive) throws AlraNoException
    {
        ExportImportPackageReader reader = archive.createReader();
        try
        {
            String version = reader.getDescriptor().getBuildVersion();
            // A blank version becomes null, which runs every step.
            return (version == null || version.trim().length() == 0) ? null : version.trim();
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Compares dotted versions number by number, e.g. "7.0.1" &lt; "7.1.0"; a missing number counts
     * as 0 and any text after the leading digits of a number is ignored.
     */
    static int compareVersions(String v1, String v2)
    {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        // For example, "7.1" and "7.1.0" compare equal, since the missing third number counts as
        // 0.
        for (int i = 0; i < Math.max(p1.length, p2.length); i++)
        {
            int n1 = i < p1.length ? leadingNumber(p1[i]) : 0;
            int n2 = i < p2.length ? leadingNumber(p2[i]) : 0;
            if (n1 != n2)
            {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String s)
    {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
        {
            end++;
        }
        // A part with no leading digit, such as "beta", counts as 0. A digit run beyond int range
        // makes parseInt throw NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    public String toString()
    {
        return getClass().getName();
    }
}
