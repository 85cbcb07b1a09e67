/*
 * Stand-in for the application server's EJB container (the host server can't be had). It deploys
 * the project's session beans: binds each bean's home in JNDI under the "ejb/..." name the code
 * looks up, makes the bean instances, and runs every call of the homes and remote objects
 * (preInvoke / postInvoke), so the bean-to-Core path runs for real, in this process.
 */
package com.ibm.ejs.container;

import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The container of the session beans of this process.
 */
public class EJSContainer {

    static final Logger log = Logger.getLogger(EJSContainer.class.getName());

    private static final String EJB = "com.alvilin.server.ejb.";

    /**
     * The deployed beans (the deployment descriptor): JNDI name, home interface, bean class,
     * stateful or not, and the generated home bean, home wrapper and remote wrapper where the bean
     * has them.
     */
    private static final BeanMetaData[] BEANS = {
        stateless("ejb/AuthorizationAPI", EJB + "api.AuthorizationAPIHome", EJB + "api.AuthorizationAPIBean"),
        stateless("ejb/AuthorizationService", EJB + "security.AuthorizationServiceHome", EJB + "security.AuthorizationServiceBean"),
        stateless("ejb/BPDAPI", EJB + "api.BPDAPIHome", EJB + "api.BPDAPIBean"),
        stateless("ejb/BPDDocumentAPI", EJB + "api.BPDDocumentAPIHome", EJB + "api.BPDDocumentAPIBean"),
        stateless("ejb/BPDEngineServices", EJB + "bpd.BPDEngineServicesHome", EJB + "bpd.BPDEngineServicesBean"),
        stateless("ejb/BPDInstanceAPI", EJB + "api.BPDInstanceAPIHome", EJB + "api.BPDInstanceAPIBean"),
        stateless("ejb/BPDInstanceCommentAPI", EJB + "api.BPDInstanceCommentAPIHome", EJB + "api.BPDInstanceCommentAPIBean"),
        stateless("ejb/BPDInstanceDocumentAPI", EJB + "api.BPDInstanceDocumentAPIHome", EJB + "api.BPDInstanceDocumentAPIBean"),
        stateless("ejb/BlueprintManager", EJB + "blueprint.BlueprintManagerHome", EJB + "blueprint.BlueprintManagerBean"),
        stateless("ejb/ClientServices", EJB + "clientservices.ClientServicesHome", EJB + "clientservices.ClientServicesBean"),
        stateless("ejb/DataTransfer", EJB + "tracking.DataTransferHome", EJB + "tracking.DataTransferBean"),
        stateless("ejb/DynamicGroups", EJB + "security.DynamicGroupsHome", EJB + "security.DynamicGroupsBean"),
        new BeanMetaData("ejb/EJBWorkflowManager", EJB + "workflow.EJBWorkflowManagerHome", EJB + "workflow.EJBWorkflowManagerBean", true, null, null, null),
        stateless("ejb/EnvironmentServices", EJB + "environment.EnvironmentServicesHome", EJB + "environment.EnvironmentServicesBean"),
        stateless("ejb/EventMgr", EJB + "eventmgr.EventMgrHome", EJB + "eventmgr.EventMgrBean"),
        stateless("ejb/ExternalClientServices", EJB + "externalclient.ExternalClientServicesHome", EJB + "externalclient.ExternalClientServicesBean"),
        generated("ejb/EventQueueManager", EJB + "eventmgr.EventQueueManagerHome", EJB + "eventmgr.EventQueueManagerBean",
                EJB + "eventmgr.EJSStatelessEventQueueManagerHomeBean_2170decd",
                EJB + "eventmgr.EJSRemoteStatelessEventQueueManagerHome_2170decd",
                EJB + "eventmgr.EJSRemoteStatelessEventQueueManager_2170decd"),
        generated("ejb/ExportImportService", EJB + "expimp.ExportImportServiceHome", EJB + "expimp.ExportImportServiceBean",
                EJB + "expimp.EJSStatelessExportImportServiceHomeBean_41c5d761",
                EJB + "expimp.EJSRemoteStatelessExportImportServiceHome_41c5d761",
                EJB + "expimp.EJSRemoteStatelessExportImportService_41c5d761"),
        stateless("ejb/InternalGroups", EJB + "security.InternalGroupsHome", EJB + "security.InternalGroupsBean"),
        stateless("ejb/LogWatch", EJB + "logwatch.LogWatcherHome", EJB + "logwatch.LogWatcherBean"),
        generated("ejb/OfficeServices", EJB + "office.OfficeServicesHome", EJB + "office.OfficeServicesBean",
                EJB + "office.EJSStatelessOfficeServicesHomeBean_d44f5a1b",
                EJB + "office.EJSRemoteStatelessOfficeServicesHome_d44f5a1b",
                EJB + "office.EJSRemoteStatelessOfficeServices_d44f5a1b"),
        stateless("ejb/ParticipantGroups", EJB + "security.ParticipantGroupsHome", EJB + "security.ParticipantGroupsBean"),
        stateless("ejb/PersistenceServices", EJB + "persistence.PersistenceServicesHome", EJB + "persistence.PersistenceServicesBean"),
        stateless("ejb/ProcDataRetrieval", EJB + "analysis.HistoricalDataRetrievalServiceHome", EJB + "analysis.HistoricalDataRetrievalServiceBean"),
        stateless("ejb/ReflectionServices", EJB + "reflection.ReflectionServicesHome", EJB + "reflection.ReflectionServicesBean"),
        stateless("ejb/ReportAPI", EJB + "api.ReportAPIHome", EJB + "api.ReportAPIBean"),
        stateless("ejb/RepositoryServices", EJB + "repositoryservices.RepositoryServicesHome", EJB + "repositoryservices.RepositoryServicesBean"),
        stateless("ejb/RuntimeErrorAPI", EJB + "api.RuntimeErrorAPIHome", EJB + "api.RuntimeErrorAPIBean"),
        stateless("ejb/RuntimeServices", EJB + "runtime.RuntimeServicesHome", EJB + "runtime.RuntimeServicesBean"),
        stateless("ejb/ScoreboardAPI", EJB + "api.ScoreboardAPIHome", EJB + "api.ScoreboardAPIBean"),
        stateless("ejb/Security", EJB + "security.SecurityHome", EJB + "security.SecurityBean"),
        stateless("ejb/SecurityProvider", EJB + "security.SecurityProviderHome", EJB + "security.SecurityProviderBean"),
        generated("ejb/Task", EJB + "task.TaskHome", EJB + "task.TaskBean",
                EJB + "task.EJSStatelessTaskHomeBean_c2555039",
                EJB + "task.EJSRemoteStatelessTaskHome_c2555039",
                EJB + "task.EJSRemoteStatelessTask_c2555039"),
        stateless("ejb/TaskAPI", EJB + "api.TaskAPIHome", EJB + "api.TaskAPIBean"),
        // its generated wrappers call a createTasks that neither the interface nor the bean has (not built)
        stateless("ejb/TaskServices", EJB + "taskservices.TaskServicesHome", EJB + "taskservices.TaskServicesBean"),
        stateless("ejb/TemporaryGroups", EJB + "security.TemporaryGroupsHome", EJB + "security.TemporaryGroupsBean"),
        stateless("ejb/TestServices", EJB + "testservices.TestServicesHome", EJB + "testservices.TestServicesBean"),
        stateless("ejb/UserStatusServices", EJB + "userstatus.UserStatusServicesHome", EJB + "userstatus.UserStatusServicesBean"),
        stateless("ejb/AuthorizationAPIFacade", EJB + "psapi.AuthorizationAPIFacadeHome", EJB + "psapi.AuthorizationAPIFacadeBean"),
        stateless("ejb/RoutingAPIFacade", EJB + "psapi.RoutingAPIFacadeHome", EJB + "psapi.RoutingAPIFacadeBean"),
        stateless("ejb/ProcessAPIFacade", EJB + "psapi.ProcessAPIFacadeHome", EJB + "psapi.ProcessAPIFacadeBean"),
        stateless("ejb/SearchAPIFacade", EJB + "psapi.SearchAPIFacadeHome", EJB + "psapi.SearchAPIFacadeBean"),
        stateless("ejb/ServerInfoAPIFacade", EJB + "psapi.ServerInfoAPIFacadeHome", EJB + "psapi.ServerInfoAPIFacadeBean"),
        stateless("ejb/TaskAPIFacade", EJB + "psapi.TaskAPIFacadeHome", EJB + "psapi.TaskAPIFacadeBean"),
        stateless("ejb/UserGroupAPIFacade", EJB + "psapi.UserGroupAPIFacadeHome", EJB + "psapi.UserGroupAPIFacadeBean"),
    };

    private static final EJSContainer defaultContainer = new EJSContainer();

    /** JNDI names of the beans deployed so far. */
    private final Set<String> deployed = new HashSet<String>();
    /** The JMS resources and the message-driven beans; deployed once the beans' classes load. */
    private final MessagingResources messaging = new MessagingResources();
    private boolean messagingDeployed;
    /** Class loaders the beans not deployed yet were tried with. */
    private final Map<ClassLoader, Boolean> triedLoaders = new WeakHashMap<ClassLoader, Boolean>();

    private static BeanMetaData stateless(String jndiName, String home, String bean) {
        return new BeanMetaData(jndiName, home, bean, false, null, null, null);
    }

    private static BeanMetaData generated(String jndiName, String home, String bean, String homeBean,
            String homeWrapper, String remoteWrapper) {
        return new BeanMetaData(jndiName, home, bean, false, homeBean, homeWrapper, remoteWrapper);
    }

    /**
     * The container of this process.
     */
    public static EJSContainer getDefaultContainer() {
        return defaultContainer;
    }

    /**
     * Deploys every bean once: binds its home in the naming context. A bean whose classes cannot
     * be loaded with this class loader is left out (and logged), to be tried again with another
     * class loader (the web application's, when the first look-up came from the server's).
     */
    public synchronized void deployAll(Context context, ClassLoader loader) {
        if ((deployed.size() == BEANS.length && messagingDeployed) || triedLoaders.containsKey(loader)) {
            return;
        }
        triedLoaders.put(loader, Boolean.TRUE);
        if (!messagingDeployed) {
            try {
                messaging.deploy(context, loader);
                messagingDeployed = true;
            } catch (ClassNotFoundException e) {
                log.warn("Cannot deploy the message-driven beans with " + loader + ": " + e);
            } catch (Throwable t) {
                log.error("Cannot deploy the JMS resources and message-driven beans: " + t, t);
            }
        }
        for (int i = 0; i < BEANS.length; i++) {
            if (deployed.contains(BEANS[i].jndiName)) {
                continue;
            }
            try {
                deploy(context, loader, BEANS[i]);
                deployed.add(BEANS[i].jndiName);
            } catch (ClassNotFoundException e) {
                log.warn("Cannot deploy " + BEANS[i] + " with " + loader + ": " + e);
            } catch (Throwable t) {
                log.error("Cannot deploy " + BEANS[i] + ": " + t, t);
            }
        }
        log.info("Deployed " + deployed.size() + " of " + BEANS.length + " session beans");
    }

    private void deploy(Context context, ClassLoader loader, BeanMetaData metaData) throws Exception {
        metaData.resolve(loader);
        EJSHome home;
        EJSWrapper homeCore;
        EJBHome homeObject;
        if (metaData.homeBeanClassName != null) {
            home = (EJSHome) Class.forName(metaData.homeBeanClassName, true, loader).getDeclaredConstructor().newInstance();
            homeCore = (EJSWrapper) Class.forName(metaData.homeWrapperClassName, true, loader).getDeclaredConstructor()
                    .newInstance();
            homeObject = (EJBHome) homeCore;
        } else {
            home = new EJSHome();
            homeCore = new EJSWrapper();
            homeObject = (EJBHome) Proxy.newProxyInstance(metaData.homeInterface.getClassLoader(),
                    new Class[] {metaData.homeInterface}, new WrapperInvocationHandler(homeCore));
        }
        home.init(this, metaData, homeObject);
        homeCore.initHome(this, home, homeObject);
        context.rebind(metaData.jndiName, homeObject);
        if (log.isDebugEnabled()) {
            log.debug("Bound " + metaData);
        }
    }

    /**
     * The support record of one call through the wrapper.
     */
    public EJSDeployedSupport getEJSDeployedSupport(EJSWrapper wrapper) {
        return new EJSDeployedSupport();
    }

    /**
     * Ends the support record of a call.
     */
    public void putEJSDeployedSupport(EJSDeployedSupport s) {
        s.reset();
    }

    /**
     * No authorization policy needs the call arguments.
     */
    public boolean doesJaccNeedsEJBArguments(EJSWrapper wrapper) {
        return false;
    }

    /**
     * Starts a call: gives the object that runs it. For a home, the home itself; for a stateful
     * bean's remote object, its instance; for a stateless bean, a pooled instance.
     */
    public Object preInvoke(EJSWrapper wrapper, int methodId, EJSDeployedSupport s, Object[] args)
            throws RemoteException {
        if (wrapper.isHome) {
            return wrapper.home;
        }
        if (wrapper.removed) {
            throw new NoSuchObjectException("The bean was removed");
        }
        if (wrapper.beanO != null) {
            return wrapper.beanO.getBeanInstance();
        }
        try {
            s.beanO = wrapper.home.takeBeanO();
        } catch (javax.ejb.CreateException e) {
            throw new RemoteException("Cannot create an instance of " + wrapper.home.metaData, e);
        }
        return s.beanO.getBeanInstance();
    }

    /**
     * Ends a call: gives back the stateless instance and turns a system failure of the bean into
     * a RemoteException for the caller.
     */
    public void postInvoke(EJSWrapper wrapper, int methodId, EJSDeployedSupport s) throws RemoteException {
        Throwable failure = s.getUncheckedException();
        if (s.beanO != null) {
            wrapper.home.releaseBeanO(s.beanO, failure != null);
            s.beanO = null;
        }
        if (failure != null) {
            if (failure instanceof RemoteException) {
                throw (RemoteException) failure;
            }
            throw new RemoteException("bean method raised unchecked exception", failure);
        }
    }

    /**
     * Binds the homes in the naming context, if not done yet; called by the naming service when
     * it starts.
     */
    public static void deployTo(Context context, ClassLoader loader) throws NamingException {
        defaultContainer.deployAll(context, loader);
    }
}
