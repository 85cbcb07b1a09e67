/*
 * Serves the runtime side of snapshots: it resolves versioning contexts from project acronyms,
 * creates and queries favorites that expose the items of a snapshot and its dependencies, lists
 * installed snapshots through configured SQL templates, runs installation services across a
 * snapshot's dependency tree, and moves EPV values, environment variables, participant groups,
 * active and default flags and BPD instances from source snapshots to a destination. All calls
 * share the JDBC template, three MessageFormat query templates and the static installation DAO.
 * migrateInstances moves instances only once the destination's installation record shows
 * GlobalAssetMigrated or IncompleteInstancesMigrated, a status that changeInstallationStatus can
 * write.
 */
package com.alvilin.server.ejb.runtime;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.TWEpvTreeElement;
import com.alvilin.client.delegate.common.TWReportTreeElement;
import com.alvilin.client.delegate.common.TWSLATreeElement;
import com.alvilin.client.delegate.common.TWScoreboardTreeElement;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.EnvironmentVariableValueFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.WSHelper;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RepositoryConfig;
import com.alvilin.core.config.server.RuntimeConfig;
import com.alvilin.core.deployment.InstallmentStateMachine;
import com.alvilin.core.routing.Address;
import com.alvilin.core.util.MessageCache;
import com.alvilin.core.util.NameCollisionResolver;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.FavoriteDAO;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;
import com.alvilin.server.ejb.persistence.dao.TimeSchedulePeriodDAO;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Each public method carries a TransactionType annotation with its propagation. Most reads use
 * SUPPORTS and join a caller's transaction if one exists, and writes use REQUIRED.
 * migrateInstances uses NEVER because it opens a separate REQUIRES_NEW transaction for each
 * migration instruction.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.runtime.RuntimeServicesBean")
public class RuntimeServicesCore implements RuntimeServicesDelegate
{
    private static final Logger log = Logger.getLogger(RuntimeServicesCore.class);

    /**
     * Shared Spring JDBC template from the registry. Every raw SQL read in this class goes through
     * it: installed snapshot lists, instance id selection for migrate and delete, exposed item
     * lists and favorite-enabled flags.
     */
    private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);

    /**
     * Source of the configured SQL texts. The three MessageFormat fields below read their patterns
     * from it once, when this object is constructed.
     */
    private final RuntimeConfig runtimeConfig = TWConfiguration.getInstance().getServer().getRuntime();

    /**
     * Pattern for the installed snapshot list. getInstalledSnapshots fills placeholder {0} with an
     * extra WHERE fragment and {1} with an ORDER BY list before the text is run as SQL.
     */
    private final MessageFormat findInstalledSnapshotsQueryFormat = new MessageFormat(runtimeConfig.getFindInstalledSnapshotsQuery());
    /**
     * Pattern for one snapshot. getSpecificInstalledSnapshot fills {0} with the snapshot UUID, {1}
     * with the filter fragment, {2} with the ORDER BY list and {3} with the tip flag character.
     */
    private final MessageFormat findSpecificInstalledSnapshotQueryFormat = new MessageFormat(runtimeConfig.getFindSpecificInstalledSnapshotQuery());
    /**
     * Pattern for branch tip rows. getInstalledSnapshots fills {0} with an empty filter and {1}
     * with a project and branch ordering.
     */
    private final MessageFormat findBranchTipQueryFormat = new MessageFormat(runtimeConfig.getFindBranchTipQuery());

    /**
     * Supplies the SQL that selects the BPD instances of a deployed snapshot; migrate,
     * deleteInstance and getInstanceRunningInSnapshot all run that same query.
     */
    private final RepositoryConfig repositoryConfig = TWConfiguration.getInstance().getServer().getRepository();

    /**
     * Project dependency lookup that executeInstallationServiceHelper uses to find which snapshots
     * a snapshot depends on, so their installation services run first.
     */
    private static final ContextDependenciesLookup contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

    /**
     * Installation record DAO shared by migrateInstances, changeInstallationStatus and
     * getInstallationStatus. Several methods declare a local variable also named dao, which hides
     * this field inside them.
     */
    private static final InstallationDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_INSTALLATION);

    /**
     * Resolves the context of the project with the fixed acronym "test" through
     * getVersioningContextByName, so it throws the same exceptions when that project or its
     * branches are missing.
     */
    @TransactionType(propagation= Propagation.SUPPORTS)
    public VersioningContext getTestingVersioningContext() throws AlraNoException
    {
        ThunderdomeMarker.todoNeedsIssue("When legacy tests will be migrated to Thunderdome this needs to be removed.");
        String shortName = "test";
        return getVersioningContextByName(shortName);
    }

    /**
     * Resolves the context of the project with the fixed acronym "TWP" through
     * getVersioningContextByName.
     */
    @TransactionType(propagation= Propagation.SUPPORTS)
    public VersioningContext getLegacyPortalVersioningContext() throws AlraNoException
    {
        String shortName = "TWP";
        return getVersioningContextByName(shortName);
    }

    /**
     * Looks up the project with the fixed acronym "ADHOC". Unlike the other fixed-acronym lookups
     * it does not propagate the failure: when the project or its branches are missing, the caught
     * AlraNoException turns into a null return.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
	public VersioningContext getLegacyAdhocVersioningContext() throws AlraNoException {
		String shortName = "ADHOC";
        VersioningContext versioningContext;
		try
		{
			versioningContext = getVersioningContextByName(shortName);
		}
		catch (AlraNoException e)
		{
			versioningContext = null;
		}
        return versioningContext;
	}

    /**
     * Finds the default snapshot of the project with the given acronym across all of its branches,
     * falling back to the last snapshot of the first branch. It throws when no project has the
     * acronym or the project has no branches. The result is always a snapshot context and never a
     * branch tip.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public VersioningContext getVersioningContextByName(String shortName) throws AlraNoException
    {
        final Project defaultProject = ProjectFactory.getInstance().findByShortName(shortName);
        if (defaultProject == null)
        {
            throw new AlraNoException("No project found with Acronym: " + shortName);
        }

        Snapshot defaultSnapshot = null;
        List<Branch> branches = BranchFactory.getInstance().findByProject(defaultProject.getId());
        // The break below leaves only the inner snapshot loop. The outer loop keeps scanning, so
        // when two branches each hold a default snapshot, the one on the later branch in the list
        // is returned.
        for (Branch branch : branches)
        {
            List<Snapshot> snapshots = SnapshotFactory.getInstance().findByBranch(branch.getId());
            for (Snapshot snapshot : snapshots)
            {
                if (snapshot.getIsDefault())
                {
                    defaultSnapshot = snapshot;
                    break;
                }
            }
        }

        // Fallback when no snapshot is flagged as default: take the first branch from the factory
        // list and the last snapshot of its list. For example, with branches [B1, B2] and B1
        // holding snapshots [S1, S2, S3], S3 is used.
        if (defaultSnapshot == null)
        {
            if (branches.size() > 0)
            {
                Branch defaultBranch = branches.get(0);
                List<Snapshot> snapshots = SnapshotFactory.getInstance().findByBranch(defaultBranch.getId());
                // An empty snapshot list on the first branch makes get(size()-1) call get(-1),
                // which throws IndexOutOfBoundsException instead of an AlraNoException.
                defaultSnapshot = snapshots.get(snapshots.size()-1);
            }
            else
            {
                throw new AlraNoException("No default branch found for project with Acronym: " + shortName);
            }
        }
        return VersioningContext.forSnapshot(defaultSnapshot.getId());
    }

    /**
     * Resolves the context for the compatibility-mode default process app. Its acronym comes from
     * configuration, and unlike getVersioningContextByName it only looks at the branch named
     * exactly "Main".
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public VersioningContext getLegacyDefaultVersioningContext() throws AlraNoException
    {
        final String shortName = TWConfiguration.getInstance().getCommon().getAlrano6Compatibility().getDefaultProcessAppShortName();
        final Project defaultProject = ProjectFactory.getInstance().findByShortName(shortName);
        if (defaultProject == null)
        {
            throw new AlraNoException("No project found with Acronym: " + shortName);
        }

        List<Branch> branches = BranchFactory.getInstance().findByProject(defaultProject.getId());
        Branch defaultBranch = null;
        for (Branch branch : branches)
        {
            // The name match is a case-sensitive equals, so a branch named "main" is not accepted
            // and the method throws below.
            if ("Main".equals(branch.getName()))
            {
                defaultBranch = branch;
                break;
            }
        }

        if (defaultBranch == null)
        {
            throw new AlraNoException("No default branch found for project with Acronym: " + shortName);
        }

        Snapshot defaultSnapshot = null;
        List<Snapshot> snapshots = SnapshotFactory.getInstance().findByBranch(defaultBranch.getId());
        for (Snapshot snapshot : snapshots)
        {
            if (snapshot.getIsDefault())
            {
                defaultSnapshot = snapshot;
                break;
            }
        }

        // With no snapshot flagged as default on Main, the last snapshot in the factory's list is
        // used. An empty list makes get(-1) throw IndexOutOfBoundsException.
        if (defaultSnapshot == null)
        {
            defaultSnapshot = snapshots.get(snapshots.size()-1);
        }
        return VersioningContext.forSnapshot(defaultSnapshot.getId());
    }

    /**
     * Uses the current user from the security delegate and delegates to the two-argument overload.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType) throws AlraNoException
    {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getActiveFavoriteOfServiceExposeType(exposedType, userId);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType) throws AlraNoException
    {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getFavoriteOfServiceExposeType(exposedType, userId);
    }

    /**
     * Returns the user's favorites whose stored exposed-service value maps, through
     * ExposedType.fromDbValue, to the requested type. It differs from
     * getFavoriteOfServiceExposeType only in passing true instead of false as the DAO's last
     * argument.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType, ID<POType.User> userId) throws AlraNoException
    {
        FavoriteDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        return dao.findFavoritesExposedToUser(userId, new UnaryPredicate<Favorite>()
        {
            public boolean execute(Favorite po)
            {
                return exposedType.equals(TWProcess.ExposedType.fromDbValue(po.getExposedServiceType()));
            }
        }, true);
    }

    /**
     * Same predicate as getActiveFavoriteOfServiceExposeType, but passes false as the DAO's last
     * argument.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType, ID<POType.User> userId) throws AlraNoException
    {
        FavoriteDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        return dao.findFavoritesExposedToUser(userId, new UnaryPredicate<Favorite>()
        {
            public boolean execute(Favorite po)
            {
                return exposedType.equals(TWProcess.ExposedType.fromDbValue(po.getExposedServiceType()));
            }
        }, false);
    }

    /**
     * Uses the current user and delegates to the two-argument overload, which calls the DAO's
     * two-argument lookup.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws AlraNoException
    {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getFavoritesWithFilter(filter, userId);
    }

    /**
     * Uses the current user and delegates to the overload that passes true to the DAO.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoritesWithFilter(final UnaryPredicate<Favorite> filter) throws AlraNoException
    {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getActiveFavoritesWithFilter(filter, userId);
    }

    /**
     * The filter is handed to the DAO unchanged; the trailing true is the only difference from
     * getFavoritesWithFilter(filter, userId).
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoritesWithFilter(final UnaryPredicate<Favorite> filter, ID<POType.User> userId) throws AlraNoException
    {
        FavoriteDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        return dao.findFavoritesExposedToUser(userId, filter, true);
    }

    /**
     * Uses the DAO overload without the boolean flag, so no extra flag is applied beyond the
     * caller's filter.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesWithFilter(final UnaryPredicate<Favorite> filter, ID<POType.User> userId) throws AlraNoException
    {
        FavoriteDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        return dao.findFavoritesExposedToUser(userId, filter);
    }

    /**
     * Tells whether any enabled favorite exposes itemRef to the user in the given context. A tip
     * context matches tip favorites on the same branch, and a snapshot context matches non-tip
     * favorites of the same snapshot. The full favorite list for the user is loaded and filtered
     * in memory, and the result is true as soon as at least one favorite passes the filter.
     */
    @TransactionType(propagation= Propagation.SUPPORTS)
    public boolean itemIsExposedToUser(final Reference<?> itemRef, ID<POType.User> userId, final VersioningContext context) throws AlraNoException
    {
        List<Favorite> favorites = getFavoritesWithFilter(new UnaryPredicate<Favorite>()
        {
            public boolean execute(Favorite fave)
            {
                // The tip check picks which field identifies the context. A tip favorite is keyed
                // by branch id and a snapshot favorite by snapshot id, so the two kinds never
                // match each other's context.
                if (context.isTip())
                {
                    ID<POType.Branch> branchId = context.getBranchId();
                    return fave.getTip() &&
                            fave.getBranchId().equals(branchId) &&
                            itemRef.equals(fave.getItemRef()) &&
                            fave.getEnabled();
                }
                else
                {
                    ID<POType.Snapshot> snapshotId = context.getSnapshotId();
                    return (!fave.getTip() &&
                            snapshotId.equals(fave.getSnapshotId()) &&
                            itemRef.equals(fave.getItemRef()) &&
                            fave.getEnabled());
                }
            }
        }, userId);
        return favorites.size() > 0;
    }

    /**
     * Creates favorites for every exposed item in the snapshot and in every dependency context
     * reached from it, then saves them together with the branch's existing tip favorites in one
     * save call. In a repository environment it also creates tip favorites for items that have
     * none yet, and it marks the snapshot as installed.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void expose(VersioningContext context) throws AlraNoException
    {
        ThunderdomeMarker.todo("THU-4420");
        // Everything below reads getSnapshotId, so a tip context is turned into a snapshot context
        // first.
        context = VersioningContext.toSnapshot(context);

        Snapshot sn = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId(), false);
        Date d = new Date(System.currentTimeMillis());
        // The snapshot name falls back to today's java.sql.Date text in yyyy-mm-dd form; it is
        // used only when report favorites are named.
        final String snapshotName = sn.getName() == null ? d.toString() : sn.getName();

        final ID<POType.Snapshot> snapshotId = context.getSnapshotId();
        // One timestamp for the whole call, so every favorite created by one exposure has the same
        // effective date.
        final Timestamp effDate = new Timestamp(System.currentTimeMillis());

        // Collects all new favorites and the re-pointed tip favorites. The visitor's helper
        // methods add to it, and it is written once at the end of this method.
        final List<Favorite> favorites = CollectionsFactory.newArrayList();

        List<Favorite> tipFavorites = FavoriteFactory.getInstance().findByTip(true, context.getBranchId());

        // Item references of the branch's current tip favorites. createFavorite creates a new tip
        // favorite only for references missing from this list, so an item that already has a tip
        // favorite keeps its existing one instead of getting a duplicate.
        List<Reference<?>> tipReferenceList = CollectionsFactory.transformCollection(tipFavorites, new UnaryFunction<Favorite,Reference<?>,AlraNoRuntimeException>()
        {
            public Reference<?> execute(Favorite favorite)
            {
                return favorite.getItemRef();
            }
        });

        // Read once here for the performance-metric branch inside the visitor. createFavorite asks
        // the environment delegate again on each call.
        boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();

        // Visits the snapshot context and its dependency contexts breadth first, each with the
        // dependency path that leads to it. The visit method returns false for every context.
        ReferenceHelper.breadthFirstVisit(context, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(DependencyPath path, VersioningContext context)
            {
                // The lookup is keyed by the pair of context and element type and returns the BPD
                // tree elements of the visited context, keyed by reference.
                final Map<Reference<?>, TWTreeBPDElement> bpdElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.BPD));
                for (TWTreeBPDElement bpdElement : bpdElements.values())
                {
                    // A BPD exposed as a startable process. The snapshot favorite and the tip
                    // favorite, whichever were created, both get the STARTABLE_PROCESS type and
                    // the BPD version id.
                    if (bpdElement.getExposedParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedParticipantRef());

                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue());
                            pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                        
                        if (pair.getSecond() != null)
                        {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }

                    // Same handling for BPDs exposed for business data, with the
                    // BUSINESSDATA_PROCESS type. One BPD can yield several favorites, one for each
                    // kind of exposure it has.
                    if (bpdElement.getExposedBusinessDataParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedBusinessDataParticipantRef());

                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.getDbValue());
                            pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                        
                        if (pair.getSecond() != null)
                        {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }

                    // Performance-metric exposure. In a repository the new snapshot favorite is
                    // taken back out of the favorites list, so only the tip favorite, if one was
                    // created, is saved. Elsewhere the snapshot favorite gets the
                    // EXPOSE_PERF_METRIC type, and because createFavorite only makes tips in a
                    // repository, the second element is then null.
                    if (bpdElement.getExposedPerformanceMetricParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedPerformanceMetricParticipantRef());

                        if (!isRepository)
                        {
                            if (pair.getFirst() != null)
                            {
                                pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.EXPOSE_PERF_METRIC.getDbValue());
                                pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                            }
                        }
                        else
                        {
                            if (pair.getFirst() != null)
                            {
                                favorites.remove(pair.getFirst());
                            }
                        }
                        if (pair.getSecond() != null)
                        {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.EXPOSE_PERF_METRIC.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }
                }

                // Services exposed to a participant. The exposed service type is copied from the
                // tree element into both favorites, together with the process version id.
                final Map<Reference<?>, TWTreeProcessElement> serviceElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.TWProcess));
                for (TWTreeProcessElement processElement : serviceElements.values())
                {
                    if (processElement.getExposedParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, processElement, processElement.getExposedParticipantRef());
                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setExposedServiceType(processElement.getExposedType());
                            pair.getFirst().setCachedProcessVersionId(processElement.getVersionId());
                        }
                        if (pair.getSecond() != null)
                        {
                            pair.getSecond().setExposedServiceType(processElement.getExposedType());
                            pair.getSecond().setCachedProcessVersionId(processElement.getVersionId());
                        }
                    }

                }

                // Scoreboards: only the snapshot favorite gets the cached scoreboard version id. A
                // tip favorite created for the same scoreboard is saved without it.
                final Map<Reference<?>, TWScoreboardTreeElement> scbdElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.Scoreboard));
                for (TWScoreboardTreeElement scoreboardElement : scbdElements.values())
                {
                    if (scoreboardElement.getExposedParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> fav = createFavorite(path, context, scoreboardElement, scoreboardElement.getExposedParticipantRef());
                        if (fav.getFirst() != null)
                        {
                            fav.getFirst().setCachedScbdVersionId(scoreboardElement.getVersionId());
                        }
                    }
                }

                // Reports are handled like scoreboards: the version id goes on the snapshot
                // favorite only.
                final Map<Reference<?>, TWReportTreeElement> reportElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.Report));
                for (TWReportTreeElement reportElement : reportElements.values())
                {
                    if (reportElement.getExposedParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, reportElement, reportElement.getExposedParticipantRef());
                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setCachedReportVersionId(reportElement.getVersionId());
                        }
                    }
                }

                // EPVs exposed to a participant: the EPV version id goes on the snapshot favorite
                // only.
                final Map<Reference<?>, TWEpvTreeElement> epvElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.Epv));
                for (TWEpvTreeElement epvElement : epvElements.values())
                {
                    if (epvElement.getExposedParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, epvElement, epvElement.getExposedParticipantRef());
                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setCachedEpvVersionId(epvElement.getVersionId());
                        }
                    }
                }

                // UCAs need no participant. Each UCA whose element reports enabled gets favorites
                // with no group id.
                final Map<Reference<?>, UCATreeElement> ucaElements = RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.UCA));
                for (UCATreeElement ucaElement : ucaElements.values())
                {
                    if (ucaElement.isEnabled())
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, ucaElement);
                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setCachedUcaVersionId(ucaElement.getVersionId());
                        }
                    }
                }

                // Every web service in the visited context gets favorites, with no participant and
                // no enabled check.
                final Map<Reference<?>, TWTreeElement<POType.WebService>> wsElements = (RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.WebService)));
                for (TWTreeElement<POType.WebService> wsElement : wsElements.values())
                {
                    Pair<Favorite, Favorite> pair = createFavorite(path, context, wsElement);
                    if (pair.getFirst() != null)
                    {
                        pair.getFirst().setCachedWsVersionId(wsElement.getVersionId());
                    }
                }

                // SLAs use getParticipantRef rather than an exposed-participant reference, and
                // only SLAs that have one are exposed.
                final Map<Reference<?>, TWSLATreeElement> slaElements = (RuntimeServicesCore.getContextAndTypeTreeElementsLookup().lookup(Pair.<VersioningContext,POType>create(context, POType.SLA)));
                for (TWSLATreeElement slaElement : slaElements.values())
                {
                    if (slaElement.getParticipantRef() != null)
                    {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, slaElement, slaElement.getParticipantRef());
                        if (pair.getFirst() != null)
                        {
                            pair.getFirst().setCachedSlaVersionId(slaElement.getVersionId());
                        }
                    }
                }

                return false;
            }

            /**
             * Creates a favorite for a UCA, which needs no participant.
             */
            private Pair<Favorite, Favorite> createFavorite(DependencyPath path, VersioningContext context, UCATreeElement element)
            {
                // Passing a null participant skips group resolution, so the favorite is saved with
                // a null group id.
                return createFavorite(path, context, element, null);
            }

            /**
             * Creates a favorite for a web service, which needs no participant.
             */
            private Pair<Favorite, Favorite> createFavorite(DependencyPath path, VersioningContext context, TWTreeElement<POType.WebService> element)
            {
                return createFavorite(path, context, element, null);
            }

            /**
             * Creates a favorite and corresponding favorite tip.  The favorite tip is only created if the
             * environment is a repository and the item has no tip favorite yet.
             *
             * @param path  The dependency path to be used to construct reference
             * @param context  The originating versioning context (for group resolution)
             * @param element  The element to which this favorite refers
             * @param participantRef  The participant ref (yields group ID)
             * @return  A pair containing objects where Favorite is in first Pair position and tip favorite is in the
             *     second Pair position.  Null values are plausible for either of these positions.
             */
            private Pair<Favorite, Favorite> createFavorite(DependencyPath path, VersioningContext context, TWTreeElement element, Reference<POType.Participant> participantRef)
            {
                // Participant rule: any element type other than UCA or WebService needs a
                // participant reference. For example, a BPD element with a null reference throws
                // this unchecked exception, which is not caught in this visitor.
                POType type = element.getElementType();
                if ((type != POType.UCA)  && (type != POType.WebService) && participantRef == null)
                {
                    throw new AlraNoRuntimeException("Participant is required for non-UCA/WS Favorite");
                }

                // The reference joins the dependency path to the element id, so the same element
                // reached through two different paths gives two distinct item references. The same
                // object is compared against tipReferenceList and stored on both favorites.
                Reference<?> itemRef = new Reference(path, element.getId());
                Favorite favTip = null;
                try
                {
                    boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
                    // A tip favorite is created only in a repository environment and only when the
                    // branch has no tip favorite for this reference yet.
                    if (isRepository && (!tipReferenceList.contains(itemRef)))
                    {
                        // The tip favorite's group is resolved against the tip of the branch,
                        // while the snapshot favorite's group is resolved against the visited
                        // context.
                        VersioningContext branchTipContext = VersioningContext.forTipOfBranch(context.getBranchId());

                        favTip = FavoriteFactory.getInstance().create();
                        ID<POType.UserGroup> groupId = null;
                        if (participantRef != null)
                        {
                            groupId = resolveToGroup(branchTipContext, participantRef);
                        }

                        favTip.setName(element.getName());
                        favTip.setSnapshotId(snapshotId);
                        favTip.setGroupId(groupId);
                        favTip.setEffectiveDate(effDate);
                        favTip.setItem(itemRef);
                        favTip.setTip(true);
                        favTip.setEnabled(true);

                        // The tip favorite joins the list only after group resolution succeeded.
                        // If resolveToGroup throws, the created object is dropped, logged and
                        // returned as null.
                        favorites.add(favTip);
                    }
                }
                catch (AlraNoException e)
                {
                    log.error("failed to create favorite for " + element, e);
                    favTip = null;
                }

                Favorite fav = null;

                try
                {
                    fav = FavoriteFactory.getInstance().create();
                    ID<POType.UserGroup> groupId = null;
                    if (participantRef != null)
                    {
                        // Fails with AlraNoException when the participant resolves to an address
                        // that is not a group. The catch below then logs and returns null as the
                        // first element, and every caller checks for null before using it.
                        groupId = resolveToGroup(context, participantRef);
                    }

                    fav.setName(element.getName());
                    fav.setSnapshotId(snapshotId);
                    fav.setGroupId(groupId);
                    fav.setEffectiveDate(effDate);
                    fav.setItem(itemRef);
                    fav.setEnabled(true);

                    favorites.add(fav);
                }
                catch (AlraNoException e)
                {
                    log.error("failed to create favorite for " + element, e);
                    fav = null;
                }

                // The first element is the snapshot favorite and the second the tip favorite, and
                // either may be null. Both are already in the favorites list when they are
                // returned, so the callers' setters change objects that will be saved.
                return Pair.create(fav, favTip);
            }

            private void exposeScoreboardReports(DependencyPath path, VersioningContext context, TWScoreboardTreeElement scoreboardElement)
            {
                try
                {
                    Reference<POType.Scoreboard> scoreboardRef = Reference.prepend(path, Reference.getLocalReference(scoreboardElement.getId()));
                    Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(context, scoreboardRef);

                    ID<POType.UserGroup> groupId = resolveToGroup(context, Reference.prepend(scoreboardRef.getDependencyPath(), scoreboard.getParticipantRef()));

                    for (ScoreboardReportLink link : scoreboard.getScoreboardReportLinks())
                    {
                        Reference<POType.Report> reportRef = Reference.prepend(scoreboardRef.getDependencyPath(), link.getReportRef());
                        Report rep = ReportFactory.getInstance().findByPrimaryKey(context, reportRef);
                        Favorite fav = FavoriteFactory.getInstance().create();
                        fav.setName(rep.getName() + "_" + snapshotName);
                        fav.setSnapshotId(snapshotId);
                        fav.setGroupId(groupId);
                        fav.setEffectiveDate(effDate);
                        fav.setItem(link.getReportRef());
                        fav.setCachedReportVersionId(rep.getVersionId());

                        favorites.add(fav);
                    }
                }
                catch (AlraNoException e)
                {
                    log.error("An exception occured during exposing reports for scoreboard=(" + scoreboardElement + ")");
                }
            }
        });

        // Update Favorite table with its cached tips
        for (Favorite favorite : tipFavorites)
        {
            favorite.setSnapshotId(snapshotId);
            favorites.add(favorite);
        }

        // In a repository the snapshot is read again, marked as installed and saved before the
        // favorites are written.
        if (isRepository)
        {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId(), false);
            snapshot.setIsInstalled(true);
            SnapshotFactory.getInstance().save(snapshot);
        }
	// One save call writes all new favorites and the updated tip favorites.
	FavoriteFactory.getInstance().save(favorites);
    }

    /**
     * Resolves a participant to its address in the given context through the participant groups
     * delegate. Only group addresses are accepted, and the group is fetched or created by name
     * through GroupCore. Any other address kind throws, which createFavorite catches and logs.
     */
    private ID<POType.UserGroup> resolveToGroup(VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws AlraNoException
    {
        Address address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootVersioningContext, participantRef);
        if (address.isToGroup())
        {
            return GroupCore.getOrCreateGroup(address.getName()).getId();
        }
        else
        {
            throw new AlraNoException("Can only expose items to participant groups are defined as having members");
        }
    }


    /**
     * Builds the installed snapshot list from configured SQL. When includedBranchTip is true,
     * branch tip rows come first, ordered by project and branch. Snapshot rows follow, filtered
     * and sorted by the SortedFilter. Both queries are formatted into SQL text and run with no
     * bind parameters.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<InstalledSnapshot> getInstalledSnapshots(SortedFilter sorter, boolean includedBranchTip) throws AlraNoException
    {
        final List<InstalledSnapshot> installedSnapshots = new ArrayList<InstalledSnapshot>();
        // Positions in args match the placeholders {0} and {1} of both MessageFormat patterns used
        // here.
        final int WHERE_CLAUSE_INDEX = 0;
        final int ORDER_BY_CLAUSE_INDEX = 1;
        Object args[] = new Object[2];
        if (includedBranchTip)
        {
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, branchName ASC";
            // The tip query gets an empty filter. The args array is then reused, and the switch
            // below overwrites both slots before the snapshot query is formatted.
            args[WHERE_CLAUSE_INDEX] = "";
            final String branchTipQuery = findBranchTipQueryFormat.format(args);
            jdbc.getJdbcOperations().query(branchTipQuery, new Object[]{}, new ResultSetExtractor()
            {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                {
                    while (rs.next())
                    {
                        // Tip rows carry only project and branch data. Snapshot id, name, flags
                        // and counts stay unset on them.
                        InstalledSnapshot result = new InstalledSnapshot();
                        result.setTip(true);
                        result.setProjectName(rs.getString("projectName"));
                        result.setProjectShortName(rs.getString("projectShortName"));
                        result.setBranchName(rs.getString("branchName"));
                        result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                        result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));
                        installedSnapshots.add(result);
                    }
                    return null;
                }
            });
        }
        // Maps the filter type to a WHERE fragment. Active keeps rows whose snaps.is_active is
        // 'T', Default keeps rows whose snaps.is_default is 'T', and None or any other value adds
        // nothing. Each fragment begins with "and", so it extends a condition already present in
        // the configured query.
        switch (sorter.getFilterType())
        {
            case Active:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_active='T'";
                break;
            case Default:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_default='T'";
                break;
            case None:
            default:
                args[WHERE_CLAUSE_INDEX] = "";
                break;
        }
        // Date sorting puts the most recently deployed snapshots first, then orders by project and
        // snapshot name. Any other sort type orders only by project and snapshot name.
        if (sorter.getSortType().equals(SortedFilter.SortType.Date))
        {
            args[ORDER_BY_CLAUSE_INDEX] = "snapshotDeployedOn DESC, projectName ASC, snapshotName ASC";
        }
        else
        {
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, snapshotName ASC";
        }
        final String query = findInstalledSnapshotsQueryFormat.format(args);
        jdbc.getJdbcOperations().query(query, new Object[]{}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException
            {
                while (rs.next())
                {
                    InstalledSnapshot result = new InstalledSnapshot();
                    result.setProjectName(rs.getString("projectName"));
                    result.setProjectShortName(rs.getString("projectShortName"));
                    result.setSnapshotID(ID.get(POType.Snapshot, rs.getString("snapshotID")));
                    result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                    result.setBranchName(rs.getString("branchName"));
                    result.setTip(false);
                    String ssName = rs.getString("snapshotName");
                    // A null snapshot name is shown as the fixed text "[Unnamed Snapshot]".
                    result.setSnapshotName((ssName != null) ? ssName : "[Unnamed Snapshot]");
                    // The active, default and installed flags are stored as characters and turned
                    // into booleans by DAOHelper.charToBoolean.
                    result.setActive(DAOHelper.charToBoolean(rs.getString("isActive")));
                    result.setDefault(DAOHelper.charToBoolean(rs.getString("isDefault")));
                    result.setInstalled(DAOHelper.charToBoolean(rs.getString("isInstalled")));
                    result.setSnapshotDeployedOn(rs.getTimestamp("snapshotDeployedOn"));
                    result.setBPDName(rs.getString("bpdName"));
                    result.setInstancesRunning(rs.getInt("instancesRunning"));
                    result.setInstancesFailed(rs.getInt("instancesFailed"));
                    result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));
                    installedSnapshots.add(result);
                }
                return null;
            }
        });
        return ((installedSnapshots != null) ? installedSnapshots : Collections.<InstalledSnapshot>emptyList());
    }


    /**
     * Same filter and sort handling as getInstalledSnapshots, for the single snapshot given by id.
     * The placeholder positions shift by one because the snapshot UUID occupies {0}, and the tip
     * flag is written at {3} as the character DAOHelper.booleanToChar produces.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<InstalledSnapshot> getSpecificInstalledSnapshot(SortedFilter sorter, ID<POType.Snapshot> id, boolean tip) throws AlraNoException
    {
        final List<InstalledSnapshot> installedSnapshots = new ArrayList<InstalledSnapshot>();
        final int ID_CLAUSE_INDEX = 0;
        final int WHERE_CLAUSE_INDEX = 1;
        final int ORDER_BY_CLAUSE_INDEX = 2;
        final int TIP = 3;
        Object args[] = new Object[4];
        // The UUID is inserted into the SQL text by MessageFormat rather than bound as a JDBC
        // parameter.
        args[ID_CLAUSE_INDEX] = ID.getUUID(id);
        switch (sorter.getFilterType())
        {
            case Active:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_active='T'";
                break;
            case Default:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_default='T'";
                break;
            case None:
            default:
                args[WHERE_CLAUSE_INDEX] = "";
                break;
        }
        if (sorter.getSortType().equals(SortedFilter.SortType.Date))
        {
            args[ORDER_BY_CLAUSE_INDEX] = "snapshotDeployedOn DESC, projectName ASC, snapshotName ASC";
        }
        else
        {
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, snapshotName ASC";
        }
        args[TIP] = DAOHelper.booleanToChar(tip);
        final String query = findSpecificInstalledSnapshotQueryFormat.format(args);
        jdbc.getJdbcOperations().query(query, new Object[]{}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException
            {
                while (rs.next())
                {
                    InstalledSnapshot result = new InstalledSnapshot();
                    result.setProjectName(rs.getString("projectName"));
                    result.setProjectShortName(rs.getString("projectShortName"));
                    result.setSnapshotID(ID.get(POType.Snapshot, rs.getString("snapshotID")));
                    result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                    String ssName = rs.getString("snapshotName");
                    result.setSnapshotName((ssName != null) ? ssName : "[Unnamed Snapshot]");
                    result.setActive(DAOHelper.charToBoolean(rs.getString("isActive")));
                    result.setDefault(DAOHelper.charToBoolean(rs.getString("isDefault")));
                    result.setInstalled(DAOHelper.charToBoolean(rs.getString("isInstalled")));
                    result.setSnapshotDeployedOn(rs.getTimestamp("snapshotDeployedOn"));
                    result.setBPDName(rs.getString("bpdName"));
                    result.setInstancesRunning(rs.getInt("instancesRunning"));
                    result.setInstancesFailed(rs.getInt("instancesFailed"));
                    result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));
                    installedSnapshots.add(result);
                }
                return null;
            }
        });
        return ((installedSnapshots != null) ? installedSnapshots : Collections.<InstalledSnapshot>emptyList());
    }

    /**
     * Runs the installation services for the snapshot and its uninstalled dependencies. Any
     * AlraNoException is logged and rethrown with the cached localized message followed by "
     * Details: " and the original message, keeping the original as the cause.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void installSnapshot(VersioningContext context, final List<MigrationInstruction> migrationInstructions) throws AlraNoException
    {
        context = VersioningContext.toSnapshot(context);

        try
        {
            // Run installation service
            executeInstallationService(context);
        }
        catch (AlraNoException e)
        {
            String msg = MessageCache.getInstance().getMessage("server.ejb.runtime.deploy.executeInstallationServiceFailed");
            log.error(msg, e);
            throw new AlraNoException(msg + " Details: " + e.getMessage(), e);
        }
    }

    /**
     * Performs the global-data part of a migration inside one transaction and records its duration
     * with the globalMigration instrument, ending the period in the finally block. Unlike
     * installSnapshot, the context is not passed through toSnapshot before its snapshot id is
     * read.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void migrateGlobalData(VersioningContext context, final List<MigrationInstruction> migrationInstructions) throws AlraNoException
    {
        int period = ProcessServerInstrumentations.globalMigration.begin();
        final ID<POType.Snapshot> destSnapshotId = context.getSnapshotId();
        try
        {
            performGlobalMigration(destSnapshotId, migrationInstructions);
        }
        finally
        {
            ProcessServerInstrumentations.globalMigration.end(period);
        }
    }

    /**
     * Applies each instruction in its own REQUIRES_NEW transaction with a long timeout, so every
     * instruction's changes commit on their own. Any exception stops the loop, marks the
     * installation as failed in instance migration and is only logged at debug level. For example,
     * with three instructions where the second throws, the first stays committed, the third never
     * runs, and the error state is reported instead of completion.
     */
    @TransactionType(propagation = Propagation.NEVER)
    public void migrateInstances(final ID<POType.Snapshot> destSnapshotId, final List<MigrationInstruction> migrationInstructions) throws AlraNoException
    {
        int period = ProcessServerInstrumentations.instanceMigration.begin();
        try
        {
            for (final MigrationInstruction instruction : migrationInstructions)
            {

                ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<Void, AlraNoException>()
                {
                    public Void call() throws AlraNoException
                    {
                        // Takes the lock on the destination's installation record first, so
                        // concurrent migrations of the same destination wait on each other inside
                        // their transactions.
                        Installation installationState = dao.acquireInstallationLock(destSnapshotId);

                        // Instructions are skipped unless global data has already been migrated,
                        // shown by GlobalAssetMigrated, or an earlier instruction has run, shown
                        // by IncompleteInstancesMigrated.
                        if (InstallationStatus.GlobalAssetMigrated.equals(installationState.getInstallationStatus()) ||
                                InstallationStatus.IncompleteInstancesMigrated.equals(installationState.getInstallationStatus()))
                        {
                            performInstancesRelatedAction(destSnapshotId, instruction, installationState);
                            // Setting IncompleteInstancesMigrated after each instruction keeps the
                            // status check above passing for the instructions that follow.
                            installationState.setStatus(InstallationStatus.IncompleteInstancesMigrated);
                            InstallationFactory.getInstance().save(installationState);
                        }

                        return null;
                    }
                });
            }
            // Reached only when no instruction threw. Failures of single instances inside migrate
            // are caught there and do not prevent this report.
            InstallmentStateMachine.reportCompletedInstallation(VersioningContext.forSnapshot(destSnapshotId));
        }
        catch (Exception e)
        {
            InstallmentStateMachine.reportInstalledWithInstanceMigrationError(VersioningContext.forSnapshot(destSnapshotId));
            //note an error when migrating an instance usually does not propagate up so that we can continue migrating other instances
            //and don't have an atomic situation where either ALL or NONE are migrated
            log.debug(e);
        }
        finally
        {
            ProcessServerInstrumentations.instanceMigration.end(period);
        }
    }

    //the following three methods are used to get a group of snapshots according
    //the type of action performed on its project
    private Set<ID<POType.Snapshot>> getMigratingSnapshotIds(List<MigrationInstruction> instructions)
    {
        return getSnapshotIds(instructions, MigrationInstruction.Action.MIGRATE);
    }

    private Set<ID<POType.Snapshot>> getDeletingSnapshotIds(List<MigrationInstruction> instructions)
    {
        return getSnapshotIds(instructions, MigrationInstruction.Action.DELETE);
    }

    /**
     * Collects the snapshot ids of the instructions whose action equals the given one. The set
     * collapses duplicate snapshot ids, and instructions with other actions are ignored.
     */
    private Set<ID<POType.Snapshot>> getSnapshotIds(List<MigrationInstruction> instructions, MigrationInstruction.Action action)
    {
        Set<ID<POType.Snapshot>> migratingSnapshots = new HashSet<ID<POType.Snapshot>>();
        for (MigrationInstruction instruction : instructions)
        {
            if (action.equals(instruction.getAction()))
            {
                migratingSnapshots.add(instruction.getSnapshotId());
            }
        }
        return migratingSnapshots;
    }

    /**
     * Order of the global steps: EPV values with deploy set to true, then environment variables,
     * then participant groups, all taken only from MIGRATE sources. Last come the active and
     * default flags, which move from both MIGRATE and DELETE sources.
     */
    private void performGlobalMigration(ID<POType.Snapshot> destSnapshotId,
                                        List<MigrationInstruction> migrationInstructions) throws AlraNoException
    {
        Set<ID<POType.Snapshot>> migratingSnapshotIds = getMigratingSnapshotIds(migrationInstructions);
        Set<ID<POType.Snapshot>> deletingSnapshotIds = getDeletingSnapshotIds(migrationInstructions);
        performEPVValueMigration(destSnapshotId, migratingSnapshotIds, true);
        performEnvVarMigration(destSnapshotId, migratingSnapshotIds);
        performParticipantGroupMigration(destSnapshotId, migratingSnapshotIds);
        Set<ID<POType.Snapshot>> srcSnapshotIds = CollectionsFactory.newHashSet();
        //the srcSnapshotIds need to be the srcSnapshots that are selected to either MIGRATE or DELETE
        //so that their default and active flags move to the destination snapshot.
        srcSnapshotIds.addAll(migratingSnapshotIds);
        srcSnapshotIds.addAll(deletingSnapshotIds);
        performSnapshotStateUpdate(destSnapshotId, srcSnapshotIds);
    }

    /**
     * Deactivates every source snapshot and activates the destination, moving the default flag to
     * the destination when a source held it, and saves all of them in one call. For example, with
     * sources A (default, active) and B (active), A and B end up inactive, A is no longer default,
     * and the destination becomes active and default. With no sources, the destination is saved
     * unchanged.
     */
    private void performSnapshotStateUpdate(ID<POType.Snapshot> destSnapshotId, Set<ID<POType.Snapshot>> srcSnapshotIds) throws AlraNoException
    {
        Snapshot destSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(destSnapshotId);
        List<Snapshot> toBeSaved = CollectionsFactory.newArrayList(srcSnapshotIds.size() + 1);
        Snapshot oldDefault = null;
        for (ID<POType.Snapshot> srcSnapshotId : srcSnapshotIds)
        {
            Snapshot srcSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(srcSnapshotId);
            if (srcSnapshot.getIsDefault())
            {
                destSnapshot.setIsDefault(true);
                srcSnapshot.setIsDefault(false);
                // If several sources are flagged as default, oldDefault ends up as the last one
                // met in the HashSet's iteration order.
                oldDefault = srcSnapshot;
            }
            destSnapshot.setIsActive(true);
            srcSnapshot.setIsActive(false);
            toBeSaved.add(srcSnapshot);
        }
        toBeSaved.add(destSnapshot);
        SnapshotFactory.getInstance().save(toBeSaved);

        // Outside a repository, when the default moved, the scheduled UCAs of the former default
        // snapshot are cancelled and those of the destination are activated.
        if (oldDefault != null && !EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository())
        {
            UCASchedulerHelper.cancelScheduledUCAs(oldDefault.getId());
            UCASchedulerHelper.activateScheduledUCAs(destSnapshotId);
        }
    }

    /**
     * Copies participant group membership from each migrating source into the destination. The
     * sources are applied in the HashSet's iteration order.
     */
    private void performParticipantGroupMigration(ID<POType.Snapshot> destSnapshotId, Set<ID<POType.Snapshot>> migratingSnapshots) throws AlraNoException
    {
        VersioningContext targetContext = VersioningContext.forSnapshot(destSnapshotId);
        for (ID<POType.Snapshot> srcSnapshotId : migratingSnapshots)
        {
            VersioningContext sourceContext = VersioningContext.forSnapshot(srcSnapshotId);
            syncParticipantGroups(sourceContext, targetContext);
        }
    }

    /**
     * Gives the destination one value for each environment variable defined in it or its
     * dependency contexts: the most recently modified value among the sources. For example, if
     * source A's value was modified at 10:00 and source B's at 11:00, B's value is cloned.
     * Variables that no source has a value for are left as they are in the destination.
     */
    private void performEnvVarMigration(ID<POType.Snapshot> destinationSnapshotId, Set<ID<POType.Snapshot>> snapshots) throws AlraNoException
    {
        final VersioningContext vContext = VersioningContext.forSnapshot(destinationSnapshotId);
        Set<EnvironmentVariableValue> valuesToBeCopied = new HashSet<EnvironmentVariableValue>();
        final Set<Reference<POType.EnvironmentVariable>> variables = new HashSet<Reference<POType.EnvironmentVariable>>();

        // Collects the reference of every environment variable defined in the destination context
        // and in each dependency context, each with the path that reaches it. Contexts without a
        // variable set add nothing.
        ReferenceHelper.breadthFirstVisit(vContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(DependencyPath path, VersioningContext context)
            {
                EnvironmentVariableSet set = EnvironmentVariableSetFactory.getInstance().find(context);
                if (set == null)
                {
                    return false;
                }
                for (EnvironmentVariable variable : set.getEnvironmentVariables())
                {
                    variables.add(new Reference<POType.EnvironmentVariable>(path, variable.getId()));
                }
                return false;
            }
        });

        // Also have to check source configuration's environment variable values
        for (Reference<POType.EnvironmentVariable> envVarRef : variables)
        {
            List<EnvironmentVariableValue> values = new ArrayList<EnvironmentVariableValue>();

            // loop through all source snapshots and get the latest value
            for (ID<POType.Snapshot> snapshotId : snapshots)
            {
                try
                {
                    List<EnvironmentVariableValue> varValues = EnvironmentVariableValueFactory.getInstance().findValue(snapshotId, envVarRef);
                    if (varValues.size() > 0)
                    {
                        // Only the first value returned for each source snapshot takes part in the
                        // comparison.
                        values.add(varValues.get(0));
                    }
                }
                catch (AlraNoException e)
                {
                    log.error("Caught exception trying to find environment variable values for variable with reference '" + envVarRef.toString() + "'");
                    // The visitor and loop cannot throw checked exceptions, so a lookup failure is
                    // logged and rethrown unchecked, which aborts the whole migration.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }

            EnvironmentVariableValue latest = null;
            for (EnvironmentVariableValue value : values)
            {
                // Strict before keeps the earlier entry on equal timestamps, so among sources
                // modified at the same moment, the one looked up first wins.
                if (latest == null || latest.getLastModified().before(value.getLastModified()))
                {
                    latest = value;
                }
            }

            if (latest != null)
            {
                valuesToBeCopied.add(latest);
            }
        }

        List<EnvironmentVariableValue> valuesToBeSaved = new ArrayList<EnvironmentVariableValue>(valuesToBeCopied.size());
        for (EnvironmentVariableValue value : valuesToBeCopied)
        {
            // The source value is cloned and the clone is re-pointed at the destination, so the
            // source snapshots' values are not changed here.
            EnvironmentVariableValue clone = (EnvironmentVariableValue) value.clonePO();
            clone.setSnapshotId(destinationSnapshotId);
            // The clone is attributed to the current user and stamped with the server time of the
            // copy, not the source value's original modification time.
            clone.setLastModifiedByUserId(Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT).getCurrentUserId());
            clone.setLastModified(new Timestamp(ClientServicesDelegateFactory.getInstance().newInstance().getServerTime().getTime()));
            valuesToBeSaved.add(clone);
        }
        EnvironmentVariableValueFactory.getInstance().save(valuesToBeSaved);
    }

    /**
     * EPV values are mapped to the destination snapshot and is performed on
     * a deploy or sync operation by selecting, from each selected source, those
     * that have values after the current server time.
     *
     * <p>For deployed snapshots, in the case that there is no source EPV value,
     * the EPV value in the destination will not be altered.
     *
     * <p>On a sync operation, no value change in destination EPV value will be
     * made either if there is no source EPV value.
     *
     * @param destinationSnapshotId selected snapshot to migrate to
     * @param migratingSnapshots    snapshots as sources to migrate from
     * @param deploy                {@code true} if call results from a deploy, {@code false} otherwise
     * @throws AlraNoException on logic error
     */
    private void performEPVValueMigration(final ID<POType.Snapshot> destinationSnapshotId,
                                          final Set<ID<POType.Snapshot>> migratingSnapshots,
                                          boolean deploy)
            throws AlraNoException
    {
        // Moves EPV variable values from the source snapshots to the destination for every EPV
        // variable defined in the destination or its dependency contexts. In deploy mode it
        // compares modification times, and in sync mode it replaces from the single source.
        final VersioningContext vContext = VersioningContext.forSnapshot(destinationSnapshotId);
        Set<EpvVarValue> valuesToBeCopied = new HashSet<EpvVarValue>();

        final Set<Reference<POType.EpvVar>> epvVarRefs = new HashSet<Reference<POType.EpvVar>>();
        ReferenceHelper.breadthFirstVisit(vContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(DependencyPath path, VersioningContext context)
            {
                List<Epv> epvs;
                try
                {
                    // findAll throws a checked exception, which the visitor rethrows unchecked,
                    // ending the whole migration.
                    epvs = EpvFactory.getInstance().findAll(context);
                }
                catch (AlraNoException e)
                {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
                for (Epv epv : epvs)
                {
                    for (EpvVar epvVar : epv.getEpvVars())
                    {
                        epvVarRefs.add(new Reference<POType.EpvVar>(path, epvVar.getId()));
                    }
                }
                return false;
            }
        });

        // Server time serves as the cutoff. Only values returned by the after-cutoff lookup are
        // ever copied.
        java.util.Date now = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();

        if (deploy)
        {
            for (Reference<POType.EpvVar> epvVarRef : epvVarRefs)
            {
                List<EpvVarValue> dstEpvVarValues = EpvVarValueFactory.getInstance().getEpvVarValues(epvVarRef, destinationSnapshotId);
                // dstEpvVarValues is read once before the source loop. With several sources, each
                // one is compared with the same original destination values, and each source that
                // wins removes the destination values and adds its own values.
                boolean valuesAddedInDestination = dstEpvVarValues.size() > 0;
                // Sorting descending by last-modified time puts the newest value at index 0. The
                // comparison below reads index 0 of both lists.
                Collections.sort(dstEpvVarValues, Collections.reverseOrder(epvLastModifiedByComparator));

                for (ID<POType.Snapshot> srcSnapshotId : migratingSnapshots)
                {
                    List<EpvVarValue> srcEpvVarValues = EpvVarValueFactory.getInstance().getEpvVarValues(epvVarRef, srcSnapshotId);
                    boolean valuesAdded = srcEpvVarValues.size() > 0;

                    if (!valuesAdded)
                    {
                        // A source with no value at all for this variable leaves the destination
                        // alone.
                        continue;
                    }

                    // Only values after the server-time cutoff are copied. The plain lookup above
                    // is used just to find out whether the source has any value at all. When the
                    // source has only past values, this list is empty and the destination keeps
                    // its values.
                    srcEpvVarValues = EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef, now);
                    Collections.sort(srcEpvVarValues, Collections.reverseOrder(epvLastModifiedByComparator));

                    // The newest destination value is compared with the newest future-dated source
                    // value, because both lists are sorted descending. Source values replace the
                    // destination only when that source value was modified later than every
                    // destination value.
                    if (valuesAddedInDestination)
                    {
                        // These below cases are valid as having been
                        // user-edited from Admin or headers/embedded
                        if (!srcEpvVarValues.isEmpty() && dstEpvVarValues.get(0).getLastModified().before(srcEpvVarValues.get(0).getLastModified()))
                        {
                            // Need to reset irrespective of value logic (src == dest)
                            resetEpvValue(epvVarRef, destinationSnapshotId);
                            valuesToBeCopied.addAll(srcEpvVarValues);
                        }
                    }
                    else
                    {
                        // When the destination has no values for the variable, the after-cutoff
                        // values of every source that has any value are copied, without a reset or
                        // time comparison.
                        valuesToBeCopied.addAll(srcEpvVarValues);
                    }
                }
            }
        }
        else
        {
            for (Reference<POType.EpvVar> epvVarRef : epvVarRefs)
            {
                // Sync mode reads only the first element of migratingSnapshots, which syncEpvs
                // passes as a singleton. An empty set would make next() throw
                // NoSuchElementException, and the null check only covers a null element.
                ID<POType.Snapshot> srcSnapshotId = migratingSnapshots.iterator().next();
                if (srcSnapshotId == null)
                {
                    continue;
                }

                // When the source has any value, the destination values are removed and only the
                // source's after-cutoff values are added. If the source holds only values from
                // before the cutoff, the destination is left with no values for this variable.
                boolean valuesAdded = EpvVarValueFactory.getInstance().getEpvVarValues(epvVarRef, srcSnapshotId).size() > 0;
                if (valuesAdded)
                {
                    // Reset first
                    resetEpvValue(epvVarRef, destinationSnapshotId);
                    valuesToBeCopied.addAll(EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef, now));
                }
            }
        }

        // Same clone step as in deploy mode: each chosen value is copied onto the destination with
        // the current user and server time.
        List<EpvVarValue> valuesToBeSaved = new ArrayList<EpvVarValue>(valuesToBeCopied.size());
        for (EpvVarValue srcEpvVarValue : valuesToBeCopied)
        {
            EpvVarValue clone = (EpvVarValue) srcEpvVarValue.clonePO();
            clone.setSnapshotId(destinationSnapshotId);
            clone.setLastModifiedByUserId(Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT).getCurrentUserId());
            clone.setLastModified(new Timestamp(ClientServicesDelegateFactory.getInstance().newInstance().getServerTime().getTime()));
            valuesToBeSaved.add(clone);
        }
        EpvVarValueFactory.getInstance().save(valuesToBeSaved);
    }

    /**
     * Removes all values of the variable in the snapshot. It loads them, maps each to its
     * EpvVarValue id and removes them by id. A variable with no values leads to a remove call with
     * an empty collection.
     */
    private void resetEpvValue(final Reference<POType.EpvVar> epvVarRef, final ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        List<EpvVarValue> oldValues = EpvVarValueFactory.getInstance().getEpvVarValues(epvVarRef, snapshotId);
        EpvVarValueFactory.getInstance().remove(CollectionsFactory.transformCollection(oldValues, new UnaryFunction<EpvVarValue, ID<POType.EpvVarValue>, AlraNoException>()
        {
            public ID<POType.EpvVarValue> execute(EpvVarValue arg0) throws AlraNoException
            {
                return arg0.getEpvVarValueId();
            }
        }));
    }

    /**
     * MIGRATE records the source snapshot on the installation state before moving its instances,
     * and that list is what getSnapshotsMigratingInstances later returns. DELETE removes the
     * source snapshot's instances. Any other action does nothing. The caller saves the state
     * afterwards.
     */
    private void performInstancesRelatedAction(ID<POType.Snapshot> destinationSnapshotID, MigrationInstruction instruction, Installation state) throws AlraNoException
    {
        if (MigrationInstruction.Action.MIGRATE.equals(instruction.getAction()))
        {
            state.addSnapshotMigratingInstances(instruction.getSnapshotId());
            migrate(instruction.getSnapshotId(), destinationSnapshotID);
        }
        else if (MigrationInstruction.Action.DELETE.equals(instruction.getAction()))
        {
            deleteInstance(instruction.getSnapshotId());
        }
    }

    /**
     * Starts the dependency-first installation with an empty visited list and returns the results
     * in the order the services ran.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public List<EJBWorkflowManagerResult> executeInstallationService(VersioningContext vc) throws AlraNoException
    {
        return executeInstallationServiceHelper(vc, new ArrayList<ProjectDependency>());
    }

    /**
     * Runs the installation service of one snapshot, if it has one, inside the current
     * transaction, as the current user, with an empty input map. Only a result code of 1 marks the
     * snapshot active and installed. When no installation service exists it returns null, and the
     * timing and execution count are still recorded in the finally block.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public EJBWorkflowManagerResult executeSingleInstallationService(VersioningContext vc) throws AlraNoException
    {
        int period = ProcessServerInstrumentations.installationServiceExecution.begin();

        try
        {
            vc = VersioningContext.toSnapshot(vc);
            // The snapshot is loaded before the service runs, and this same object is saved
            // afterwards if the run succeeds.
            final Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(vc.getSnapshotId(), false);

            final TWProcess installationService = TWProcessFactory.getInstance().findInstallation(vc);
            if (installationService == null)
            {
                return null;
            }

            final Reference<POType.TWProcess> serviceRef = Reference.<POType.TWProcess>getLocalReference(installationService.getId());
            BasedReference<POType.TWProcess> serviceBasedRef = BasedReference.get(vc, serviceRef);
            // The based reference is built from the snapshot context and a local reference to the
            // service, then checked before it is handed to the workflow manager.
            BasedReference.check(vc, serviceBasedRef);
            EJBWorkflowManagerDelegate workflowManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
            EJBWorkflowManagerResult result;
            try
            {
                UserPreference preference = new UserPreference();
                preference.setAssumeName(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(null));
                result = workflowManager.runProcessInTX(vc, serviceBasedRef, new HashMap<String, Object>(), preference, false);
            }
            finally
            {
                // cleanup runs whether runProcessInTX returns or throws.
                workflowManager.cleanup();
            }

            if (result.getResult() == 1)
            {
                snapshot.setIsActive(true);
                snapshot.setIsInstalled(true);
                SnapshotFactory.getInstance().save(snapshot);
            }

            return result;
        }
        finally
        {
            ProcessServerInstrumentations.installationServiceExecution.end(period);
            ProcessServerInstrumentations.installationServiceExecutionCount.increment();
        }
    }

    /**
     * Depth-first installation over project dependencies. A snapshot that is already installed
     * yields an empty list without running anything. Otherwise each unvisited, uninstalled
     * dependency target is installed first and this snapshot's own service runs last. Example: A
     * depends on B and C, B depends on C. A recurses into B, B recurses into C, and C runs first,
     * then B. Back in A, C is already visited and skipped, then A runs, giving [C, B, A].
     */
    private List<EJBWorkflowManagerResult> executeInstallationServiceHelper(VersioningContext vc, List<ProjectDependency> visitedList) throws AlraNoException
    {
        List<ProjectDependency> dependencyList = contextDependenciesLookup.lookup(vc);
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(vc.getSnapshotId(), false);
        if (snapshot.getIsInstalled())
        {
            return new ArrayList<EJBWorkflowManagerResult>();
        }

        if (dependencyList.isEmpty())
        {
            EJBWorkflowManagerResult res = executeSingleInstallationService(vc);
            if (res != null)
            {
                return Collections.singletonList(res);
            }
            else
            {
                return new ArrayList<EJBWorkflowManagerResult>();
            }
        }

        List<EJBWorkflowManagerResult> current = new ArrayList<EJBWorkflowManagerResult>();

        for (ProjectDependency pd : dependencyList)
        {
            if (visited(pd, visitedList))
            {
                continue;
            }

            // The dependency is recorded before the recursion, so a target reached again through
            // another dependency is skipped.
            visitedList.add(pd);

            VersioningContext cxt = pd.getTarget();
            Snapshot snapshotPD = SnapshotFactory.getInstance().findByPrimaryKey(cxt.getSnapshotId(), false);
            if (!snapshotPD.getIsInstalled())
            {
                current.addAll(executeInstallationServiceHelper(cxt, visitedList));
            }
        }

        EJBWorkflowManagerResult res = executeSingleInstallationService(vc);
        if (res != null)
        {
            current.add(res);
        }
        return current;
    }

    /**
     * Two dependencies count as the same when their target snapshots have the same UUID, even if
     * the dependency objects differ.
     */
    private boolean visited(ProjectDependency pd, List<ProjectDependency> visitedList)
    {
        VersioningContext pdContext = pd.getTarget();
        ID<POType.Snapshot> snapshotId = pdContext.getSnapshotId();
        String snapshotUUID = ID.getUUID(snapshotId);
        for (ProjectDependency p : visitedList)
        {
            VersioningContext tmpContext = p.getTarget();
            ID<POType.Snapshot> tmpSnapshotId = tmpContext.getSnapshotId();
            String tmpUUID = ID.getUUID(tmpSnapshotId);
            if (snapshotUUID.equals(tmpUUID))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders EPV variable values by last-modified time, oldest first, and returns 0 on equal
     * times. The EPV code wraps it in Collections.reverseOrder to put the newest value at index 0.
     */
    private final Comparator<EpvVarValue> epvLastModifiedByComparator = new Comparator<EpvVarValue>()
    {
        @Override
        public int compare(EpvVarValue v1, EpvVarValue v2)
        {
            if (v1.getLastModified().after(v2.getLastModified()))
            {
                return 1;
            }
            else if (v1.getLastModified().before(v2.getLastModified()))
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * Moves every BPD instance of snapshot from to snapshot to, each in its own REQUIRES_NEW
     * transaction. An AlraNoException from loading or moving one instance is logged and the loop
     * goes on. For example, with three instances where the second fails, the first and third are
     * moved and the second stays on the old snapshot.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void migrate(final ID<POType.Snapshot> from, final ID<POType.Snapshot> to) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("Starting to migrate ...");
        String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
        final List<BigDecimal> instanceIds = CollectionsFactory.newArrayList();
        // The instance ids are all read before any instance is moved, so the migrations run only
        // after the result set has been fully consumed.
        jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(from)}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException
            {
                while (rs.next())
                {
                    BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
                    instanceIds.add(instanceId);
                }
                return null;
            }
        });

        for (BigDecimal instanceId : instanceIds)
        {
            try
            {
                final BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
                if (log.isDebugEnabled())
                    log.debug("Migrating " + instance.getInstanceName() + " with bpd_instance_id " + instanceId);

                ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoRunnable()
                {
                    public void run() throws AlraNoException
                    {
                        BPDInstanceDAO.migrateToNewSnapshot(instance, to);
                    }
                });

            }
            catch (AlraNoException e)
            {
                // Log error and move on to the next instance
                log.error("Migration failure. Log the error and move on to next instance.", e);
            }
        }
    }


    /**
     * Deletes every BPD instance selected by the configured query for the snapshot. On a server
     * whose environment type is Production it only logs an error and returns. The deletes run in
     * the caller's transaction while the result set is read, and an AlraNoException for one
     * instance is logged without stopping the others.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void deleteInstance(final ID<POType.Snapshot> snapshot) throws AlraNoException
    {
        log.debug("Deleting instances.........");
        // never delete instances on a production server

        EnvironmentServicesDelegate environmentDelegate = EnvironmentServicesDelegateFactory.getInstance().newInstance();
        EnvironmentType serverEnvironment = environmentDelegate.getServerEnvironment();
        if (serverEnvironment.getType().equals(EnvironmentType.BasicType.Production))
        {
            log.error("Attempt to delete instances during migration in production server");
            return;
        }
        else
        {

            String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
            jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(snapshot)}, new ResultSetExtractor()
            {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                {
                    while (rs.next())
                    {
                        try
                        {
                            BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
                            BPDInstanceDAO.delete(new BPDInstanceId(instanceId));
                            log.debug("BPD_ISNTANCE with BPD_INSTANCE_ID " + instanceId + " deleted");
                        }
                        catch (AlraNoException e)
                        {
                            log.error(e);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Returns one entry for each row of the configured instance query, formed as the BPD name, a
     * percent sign and the instance id, for example "Order%42".
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<String> getInstanceRunningInSnapshot(final ID<POType.Snapshot> from) throws AlraNoException
    {
        String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
        final List<String> result = CollectionsFactory.newArrayList();
        jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(from)}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException
            {
                while (rs.next())
                {
                    String bpdName = rs.getString("bpd_name");
                    BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
                    String instanceName = rs.getString("bpd_name") + "%" + instanceId;
                    if (log.isDebugEnabled())
                        log.debug(bpdName + " running --- id " + instanceId.toString());
                    result.add(instanceName);
                }
                return null;
            }
        });
        return result;
    }

    /**
     * Sets the snapshot's installation status while holding the record lock, creating the record
     * when none exists yet.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void changeInstallationStatus(VersioningContext context, InstallationStatus status) throws AlraNoException
    {
        Installation installation = dao.acquireInstallationLock(context.getSnapshotId());
        if (installation == null)
        {
            installation = InstallationFactory.getInstance().create();
            installation.setSnapshotId(context.getSnapshotId());
        }
        installation.setStatus(status);
        InstallationFactory.getInstance().save(installation);
    }

    /**
     * Returns null when the snapshot has no installation record. Otherwise the stored integer
     * status is mapped back through InstallationStatus.valueOf.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public InstallationStatus getInstallationStatus(VersioningContext context) throws AlraNoException
    {
        Installation installation = dao.findByInstalledSnapshotId(context.getSnapshotId(), false);
        if (installation == null)
        {
            return null;
        }
        return InstallationStatus.valueOf(installation.getStatus().intValue());
    }

    /**
     * Reads from the latest named snapshot of the context's branch, not from the context's own
     * snapshot. Returns null when the branch has no such snapshot or that snapshot has no
     * installation record.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(VersioningContext context) throws AlraNoException
    {
        Snapshot snapshot = SnapshotFactory.getInstance().findLatestNamedSnapshot(context.getBranchId());
        if (snapshot == null)
        {
            return null;
        }
        Installation installation = InstallationFactory.getInstance().findBySnapshotId(snapshot.getId());
        if (installation == null)
        {
            return null;
        }
        return installation.getSnapshotsMigratingInstances();
    }

    /**
     * Each of the time-period methods creates its own TimeSchedulePeriodDAO and passes the ids
     * through: this one inserts a link, listTimePeriod selects the linked period ids, and
     * removeTimePeriod deletes the link.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addTimePeriodToTimeSchedule(final ID<POType.TimePeriod> timePeriodId, final ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException
    {
        TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
        dao.insert(timeScheduleId, timePeriodId);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<ID<POType.TimePeriod>> listTimePeriod(ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException
    {
        TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
        return dao.selectTimePeriod(timeScheduleId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void removeTimePeriod(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException
    {
        TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
        dao.delete(timeScheduleId, timePeriodId);
    }

    /**
     * The default time schedule, holiday schedule and time zone are read from MultiCalendarUtils
     * without any other step.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public TimeSchedule getDefaultTimeSchedule() throws AlraNoException
    {
        return MultiCalendarUtils.getDefaultTimeSchedule();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public HolidaySchedule getDefaultHolidaySchedule() throws AlraNoException
    {
        return MultiCalendarUtils.getDefaultHolidaySchedule();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getDefaultTimeZone() throws AlraNoException
    {
        return MultiCalendarUtils.getDefaultTimezone();
    }

    /**
     * Stores the active flag with SnapshotFactory.internalSave, whereas the other snapshot updates
     * in this class use save.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActiveStatus(ID<POType.Snapshot> snapshotId, boolean active) throws AlraNoException
    {
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        snapshot.setIsActive(active);
        SnapshotFactory.getInstance().internalSave(snapshot);
    }

    /**
     * An item counts as exposed when a favorite exists for the reference in the context's snapshot
     * with the same tip flag as the context.
     */
    private boolean isExposed(VersioningContext versioningContext, Reference reference) throws AlraNoException
    {
        return FavoriteFactory.getInstance().findByItemRef(reference, versioningContext.getSnapshotId(), versioningContext.isTip()) != null;
    }

    // Activates the snapshot when the referenced item is exposed in it
    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActiveStatus(VersioningContext versioningContext, Reference reference) throws AlraNoException
    {
        // Only snapshot contexts are considered. The already-active check avoids a write, and the
        // update goes through the runtime services delegate rather than a direct call to the other
        // overload.
        if (!versioningContext.isTip() && isExposed(versioningContext, reference))
        {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(versioningContext.getSnapshotId());
            if (!snapshot.getIsActive())
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Activate snapshot " + snapshot);
                }
                RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(versioningContext.getSnapshotId(), true);
            }
        }
    }

    /**
     * Lists the favorites of a snapshot as exposed items. For tip, the snapshot's branch is looked
     * up and the tip query is run with that branch id; otherwise the snapshot query is run with
     * the snapshot id.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<ExposedItem> getExposedItems(ID<POType.Snapshot> snapshotId, boolean tip) throws AlraNoException
    {
        final List<ExposedItem> exposedItems = new ArrayList<ExposedItem>();
        String query;
        Object queryParams[];
        if (tip)
        {
            query = runtimeConfig.getSelectTipExposedItems();
            ID<POType.Branch> branchId = VersioningContext.forSnapshot(snapshotId).getBranchId();
            queryParams = new Object[]{ID.getDBValue(branchId)};
        }
        else
        {
            query = runtimeConfig.getSelectExposedItems();
            queryParams = new Object[]{ID.getDBValue(snapshotId)};
        }
        jdbc.getJdbcOperations().query(query, queryParams, new ResultSetExtractor()
        {
            public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
            {
                while (resultSet.next())
                {
                    ExposedItem item;
                    // Each row is classified by its first non-null id column, checked in the order
                    // BPD, process, report, scoreboard, EPV, UCA, web service. A row with none of
                    // these ids is skipped.
                    if (resultSet.getString("bpdId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.BPD, resultSet.getString("bpdId")));
                        item.setName(resultSet.getString("bpdName"));

                        item.setExposedType(resultSet.getString("bpdExposedType"));
                    }
                    else if (resultSet.getString("processId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.TWProcess, resultSet.getString("processId")));
                        item.setName(resultSet.getString("processName"));
                        item.setExposedType(resultSet.getString("processExposedType"));
                    }
                    else if (resultSet.getString("reportId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Report, resultSet.getString("reportId")));
                        item.setName(resultSet.getString("reportName"));
                    }
                    else if (resultSet.getString("scoreboardId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Scoreboard, resultSet.getString("scoreboardId")));
                        item.setName(resultSet.getString("scoreboardName"));
                    }
                    else if (resultSet.getString("epvId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Epv, resultSet.getString("epvId")));
                        item.setName(resultSet.getString("epvName"));
                    }
                    else if (resultSet.getString("ucaId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.UCA, resultSet.getString("ucaId")));
                        item.setName(resultSet.getString("ucaName"));
                        // A UCA whose schedule type equals UtilityAllCore.SCHED_TYPE_EVENT_BD
                        // shows its event name as detail; any other UCA shows the fixed text
                        // "Scheduled".
                        item.setUcaDetail(UtilityAllCore.SCHED_TYPE_EVENT_BD.equals(resultSet.getBigDecimal("sched_type")) ? resultSet.getString("sched_event_name") : "Scheduled");
                    }
                    else if (resultSet.getString("wsId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.WebService, resultSet.getString("wsId")));
                        item.setName(resultSet.getString("wsName"));
                        // The WSDL URI is built from the snapshot context and the item name, so it
                        // refers to the snapshot even when tip rows were requested.
                        item.setWsdlURI(WSHelper.getWSDLURI(VersioningContext.forSnapshot(snapshotId), item.getName()));
                    }
                    else
                    {
                        continue;
                    }
                    // The favorite's enabled character becomes the item's exposed flag.
                    item.setExposed(DAOHelper.charToBoolean(resultSet.getString("enabled")));

                    item.setFavoriteId(ID.get(POType.Favorite, resultSet.getBigDecimal("favoriteId")));

                    String groupName = resultSet.getString("groupName");
                    item.setParticipantGroupName(groupName);

                    // groups of type 1 are shown by their description
                    int groupType = resultSet.getInt("groupType");
                    if (groupType == 1)
                    {
                        item.setParticipantDisplayName(resultSet.getString("groupDescription"));
                    }
                    else
                    {
                        item.setParticipantDisplayName(groupName);
                    }

                    exposedItems.add(item);
                }
                return null;
            }
        });
        return exposedItems;
    }

    /**
     * Bind order is snapshot id first, then UCA id, matching the configured query. The first row
     * decides: "T" gives true and any other value false. With no row the result is true, so a UCA
     * without a favorite row counts as enabled.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isUCAFavoriteEnabled(ID<POType.UCA> ucaId, ID<POType.Snapshot> snapshotId)
    {
        String query = runtimeConfig.getUcaFavoriteEnabled();
        return (Boolean) jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(snapshotId), ID.getDBValue(ucaId)}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
            {
                if (resultSet.next())
                {
                    return resultSet.getString("enabled").equals("T") ? true : false;
                }
                return true;
            }
        });
    }

    /**
     * Same rule for web services: the first row's enabled value must be "T", and no row at all
     * means enabled.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isWebServiceFavoriteEnabled(ID<POType.WebService> webServiceId, ID<POType.Snapshot> snapshotId)
    {
        String query = runtimeConfig.getWebServiceFavoriteEnabled();
        return (Boolean) jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(snapshotId), ID.getDBValue(webServiceId)}, new ResultSetExtractor()
        {
            public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
            {
                if (resultSet.next())
                {
                    return resultSet.getString("enabled").equals("T") ? true : false;
                }
                return true;
            }
        });
    }

    /**
     * Each flag turns one sync step on independently. When more than one is set they run in the
     * order environment variables, participant groups, EPV values, all in one transaction.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void syncSnapshotSettings(ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget, boolean syncEnvironmentVariables,
                                     boolean syncParticipantGroups, boolean syncEPVValues) throws AlraNoException
    {
        VersioningContext srcContext = VersioningContext.forSnapshot(syncSource);
        VersioningContext targetContext = VersioningContext.forSnapshot(syncTarget);
        if (syncEnvironmentVariables)
        {
            syncEnvironmentVariables(srcContext, targetContext);
        }
        if (syncParticipantGroups)
        {
            syncParticipantGroups(srcContext, targetContext);
        }
        if (syncEPVValues)
        {
            syncEpvs(srcContext, targetContext);
        }
    }

    private void syncEpvs(VersioningContext srcContext, VersioningContext targetContext) throws AlraNoException
    {
        // Runs the EPV migration in sync mode, with the source as the only migrating snapshot.
        performEPVValueMigration(targetContext.getSnapshotId(), Collections.singleton(srcContext.getSnapshotId()), false);
    }

    /**
     * Copies the members of each source participant group to the matching target group.
     * Target groups whose membership was changed from the default are left untouched.
     *
     * @param srcContext    source snapshot
     * @param targetContext target snapshot
     * @throws AlraNoException on logic error
     */
    private void syncParticipantGroups(VersioningContext srcContext, VersioningContext targetContext) throws AlraNoException
    {
        // Source groups are matched to target groups by participant id. Target groups with no
        // matching source group are left as they are.
        List<ParticipantGroup> srcParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(srcContext);
        Map<ID<POType.Participant>, ParticipantGroup> srcParticipantGroupMap = CollectionsFactory.newHashMap(srcParticipantGroups.size());
        for (ParticipantGroup p : srcParticipantGroups)
        {
            srcParticipantGroupMap.put(p.getParticipantId(), p);

        }

        List<ParticipantGroup> targetParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(targetContext);
        for (ParticipantGroup targetParticipantGroup : targetParticipantGroups)
        {
            ParticipantGroup srcParticipantGroup = srcParticipantGroupMap.get(targetParticipantGroup.getParticipantId());
            if (srcParticipantGroup == null)
            {
                continue;
            }

            if (ParticipantGroupsDelegateFactory.getInstance().newInstance().isParticipantGroupChangedFromDefault(targetParticipantGroup))
            {
                continue;
            }

            // Membership is replaced, not merged. The target group is emptied, then each user and
            // each group returned for the source group is added as a member.
            UserGroup targetUserGroup = UserGroupFactory.getInstance().findByPrimaryKey(targetParticipantGroup.getGroupId());
            // Clean content first
            ParticipantGroupsDelegateFactory.getInstance().newInstance().clearParticipantGroupMembership(targetUserGroup);

            List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(srcParticipantGroup.getGroupId());
            for (UserInfo user : userMembers)
            {
                InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(user.getUserId(), targetParticipantGroup.getGroupId());
            }

            List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(srcParticipantGroup.getGroupId());
            for (UserGroup group : groupMembers)
            {
                InternalGroupsDelegateFactory.getInstance().newInstance().addGroupToInternalGroup(group.getGroupId(), targetParticipantGroup.getGroupId());
            }
        }
    }

    /**
     * For each environment variable the admin view lists for the source, the target's value is set
     * by variable name, using the value from the admin entry. A variable is skipped when the
     * source snapshot stores no value for it or the target context has no variable with that name.
     */
    private void syncEnvironmentVariables(VersioningContext srcContext, VersioningContext targetContext) throws AlraNoException
    {
        List<AdminEnvironmentVariable> srcEnvVariables = EnvironmentServicesDelegateFactory.getInstance().newInstance().getAdminEnvironmentVariables(srcContext);

        for (AdminEnvironmentVariable envVarEntry : srcEnvVariables)
        {
            List<EnvironmentVariableValue> srcVarValues = EnvironmentVariableValueFactory.getInstance().findValue(srcContext.getSnapshotId(), envVarEntry.getEnvVarRef());
            if (srcVarValues == null || srcVarValues.isEmpty())
            {
                continue; // Do not sync if none set
            }
            EnvironmentVariable envVariable = EnvironmentServicesDelegateFactory.getInstance().newInstance().lookupVariableInContext(targetContext, envVarEntry.getName());
            if (envVariable != null)
            {
                EnvironmentServicesDelegateFactory.getInstance().newInstance().setNamedValue(targetContext, envVarEntry.getName(), envVarEntry.getValue());
            }
        }
    }

    /**
     * Read-only counterpart of syncSnapshotSettings. It fills one preview with the environment
     * variable, EPV and participant group pairs in that order and changes no data.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public SyncSnapshotPreview getSyncSnapshotPreview(ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget) throws AlraNoException
    {
        SyncSnapshotPreview preview = new SyncSnapshotPreview();
        syncEnvironmentVariablePreview(preview, syncSource, syncTarget);
        syncEPVPreview(preview, syncSource, syncTarget);
        syncParicipantGroupPreview(preview, syncSource, syncTarget);
        return preview;
    }

    /**
     * Walks the target snapshot and its dependency contexts. For each variable that has a stored
     * value in the source snapshot and is found in the target, it pairs the source's first stored
     * value with the target's effective value from getVariableValue. Lookup failures are rethrown
     * unchecked.
     */
    private void syncEnvironmentVariablePreview(final SyncSnapshotPreview preview, final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget) throws AlraNoException
    {
        final VersioningContext syncTargetContext = VersioningContext.forSnapshot(syncTarget);
        final VersioningContext syncSourceContext = VersioningContext.forSnapshot(syncSource);
        ReferenceHelper.breadthFirstVisit(syncTargetContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(DependencyPath path, VersioningContext context)
            {
                EnvironmentVariableSet set = EnvironmentVariableSetFactory.getInstance().find(context);
                if (set == null)
                {
                    return false;
                }
                for (EnvironmentVariable variable : set.getEnvironmentVariables())
                {
                    Reference<POType.EnvironmentVariable> envVarRef = new Reference<POType.EnvironmentVariable>(path, variable.getId());
                    EnvironmentVariableValue srcEnvValue;
                    try
                    {
                        List<EnvironmentVariableValue> srcVarValues = EnvironmentVariableValueFactory.getInstance().findValue(syncSourceContext.getSnapshotId(), envVarRef);
                        srcEnvValue = srcVarValues != null && !srcVarValues.isEmpty() ? srcVarValues.get(0) : null;
                        if (srcEnvValue != null)
                        {
                            EnvironmentVariable dstEnvVar = EnvironmentVariableFactory.getInstance().findQuietlyByPrimaryKey(syncTargetContext, envVarRef);
                            if (dstEnvVar != null)
                            {
                                String dstValue = EnvironmentServicesDelegateFactory.getInstance().newInstance().getVariableValue(syncTargetContext, envVarRef);
                                AdminEnvironmentVariable src = new AdminEnvironmentVariable(srcEnvValue.getName(), srcEnvValue.getValue(), envVarRef);
                                AdminEnvironmentVariable dst = new AdminEnvironmentVariable(dstEnvVar.getName(), dstValue, envVarRef);
                                preview.addEnvironmentVariable(src, dst);
                            }
                        }
                    }
                    catch (AlraNoException e)
                    {
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                }
                return false;
            }
        });

    }

    /**
     * For each EPV in the target and its dependency contexts, builds a source and a target wrapper
     * holding, per variable, the value effective now followed by the values dated after now. Both
     * wrappers are tagged with the snapshot id of the visited target-side context.
     */
    private void syncEPVPreview(final SyncSnapshotPreview preview, final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget) throws AlraNoException
    {
        final VersioningContext syncTargetContext = VersioningContext.forSnapshot(syncTarget);
        java.util.Date now = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();
        ReferenceHelper.breadthFirstVisit(syncTargetContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(final DependencyPath path, VersioningContext context)
            {
                try
                {
                    List<Epv> epvs = EpvFactory.getInstance().findAll(context);
                    for (Epv epv : epvs)
                    {
                        final Reference<POType.Epv> epvRef = new Reference<POType.Epv>(path, epv.getEpvId());
                        final List<EpvVarValue> sourceValues = new ArrayList<EpvVarValue>();
                        final List<EpvVarValue> targetValues = new ArrayList<EpvVarValue>();
                        for (final EpvVar epvVar : epv.getEpvVars())
                        {
                            Reference<POType.EpvVar> epvVarRef = new Reference<POType.EpvVar>(path, epvVar.getId());
                            // All values that become effective after the cutoff time
                            List<EpvVarValue> sourceEpvVarVal = EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(syncSource, epvVarRef, now);
                            for (EpvVarValue epvVarValue : sourceEpvVarVal)
                            {
                                // Each value is linked to its variable so the wrapper loops below
                                // can read the variable's name.
                                epvVarValue.setEpvVar(epvVar);
                            }
                            sourceValues.addAll(sourceEpvVarVal);

                            List<EpvVarValue> targetEpvVarVal = EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(syncTarget, epvVarRef, now);
                            for (EpvVarValue epvVarValue : targetEpvVarVal)
                            {
                                epvVarValue.setEpvVar(epvVar);
                            }
                            targetValues.addAll(targetEpvVarVal);

                            // Add the values effective at the current server time
                            EpvVarValue current = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, syncSource, now);
                            EpvVarValue targetCurrent = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, syncTarget, now);

                            // When the source has no value effective now, the rest of this
                            // variable is skipped. Its after-cutoff values are already in both
                            // lists, and the target's current value is not added.
                            if (current == null) continue; // in case no effective value
                            current.setEpvVar(epvVar);
                            // add(0, ...) puts the current value at the front of the whole list,
                            // not of this variable's part. For example, with variables v1 and v2
                            // the source list becomes [c2, c1, f1, f2].
                            sourceValues.add(0, current);

                            if (targetCurrent != null)
                            {
                                targetCurrent.setEpvVar(epvVar);
                                targetValues.add(0, targetCurrent);
                            }
                        }
                        // An EPV appears in the preview only when the source contributed at least
                        // one value.
                        if (sourceValues.size() != 0)
                        {
                            AdminEPV sourceEpvWrapper = new AdminEPV(epv.getName(), epvRef, context.getSnapshotId());
                            for (EpvVarValue epvVarValue : sourceValues)
                            {
                                String varValueName = epvVarValue.getEpvVar().getName();
                                String varValue = epvVarValue.getValue();
                                sourceEpvWrapper.addEpvVarValue(varValueName, varValue);
                            }

                            AdminEPV targetEpvWrapper = new AdminEPV(epv.getName(), epvRef, context.getSnapshotId());
                            for (EpvVarValue epvVarValue : targetValues)
                            {
                                String varValueName = epvVarValue.getEpvVar().getName();
                                String varValue = epvVarValue.getValue();
                                targetEpvWrapper.addEpvVarValue(varValueName, varValue);
                            }

                            preview.addEPV(sourceEpvWrapper, targetEpvWrapper);
                        }
                    }
                    return false;
                }
                catch (AlraNoException e)
                {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }
        });
    }

    /**
     * Pairs source and target participant groups by participant id for the preview. Unlike
     * syncParticipantGroups, it does not check whether a target group was changed from its
     * default.
     */
    private void syncParicipantGroupPreview(SyncSnapshotPreview preview, ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget) throws AlraNoException
    {
        VersioningContext srcContext = VersioningContext.forSnapshot(syncSource);
        VersioningContext targetContext = VersioningContext.forSnapshot(syncTarget);
        List<ParticipantGroup> srcParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(srcContext);
        Map<ID<POType.Participant>, ParticipantGroup> srcParticipantGroupMap = CollectionsFactory.newHashMap(srcParticipantGroups.size());
        for (ParticipantGroup p : srcParticipantGroups)
        {
            srcParticipantGroupMap.put(p.getParticipantId(), p);

        }

        List<ParticipantGroup> targetParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(targetContext);
        for (ParticipantGroup targetParticipantGroup : targetParticipantGroups)
        {
            ParticipantGroup srcParticipantGroup = srcParticipantGroupMap.get(targetParticipantGroup.getParticipantId());
            if (srcParticipantGroup == null)
            {
                continue;
            }
            preview.addParticipantGroup(srcParticipantGroup, targetParticipantGroup);
        }
    }

    /**
     * Fetched from the registry on every call, using the key in
     * com.alvilin.client.PsRegistryConstants rather than the server-side constants class imported
     * here.
     */
    private static ContextAndTypeTreeElementsLookup getContextAndTypeTreeElementsLookup()
    {
        return Registry.getInstance().getObject(com.alvilin.client.PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

    /**
     * Evaluates a script in the workflow manager that the EJB handle points to. Any failure to
     * resolve or narrow the handle becomes an AlraNoException. NoSuchObjectException is a subclass
     * of RemoteException, so its catch must come first: it returns a fixed message instead of an
     * error, while other remote failures are rethrown wrapped.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String evaluateExpression(Handle ejbWorkflowManagerHandle, String script) throws AlraNoException
    {
        EJBWorkflowManagerInterface ejbWorkflowManager;
        try
        {
            // Any failure to resolve the handle is rethrown as a AlraNoException.
            ejbWorkflowManager = (EJBWorkflowManagerInterface) PortableRemoteObject.narrow(ejbWorkflowManagerHandle.getEJBObject(), EJBWorkflowManagerInterface.class);
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        try
        {
            return ejbWorkflowManager.evaluateExpression(script);
        }
        catch (NoSuchObjectException e)
        {
            return "<Service no longer active>";
        }
        catch (RemoteException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Scheduled UCAs of the snapshot are activated only when the environment is not a repository;
     * in a repository the call does nothing.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        // scheduled UCAs are not activated on a repository
        if (!EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository())
        {
            UCASchedulerHelper.activateScheduledUCAs(snapshotId);
        }
    }

    /**
     * Hands the list to NameCollisionResolver and returns the name map it produces.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames(List<X> poList) throws AlraNoException
    {
        return new NameCollisionResolver(poList).resolve();
    }
}
