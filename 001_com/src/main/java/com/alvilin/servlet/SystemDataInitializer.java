package com.alvilin.servlet;

import java.math.BigDecimal;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.twclass.ValidatorConfigData;

/**
 * Installs the System Data toolkit (TWSYS) at the first start: while the default snapshot of the system
 * project holds no "String" class, the items the code looks up by name are saved through the persistence
 * factories at the tip of SystemToolkit.BRANCH_ID, a snapshot of the branch is taken and made the system
 * project's default (SystemToolkit.setDefaultSnapshotForSystemProject), as an import of the toolkit would.
 * It runs as the user the engine creates tasks as (BPDEngineConfig.userToCreateTask, a member of tw_admins).
 */
public class SystemDataInitializer implements ServletContextListener {

    private static final Logger logger = Logger.getLogger(SystemDataInitializer.class);

    public void contextInitialized(ServletContextEvent event) {
        final String userName = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCreateTask();
        try {
            runAs(userName, new PrivilegedExceptionAction<Void>() {
                public Void run() throws Exception {
                    if (ReferenceHelper.getClassByName(VersioningContext.forSnapshot(
                            SystemToolkit.findDefaultSnapshotForSystemToolkit()), "String") == null) {
                        install();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.error("Could not install the System Data toolkit: " + e.getMessage(), e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    private static void install() throws Exception {
        VersioningContext tip = VersioningContext.forTipOfBranch(SystemToolkit.BRANCH_ID);
        TWClassFactory classes = TWClassFactory.getInstance();
        List<TWClass> types = new java.util.ArrayList<TWClass>();
        // the simple types with their validator's base type (ValidatorConfigData.TYPE_*), ANY, and the system
        // classes TWConfiguration names (stSupportedObjects.systemClass)
        types.add(newClass("String", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_STRING));
        types.add(newClass("Integer", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_INTEGER));
        types.add(newClass("Decimal", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_DECIMAL));
        types.add(newClass("Boolean", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_BOOLEAN));
        types.add(newClass("Date", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_DATE));
        types.add(newClass("Time", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_TIME));
        types.add(newClass("ANY", TWClass.ANY_TYPE, -1));
        for (com.alvilin.core.config.common.JSMappingsSystemClassConfig system
                : TWConfiguration.getInstance().getCommon().getStSupportedObjects().getSystemClass()) {
            types.add(newClass(system.getName(), TWClass.SYSTEM_CLASS_TYPE, -1));
        }
        classes.save(tip, types);

        RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
        Snapshot snapshot = repository.createSnapshot(SystemToolkit.BRANCH_ID, "System Data", "The system toolkit's items");
        SystemToolkit.setDefaultSnapshotForSystemProject(SystemToolkit.PROJECT_ID, snapshot.getId());
        logger.info("The System Data toolkit is installed in snapshot " + snapshot.getId() + ".");
    }

    /** A class of the type; a simple type's validator checks values of the base type given. */
    private static TWClass newClass(String name, BigDecimal type, int baseType) {
        TWClass twClass = TWClassFactory.getInstance().createTWClass();
        twClass.setName(name);
        twClass.setType(type);
        twClass.setIsSystem(true);
        if (baseType >= 0)
            twClass.getDefinition().getValidator().setConfigData(new ValidatorConfigData(baseType));
        return twClass;
    }

    /** Runs the action as the named user, the caller the EJB container and the security code see. */
    @SuppressWarnings("removal")
    private static <T> T runAs(final String userName, PrivilegedExceptionAction<T> action) throws Exception {
        Principal principal = new Principal() {
            public String getName() {
                return userName;
            }
        };
        Subject subject = new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
        try {
            return Subject.doAs(subject, action);
        } catch (java.security.PrivilegedActionException e) {
            throw e.getException();
        }
    }
}
