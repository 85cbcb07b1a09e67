/*
 * Exposes repository operations such as projects, branches, snapshots, favorites, dependencies,
 * imports, exports, deployments and servers through an EJB session bean that holds no business
 * logic of its own. Each business method starts an instrumentation period under a fixed label,
 * wraps its real work in an anonymous EjbServerUtils.EjbCallExecutor, and passes that executor to
 * handleEjbCall together with the shared logger and the container's session context. Inside
 * execute, the core is fetched from the Registry singleton by the pair RepositoryServicesCore and
 * RepositoryServicesDelegate, and the call is forwarded with the same arguments in the same order.
 * The instrumentation period is closed in a finally block. The only instance state is the session
 * context that the container supplies.
 */
package com.alvilin.server.ejb.repositoryservices;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotWithDependentProjectsTO;
import com.alvilin.client.persistence.UserFavorite;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.diff.DiffResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.DeploymentPackageData;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.ProcessAppDeployment;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Implements SessionBean, so the container manages its life through the callbacks below. Its one
 * instance field is the context, so each business method's result depends only on its arguments
 * and on what the registry's core returns.
 */
public class RepositoryServicesBean implements SessionBean {

    /**
     * One static category is shared by every instance and is handed to
     * EjbServerUtils.handleEjbCall on each call, so whatever that helper logs is recorded under
     * this class's name.
     */
    protected static final Category logger = Category.getInstance(RepositoryServicesBean.class.getName());

    /**
     * Starts as null and is only assigned in setSessionContext. handleEjbCall passes it on as it
     * stands, so a business call made before the container sets it would pass null to the helper.
     */
    protected SessionContext sessionContext = null;

    /**
     * Keeps the container's context so that later calls to handleEjbCall can pass it along. This
     * is the only write to the field.
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        sessionContext = ctx;
    }

    /**
     * Nothing is prepared at creation time, because each business method looks up the core inside
     * its executor when the method runs.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Nothing needs to be released: the bean opens no resources, and the core reference is never
     * stored in a field.
     */
    public void ejbRemove() throws EJBException {
    }

    /**
     * Nothing needs to be restored on activation, since the session context is the only instance
     * state.
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * Nothing needs to be saved on passivation for the same reason: the only instance field is the
     * context.
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Every business method funnels its executor through here, which adds this bean's logger and
     * context. The generic T is whatever the executor's execute returns. Only AlraNoException is
     * declared, so the static helper's signature cannot let the plain Exception that execute may
     * throw pass through unchanged.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> exec) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(exec, logger, sessionContext);
    }

    /**
     * Takes no arguments and returns the repository's typed ID as the core reports it. It also
     * shows the full pattern that every later method repeats with its own label and arguments.
     */
    public ID<POType.Repository> getRepositoryId() throws RemoteException, AlraNoException
    {
        // begin returns an int token for this period. The token must be given back to end, which
        // is why it is held in a local that the finally block can still see.
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getRepositoryId");
        // The try begins right after begin, so end runs whether execute returns normally,
        // handleEjbCall throws, or unboxing fails. A period is therefore never left open.
        try
        {
            // The anonymous executor delays the real call until handleEjbCall invokes execute, so
            // the helper can surround it with its own handling. The executor's type argument fixes
            // the return type that flows back out.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ID<POType.Repository>>()
            {
                // Declared to throw Exception, so the core method may throw any checked exception.
                // Converting it to the declared AlraNoException is left to the helper.
                public ID<POType.Repository> execute() throws Exception
                {
                    // The core is obtained by the class and interface pair on every execute
                    // instead of being cached in a field. The result is used through the delegate
                    // interface's methods.
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getRepositoryId();
                }
            });
        } finally
        {
            // Ends the period with the token from begin. This runs after handleEjbCall has
            // returned or thrown, so the timing includes the lookup and the helper's work.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Every parameter is final because the anonymous executor captures them. Without final, this
     * Java code would not compile. The Pair of project and branch is returned exactly as the core
     * builds it.
     */
    public Pair<Project,Branch> createNewProject(final String projectName,final  String branchName,final String shortName,final String description,final boolean isToolkit) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createNewProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Pair<Project,Branch>>()
            {
                public Pair<Project,Branch> execute() throws Exception
                {
                    // The five arguments are forwarded in the same positions. Because three of
                    // them are Strings, swapping two of them would still compile, so the order
                    // must be kept in line with the core's signature.
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).createNewProject(projectName,branchName, shortName, description, isToolkit);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    /**
     * Forwards the project ID and the three strings unchanged. The bean does no comparison with
     * stored values and no null check; any such rules belong to the core.
     */
    public Project updateProject(final ID<POType.Project> projectId, final String name, final String shortName, final String description) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.updateProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Project>()
            {
                public Project execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).updateProject(projectId, name, shortName, description);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * Unlike both createNewBranch overloads, this one receives a whole Project object and no base
     * context. Both values go to the core as given.
     */
    public Branch createNewBaselessBranch(final String name, final Project project) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createNewBaselessBranch");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Branch>()
            {
                public Branch execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).createNewBaselessBranch(name,project);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }

    }

    /**
     * This two-argument overload and the three-argument one below begin their periods under the
     * same label, so instrumentation reports both under a single name.
     */
    public Branch createNewBranch(final String name,final VersioningContext baseContext) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createNewBranch");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Branch>()
            {
                public Branch execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).createNewBranch(name,baseContext);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }

    }

    /**
     * The third parameter is named baseSnapshot but is typed VersioningContext, like baseContext
     * above. It is forwarded to the core's three-argument createNewBranch together with the
     * description.
     */
    public Branch createNewBranch(final String name, final String description, final VersioningContext baseSnapshot) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createNewBranch");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Branch>()
            {
                public Branch execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).createNewBranch(name, description, baseSnapshot);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    /**
     * Takes a typed branch ID with a new name and description, and returns the Branch the core
     * produces. Nothing is checked here.
     */
    public Branch updateBranch(final ID<POType.Branch> branchId, final String name, final String description) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.updateBranch");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Branch>()
            {
                public Branch execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).updateBranch(branchId, name, description);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The int is passed unchanged with no range check in this bean. For example, number 5 reaches
     * the core as 5, and so would 0 or a negative value. How many branches come back, and in what
     * order, is decided by the core.
     */
    public List<Branch> getLastCreatedBranches(final int number) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastCreatedBranches");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Branch>>()
            {
                public List<Branch> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastCreatedBranches(number);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Mirrors getLastCreatedBranches but has its own label and its own core method, so its timings
     * are kept apart from those of the created-branches query.
     */
    public List<Branch> getLastModifiedBranches(final int number) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastModifiedBranches");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Branch>>()
            {
                public List<Branch> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastModifiedBranches(number);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Pairs a snapshot ID with a server ID, both typed so that the two kinds of ID cannot be
     * swapped at compile time. The result is whatever DeploymentPackageData the core builds.
     */
    public DeploymentPackageData retrieveDeploymentPackage(final ID<POType.Snapshot> snapshotId, final ID<POType.Server> serverId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.retrieveDeploymentPackage");
        try {
            // Same executor pattern, written in the brace style used around this method. Only the
            // layout differs from the neighbouring methods.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DeploymentPackageData>() {
                public DeploymentPackageData execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).retrieveDeploymentPackage(snapshotId, serverId);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the context and the map of string pairs to the core's export and returns the
     * InstallationPackage it builds. The bean does not read the map.
     */
    public InstallationPackage exportWithMigrationInstruction(final VersioningContext context, final Map<String, String> migrationInstr) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.exportWithMigrationInstruction");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<InstallationPackage>() {
                public InstallationPackage execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).exportWithMigrationInstruction(context, migrationInstr);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes the same map shape as exportWithMigrationInstruction, plus a Server object instead of
     * a server ID. It returns the Deployment record the core creates.
     */
    public Deployment  deploySnapshot(final VersioningContext context, final Server server, final Map<String, String> migrationInstr) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.deploySnapshot");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Deployment>()
            {
                public Deployment execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).deploySnapshot(context, server, migrationInstr);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes only a versioning context and returns the ExportImportPackage the core assembles, with
     * no options on this path.
     */
    public ExportImportPackage exportWithDependencies(final VersioningContext context) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.exportWithDependencies");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExportImportPackage>()
            {
                public ExportImportPackage execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).exportWithDependencies(context);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Receives a path string. The bean neither opens nor checks the file; reading it is left to
     * the core, and any failure there surfaces through handleEjbCall.
     */
    public VersioningContext importUploadedFile(final String filePathOnServer) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.importUploadedFile");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).importUploadedFile(filePathOnServer);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The assignNewIds flag goes to the core as given, and the resulting VersioningContext comes
     * back to the caller.
     */
    public VersioningContext importPackage(final ExportImportPackage archive, final boolean assignNewIds) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.importPackage");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).importPackage(archive,assignNewIds);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Both sides of the returned DiffResult are typed TWTreeElement. The POType argument comes
     * first and is forwarded ahead of the two snapshots, in the same order.
     */
    public DiffResult<TWTreeElement, TWTreeElement> getChangeLists(final POType poType, final Snapshot firstSnapshot, final Snapshot secondSnapshot) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getChangeLists");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DiffResult<TWTreeElement, TWTreeElement>>()
            {
                public DiffResult<TWTreeElement, TWTreeElement> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getChangeLists(poType,firstSnapshot, secondSnapshot);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the two snapshots in their given order and returns the single Snapshot the core
     * picks, which may be null if the core finds none.
     */
    public Snapshot findCommonAncestor(final Snapshot firstSnapshot, final Snapshot secondSnapshot) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.findCommonAncestor");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Snapshot>()
            {
                public Snapshot execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).findCommonAncestor(firstSnapshot, secondSnapshot);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * DiffResult is used raw here, in both the return type and the executor's type argument, so
     * the compiler checks no element types on this result.
     */
    public DiffResult compareSnapshots(final Snapshot firstSnapshot, final Snapshot secondSnapshot) throws RemoteException,
                                                                                               AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.compareSnapshots");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<DiffResult>()
            {
                public DiffResult execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).compareSnapshots(firstSnapshot, secondSnapshot);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * toFavorite is a raw ID, so an ID of any POType is accepted. The executor is typed Void and
     * must return null, and handleEjbCall's result is ignored.
     */
    public void setFavorite(final ID<POType.User> userId, final ID toFavorite, final boolean isFavorite) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.setFavorite");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).setFavorite(userId,toFavorite,isFavorite);
                    // Returning null is the only possible value for a Void executor. It lets a
                    // method with no result reuse the same generic helper.
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The core answers with a Boolean, which is turned into the primitive boolean this method
     * returns.
     */
    public boolean isFavorite(final ID<POType.User> userId, final ID toFavorite) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.isFavorite");
        try {
            Boolean result = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).isFavorite(userId,toFavorite);
                }
            });
            // If the executor yields null, booleanValue throws NullPointerException. This happens
            // inside the try, so the finally block still ends the period. Boolean.TRUE gives true.
            return result.booleanValue();
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * This overload and the one below share the label getFavorites, so their timings are combined.
     */
    public List<UserFavorite> getFavorites(final ID<POType.User> userId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getFavorites");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<UserFavorite>>()
            {
                public List<UserFavorite> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getFavorites(userId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * objectIds is a raw-element List of IDs and is forwarded as given. Narrowing the favorites to
     * these objects is up to the core.
     */
    public List<UserFavorite> getFavorites(final ID<POType.User> userId, final List<ID> objectIds) throws RemoteException,
                                                                                          AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getFavorites");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<UserFavorite>>()
            {
                public List<UserFavorite> execute() throws Exception
                {
                    // The extra parentheses around the lookup do not change its meaning; the
                    // chained getFavorites is called on the looked-up core.
                    return (Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class))
                    .getFavorites(userId, objectIds);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The parameter is named objectToLock but is simply passed to the core's archive. The raw ID
     * accepts any object type, and nothing is returned.
     */
    public void archive(final ID objectToLock) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.archive");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).archive(objectToLock);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * This is the counterpart of archive and takes the same parameter name and type. It returns no
     * value, and a failure appears only as an exception.
     */
    public void unArchive(final ID objectToLock) throws RemoteException, AlraNoException{
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.unArchive");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).unArchive(objectToLock);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the core's list of ProcessAppDeployment entries for one server ID. This bean neither
     * filters nor sorts the list.
     */
    public List<ProcessAppDeployment> getProcessAppDeployments(final ID<POType.Server> serverId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getProcessAppDeployments");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<ProcessAppDeployment>>()
            {
                public List<ProcessAppDeployment> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getProcessAppDeployments(serverId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * The executor yields an Integer, which is auto-unboxed by the return statement. For example,
     * 3 comes back as 3, while a null result throws NullPointerException inside the try.
     */
    public int getBranchServerCount(final ID<POType.Branch> branchId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getBranchServerCount");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
                public Integer execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getBranchServerCount(branchId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns nothing. Whether branching was already on is for the core to handle; the bean just
     * forwards the project ID.
     */
    public void enableBranching(final ID<POType.Project> projectId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.enableBranching");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {

                    // The blank lines around this call are only layout; the body is a single
                    // forward followed by return null.
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).enableBranching(projectId);

                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Mirrors enableBranching with its own label and core method, taking the same typed project
     * ID.
     */
    public void disableBranching(final ID<POType.Project> projectId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.disableBranching");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {

                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).disableBranching(projectId);

                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

     /**
      * Records a RepositoryHistoryAction against a project. The action object is forwarded as
      * given, and nothing is returned to the caller.
      */
     public void addToHistory(final ID<POType.Project> projectId, final RepositoryHistoryAction action) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.addToHistory");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {

                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).addToHistory(projectId,action);

                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the whole history list for a project. getHistoryRange further down asks the core for
     * a slice of it instead.
     */
    public List<RepositoryHistory> getHistory(final ID<POType.Project> projectId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getHistory");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<RepositoryHistory>>()
            {
                public List<RepositoryHistory> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getHistory(projectId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The archived flag is forwarded unchanged. The result holds transfer objects that pair
     * snapshots with dependent projects, as the core builds them.
     */
    public List<SnapshotWithDependentProjectsTO> getToolkitSnapshots(final ID<POType.Branch> branchId, final boolean archived) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getToolkitSnapshots");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<SnapshotWithDependentProjectsTO>>()
            {
                public List<SnapshotWithDependentProjectsTO> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getToolkitSnapshots(branchId, archived);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The map is keyed by typed snapshot IDs and holds Long counts; its values are not read here.
     * addDeploymentsIfMissing goes to the core together with the server ID.
     */
    public void updateDeploymentInfo(final ID<POType.Server> serverId, final Map<ID<POType.Snapshot>,Long> deploymentCounts, final boolean addDeploymentsIfMissing) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.updateDeploymentInfo");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {

                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).updateDeploymentInfo(serverId, deploymentCounts, addDeploymentsIfMissing);


                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * All eleven parameters are captured by the executor, so each must be final. Nine of them are
     * Strings, so the positional order is the only thing that keeps values in their intended
     * slots.
     */
    public Server registerServer(final ID<POType.Server> serverId,
                                      final String serverName,
                                      final String description,
                                      final String serverType,
                                      final String serverAddress,
                                      final String serverPort,
                                      final String providerUrl,
                                      final String designatedUser,
                                      final String designatedPassword,
                                      final boolean offline,
                                      final String processCenterInstallGroup) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.registerServer");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Server>()
            {
                public Server execute() throws Exception
                {
                    // The arguments are forwarded in exactly the declared order. Reordering any of
                    // the String slots would compile but would send values to the wrong core
                    // parameter.
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).registerServer(serverId,serverName,description,
                                                                                                                   serverType,serverAddress,
                                                                                                                   serverPort,providerUrl,
                                                                                                                   designatedUser,designatedPassword,
                                                                                                                   offline,processCenterInstallGroup);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes only a server ID and returns the Server object from the core.
     */
    public Server shutdownServer(final ID<POType.Server> serverId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.shutdownServer");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Server>()
            {
                public Server execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).shutdownServer(serverId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The core returns a Boolean, which is unboxed into this method's boolean result.
     */
    public boolean checkSystemDataAccess() throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.checkSystemDataAccess");
        try
        {
            // booleanValue is chained directly onto handleEjbCall's result. A null Boolean would
            // throw NullPointerException before the finally block ends the period.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
                public Boolean execute() throws Exception {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).checkSystemDataAccess();
                }
            }).booleanValue();
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Adds a dependency from the given context on the snapshot ID dependsOn and returns the
     * ProjectDependency record that the core creates.
     */
    public ProjectDependency addProjectDependency(final VersioningContext context, final ID<POType.Snapshot> dependsOn) throws RemoteException, AlraNoException
    {

        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.addProjectDependency");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProjectDependency>()
            {
                public ProjectDependency execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).addProjectDependency(context, dependsOn);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Identifies the dependency by its own typed ID and the new target by a snapshot ID. All three
     * arguments are forwarded in order.
     */
    public ProjectDependency updateProjectDependency(final VersioningContext context, final ID<POType.ProjectDependency> dependencyId, final ID<POType.Snapshot> toSnapshotId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.updateProjectDependency");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProjectDependency>()
            {
                public ProjectDependency execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).updateProjectDependency(context, dependencyId, toSnapshotId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes the same three arguments as updateProjectDependency but calls a different core method
     * under its own label. Mixing the two up would swap behaviours without any compile error.
     */
    public ProjectDependency ignoreProjectDependencyUpdate(final VersioningContext context,
                                                                              final ID<POType.ProjectDependency> dependencyId, final ID<POType.Snapshot> toSnapshotId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.ignoreProjectDependencyUpdate");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProjectDependency>()
            {
                public ProjectDependency execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).ignoreProjectDependencyUpdate(context, dependencyId, toSnapshotId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The context parameter is named rootContext and is forwarded first, followed by the
     * dependency ID. The method returns no value.
     */
    public void removeProjectDependency(final VersioningContext rootContext, final ID<POType.ProjectDependency> projectDependencyId) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.removeProjectDependency");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).removeProjectDependency(rootContext, projectDependencyId);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    
    /**
     * Creates a snapshot on a branch from a name and description and returns the new Snapshot from
     * the core.
     */
    public Snapshot createSnapshot(final ID<POType.Branch> branchId, final String name, final String description) throws RemoteException, AlraNoException {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createSnapshot");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Snapshot>()
            {
                public Snapshot execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).createSnapshot(branchId, name, description);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Like updateBranch, it takes an ID plus a name and description, and returns the updated
     * Snapshot as the core produces it.
     */
    public Snapshot updateSnapshot(final ID<POType.Snapshot> snapshotId, final String name, final String description) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.updateSnapshot");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Snapshot>()
            {
                public Snapshot execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).updateSnapshot(snapshotId, name, description);
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Imports into the destination context described by importInfo and returns the ImportResult
     * built by the core.
     */
    public ImportResult importModel(final VersioningContext dest, final TWImportInfo importInfo) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.importModel");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ImportResult>()
            {
                public ImportResult execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).importModel(dest, importInfo);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes branch-creation details and an importFile string, and returns the resulting
     * VersioningContext. The file is not touched here.
     */
    public VersioningContext import60Model(final BranchCreationDetails branchDetails, final String importFile) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.import60Model");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).import60Model(branchDetails, importFile);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes a list of AbstractRootPO objects and hands it to the core for committing. The list is
     * forwarded as given, and nothing is returned.
     */
    public void commitPOListFromImport(final List<AbstractRootPO> uncommittedPOList) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.commitPOListFromImport");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).commitPOListFromImport(uncommittedPOList);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Like every item operation below, it takes a source context and a collection of raw IDs and
     * returns a VersioningContext. This one has no destination argument.
     */
    public VersioningContext revertItems(final VersioningContext srcContext, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.revertItems");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).revertItems(srcContext, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Adds a typed destination branch ID between the source context and the IDs. Its move
     * counterpart takes the same three arguments.
     */
    public VersioningContext copyItemsToExistingProject(final VersioningContext srcContext, final ID<POType.Branch> destBranchId, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.copyItemsToExistingProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).copyItemsToExistingProject(srcContext, destBranchId, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The new project's name and the toolkit flag are forwarded between the source context and the
     * IDs, in the same order as in moveItemsToNewProject.
     */
    public VersioningContext copyItemsToNewProject(final VersioningContext srcContext, final String projectName, final boolean isToolkit, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.copyItemsToNewProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).copyItemsToNewProject(srcContext, projectName, isToolkit, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes only the source context and the IDs, because the target is the same project. It uses
     * its own label and core method.
     */
    public VersioningContext duplicateItemsWithinProject(final VersioningContext srcContext, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.duplicateItemsWithinProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).duplicateItemsWithinProject(srcContext, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Has the same signature as copyItemsToExistingProject. Only the label and the core method
     * differ, so a mix-up between the two would compile.
     */
    public VersioningContext moveItemsToExistingProject(final VersioningContext srcContext, final ID<POType.Branch> destBranchId, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.moveItemsToExistingProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).moveItemsToExistingProject(srcContext, destBranchId, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Has the same argument shape as copyItemsToNewProject and is forwarded to the core's move
     * variant.
     */
    public VersioningContext moveItemsToNewProject(final VersioningContext srcContext, final String projectName, final boolean isToolkit, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.moveItemsToNewProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).moveItemsToNewProject(srcContext, projectName, isToolkit, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes a source context and IDs, like revertItems, and calls the core's copyItemsToTip under
     * its own label.
     */
    public VersioningContext copyItemsToTip(final VersioningContext srcContext, final Collection<ID> ids) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.copyItemsToTip");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>()
            {
                public VersioningContext execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).copyItemsToTip(srcContext, ids);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The generic T, bounded by POType.WithUUID, flows from the Reference argument through the
     * executor's TWTreeElement type into the result. Callers therefore get an element typed to the
     * same kind as the reference.
     */
    public <T extends POType.WithUUID<T>> TWTreeElement<T> getBrokenReference(final VersioningContext context, final Reference<T> ref) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getBrokenReference");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWTreeElement<T>>()
            {
                public TWTreeElement<T> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getBrokenReference(context, ref);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The six arguments, including the asset type enum and the long timestamp localLastMod, are
     * forwarded to the core in their declared order.
     */
    public ManagedAsset createManagedAsset(final VersioningContext context,
                                           final String originalPath,
                                           final ManagedAsset.AssetType assetType,
                                           final String mimeType,
                                           final String localPath,
                                           final long localLastMod) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.createManagedAsset");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ManagedAsset>()
            {
                public ManagedAsset execute() throws Exception
                {
                    // The parentheses around the lookup are only grouping; createManagedAsset is
                    // called on the core that was looked up.
                    return (Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class))
                    .createManagedAsset(context, originalPath, assetType, mimeType, localPath, localLastMod);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Sets the default workspace from a typed branch ID. The bean does no checks and returns
     * nothing.
     */
    public void setDefaultWorkspace(final ID<POType.Branch> branchId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.setDefaultWorkspace");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).setDefaultWorkspace(branchId);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The snapshot counterpart of setDefaultWorkspace. The parameter is just named id but is typed
     * to snapshots.
     */
    public void setDefaultSnapshot(final ID<POType.Snapshot> id) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.setDefaultSnapshot");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).setDefaultSnapshot(id);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the same Pair shape as createNewProject, but built by the core from an existing
     * source context.
     */
    public Pair<Project, Branch> cloneProject(final VersioningContext srcContext) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.cloneProject");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Pair<Project, Branch>>()
            {
                public Pair<Project, Branch> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).cloneProject(srcContext);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The count is forwarded unchecked; zero or a negative value reaches the core unchanged. For
     * example, a count of 10 asks the core for at most the last ten, by its own rules.
     */
    public List<Snapshot> getLastNSnapshots(final ID<POType.Branch> branchId, final int numberOfSnapshots) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastNSnapshots");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Snapshot>>()
            {
                public List<Snapshot> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastNSnapshots(branchId, numberOfSnapshots);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The Long from the executor is auto-unboxed by the return. The extra parentheses have no
     * effect, and a null value would throw NullPointerException inside the try.
     */
    public long getLastSnapshotCacheUpdate(final ID<POType.Branch> branchId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastSnapshotCacheUpdate");
        try
        {
            return (handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastSnapshotCacheUpdate(branchId);
                }
            }));
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

   /**
    * Returns the core's list of named snapshots for a branch. This bean does not page the list;
    * getSnapshotRange below passes a start and a count instead.
    */
   public List<Snapshot> getAllNamedSnapshots(final ID<POType.Branch> branchId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getAllNamedSnapshots");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Snapshot>>()
            {
                public List<Snapshot> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getAllNamedSnapshots(branchId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    
    /**
     * The branch ID is named tipId here. start and numberOfSnapshots are forwarded unchecked, so
     * for example start 20 with count 10 reaches the core as 20 and 10, and the core decides what
     * those positions mean.
     */
    public List<Snapshot> getSnapshotRange(final ID<POType.Branch> tipId, final int start, final int numberOfSnapshots) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getSnapshotRange");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Snapshot>>()
            {
                public List<Snapshot> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getSnapshotRange(tipId, start, numberOfSnapshots);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    /**
     * This is the paged form of getHistory. For example, start 0 with numberOfEntries 25 is passed
     * to the core unchanged; bounds are the core's concern.
     */
    public List<RepositoryHistory> getHistoryRange(final ID<POType.Project> projectId, final int start, final int numberOfEntries) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getHistoryRange");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<RepositoryHistory>>()
            {
                public List<RepositoryHistory> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getHistoryRange(projectId, start, numberOfEntries);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The Long result is auto-unboxed through the parenthesized return, as in
     * getLastSnapshotCacheUpdate.
     */
    public long getLastRepositoryHistoryCacheUpdate(final ID<POType.Project> projectId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastRepositoryHistoryCacheUpdate");
        try
        {
            return (handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastRepositoryHistoryCacheUpdate(projectId);
                }
            }));
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
     /**
      * Forwards only the toolkits flag. Choosing between toolkits and other projects is the core's
      * job.
      */
     public List<Project> getAllProjects(final boolean toolkits) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getAllProjects");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Project>>()
            {
                public List<Project> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getAllProjects(toolkits);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    /**
     * Narrows the project list to one user ID, with the toolkits flag forwarded after it.
     */
    public List<Project> getProjectReadableBy(final ID<POType.User> userId, final boolean toolkits) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getProjectReadableBy");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Project>>()
            {
                public List<Project> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getProjectReadableBy(userId, toolkits);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Unlike getProjectReadableBy, it takes no user ID; only the toolkits flag reaches the core.
     */
    public List<Project> getAllReadableProjects(final boolean toolkits) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getAllReadableProjects");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Project>>()
            {
                public List<Project> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getAllReadableProjects(toolkits);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
     /**
      * Unboxing is explicit here through longValue rather than through the return. The effect is
      * the same, including NullPointerException if the value is null.
      */
     public long getLastProjectCacheUpdate(final boolean toolkits) throws RemoteException, AlraNoException
    {
       int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastProjectCacheUpdate");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastProjectCacheUpdate(toolkits);
                }
            }).longValue();
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }    
     
    /**
     * Takes no arguments and unboxes the core's Long with longValue before the finally block ends
     * the period.
     */
    public long getLastSnapshotDeploymentCacheUpdate() throws RemoteException, AlraNoException
    {
       int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastSnapshotDeploymentCacheUpdate");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastSnapshotDeploymentCacheUpdate();
                }
            }).longValue();
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }    
     /**
      * Returns the list of Deployment records for one snapshot ID, as the core returns it.
      */
     public List<Deployment> getDeployments(final ID<POType.Snapshot> snapshotId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getDeployments");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Deployment>>()
            {
                public List<Deployment> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getDeployments(snapshotId);
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
    /**
     * The server-scoped counterpart of getLastSnapshotDeploymentCacheUpdate. It takes a server ID
     * and unboxes with longValue.
     */
    public long getLastServerDeploymentCacheUpdate(final ID<POType.Server> serverId) throws RemoteException, AlraNoException
    {
       int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.getLastServerDeploymentCacheUpdate");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class).getLastServerDeploymentCacheUpdate(serverId);
                }
            }).longValue();
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
    
     /**
      * Four arguments, a snapshot ID, the migration instructions, the package and the desired
      * status, are forwarded in this order. No value is returned.
      */
     public void performInstallationAndMigration(final ID<POType.Snapshot> snapshotId,
                                                 final List<MigrationInstruction> migrationInstructions,
                                                 final ExportImportPackage archive,
                                                 final InstallationStatus desiredStatus)
            throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("RepositoryServicesCore.performInstallationAndMigration");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    // Holding the lookup in a local typed RepositoryServicesDelegate shows that
                    // the registry's result is assignable to that interface. Every other method
                    // here calls it through the same type inline.
                    final RepositoryServicesDelegate repositoryServicesDelegate =
                            Registry.getInstance().getEjbCore(RepositoryServicesCore.class, RepositoryServicesDelegate.class);
                    // The local is used once, so this is the same single forward the other methods
                    // make, only split over two statements.
                    repositoryServicesDelegate.performInstallationAndMigration(snapshotId, migrationInstructions, archive, desiredStatus);
                    return null;
                }
            });
        } finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
