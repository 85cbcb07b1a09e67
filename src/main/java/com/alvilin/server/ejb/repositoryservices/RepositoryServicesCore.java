/*
 * Implements repository operations on projects, branches and snapshots: creating and editing them,
 * exporting, importing and installing packages, diffing snapshots, favorites, archiving, server
 * records, toolkit dependencies, and copying or moving library items between versioned contexts.
 * Work on versioned content is handed as callbacks to VersionedAccess, whose createNewBranch,
 * writeAccess, readAccess and mutateInSingleTransaction bind a snapshot context to the thread that
 * the callback reads back through the getThread methods. Most public operations first assert a
 * permission on a new LibraryAuthorizationPolicy. Shared state is the static MIME table, registry
 * lookups, the JDBC template and a configured cap on the clone caches of the copy and move
 * workers.
 */
package com.alvilin.server.ejb.repositoryservices;

import com.google.common.collect.Iterators;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.ExportImportServiceDelegate;
import com.alvilin.client.delegate.ExportImportServiceDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.common.AssetTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.event.SnapshotModifiedEvent;
import com.alvilin.client.persistence.BlueprintSubscription;
import com.alvilin.client.persistence.BlueprintSubscriptionFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.DeploymentFactory;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectDependencyFactory;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.RepositoryHistoryFactory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.ServerFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.SnapshotWithDependentProjectsTO;
import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.TWAclEntryFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.TimePeriodFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.client.persistence.UserFavorite;
import com.alvilin.client.persistence.UserFavoriteFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.diff.DiffResult;
import com.alvilin.client.persistence.common.mixin.ArchivablePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersionDetails;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.common.versioning.VersioningUtils;
import com.alvilin.client.security.AuthorizationDeniedException;
import com.alvilin.client.security.AuthorizationUtils;
import com.alvilin.client.security.LibraryAuthorizationImpl;
import com.alvilin.client.security.LibraryAuthorizationPolicy;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.Registry;
import com.alvilin.core.TWHttpClient;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ExportImportHandlerConfig;
import com.alvilin.core.config.server.RepositoryConfig;
import com.alvilin.core.deployment.ImportHelper;
import com.alvilin.core.deployment.InstallmentStateMachine;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.data.DeploymentPackageData;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.ProcessAppDeployment;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.TWXUpgradeContext;
import com.alvilin.expimp.TWXUpgradeTransformation;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.expimp.pack.InstallationPackageWriter;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.PackageTarget;
import com.alvilin.server.CoreBean;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.core.DBLockHelper;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.ManagedAssetHelper;
import com.alvilin.server.core.cache.NamedSnapshotCache;
import com.alvilin.server.core.cache.ProjectCache;
import com.alvilin.server.core.cache.RepositoryDataCache;
import com.alvilin.server.core.cache.RepositoryHistoryCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.core.cache.ServerDeploymentCache;
import com.alvilin.server.core.cache.SnapshotDeploymentCache;
import com.alvilin.server.ejb.clientservices.libraryHandlers.LibraryHandler;
import com.alvilin.server.ejb.clientservices.libraryHandlers.LibraryHandlerFactory;
import com.alvilin.server.ejb.persistence.FindByBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindByServerIdFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotBoundsFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;
import com.alvilin.server.ejb.persistence.FindFavoriteByItemIdFilter;
import com.alvilin.server.ejb.persistence.FindFavoritesByItemIdListFilter;
import com.alvilin.server.ejb.persistence.FindFavoritesByUserIdFilter;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.BranchDAO;
import com.alvilin.server.ejb.persistence.dao.DeploymentPackageDAO;
import com.alvilin.server.ejb.persistence.dao.RepositoryHistoryDAO;
import com.alvilin.server.ejb.persistence.dao.SnapshotDAO;
import com.alvilin.server.ejb.persistence.dao.TimeSchedulePeriodDAO;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.server.ejb.persistence.versioning.MutableSnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.io.IoUtils;
import com.alvilin.utility.spring.TransactionType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * "Core" implementation for the <code>RepositoryServicesDelegate</code> interface, backing RepositoryServicesBean.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.repositoryservices.RepositoryServicesBean")
public class RepositoryServicesCore implements RepositoryServicesDelegate
{
   /**
    * General service log. deploySnapshot writes each install step to the second logger below and
    * writes its failures to both.
    */
   private static final Logger      log            = Logger.getLogger(RepositoryServicesCore.class);
   /**
    * Named logger for export and import progress. In this class only deploySnapshot uses it, and
    * it prefixes every line with the snapshot and server names.
    */
   private static final Logger      exportImportLog= Logger.getLogger("twexpimp");

   /**
    * Maps a lower-case file extension, without its dot, to a MIME type. createManagedAsset
    * consults it only when the caller passes no MIME type. An extension that is not in the table
    * yields null.
    */
   private static final Map<String,String> ext2mime = new HashMap<String, String>();
   /**
    * Runs the raw SQL of getBranchServerCount and getToolkitSnapshots. Both take their query text
    * from the repository configuration rather than from this class.
    */
   private SimpleJdbcTemplate jdbc;

   /**
    * Resolves the list of project dependencies of a versioning context. Export descriptors, the
    * toolkit traversal, dependency validation, ranking and the move worker all go through it.
    */
   private static final ContextDependenciesLookup contextDependenciesLookup;
   /**
    * Read from the global configuration once per instance, when the instance is constructed.
    */
   private final RepositoryConfig repositoryConfig = TWConfiguration.getInstance().getServer().getRepository();
   /**
    * Capacity of the FIFO clone caches in the copy and move workers. It is also the point where
    * their eager cloning loops stop, so no clone is prepared that the cache would have to evict.
    */
   private final int MAX_CLONED_OBJECTS = repositoryConfig.getMaxCachedObjectsDuringRefactoring();
   /**
    * Sends a SnapshotModifiedEvent after a snapshot is archived, unarchived or updated.
    */
   private static final EventAdapter eventAdapter;

   /**
    * Runs once at class load. It fills the MIME table and fetches the two shared lookups from the
    * registry, so both registry entries must exist before this class is first used.
    */
   static
   {
      ext2mime.put("gif", "image/gif");
      ext2mime.put("jpg", "image/jpeg");
      ext2mime.put("jpeg", "image/jpeg");
      ext2mime.put("png", "image/png");
      ext2mime.put("js", "application/javascript");
      ext2mime.put("zip", "application/zip");
      ext2mime.put("xml", "application/xml");
      ext2mime.put("dtd", "application/xml-dtd");
      ext2mime.put("css", "text/css");
      ext2mime.put("csv", "text/csv");
      ext2mime.put("html", "text/html");
      ext2mime.put("cal", "text/calendar");
      ext2mime.put("rtf", "text/rtf");
      ext2mime.put("pdf", "application/pdf");
      // createManagedAsset looks up this key when the original path has no dot or ends in a dot,
      // so such files get the generic binary type.
      ext2mime.put("", "application/octet-stream");  // default mime type


      contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);
      eventAdapter = Registry.getInstance().getObject(RegistryConstants.EVENT_ADAPTER);
   }

   /**
    * The template is kept only for the two raw queries. Everything else reaches the database
    * through factories, DAOs and the persistence delegate.
    */
   public RepositoryServicesCore(SimpleJdbcTemplate jdbc)
   {
      this.jdbc = jdbc;
   }

   /**
    * Reads the system guid from the common services and wraps it as an ID of type Repository, so
    * repeated calls on the same system return equal IDs.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public ID<POType.Repository> getRepositoryId() throws AlraNoException
   {
      // The ID for the repository is simply the same as the system guid
      TWUUID uuid = CommonServicesDelegateFactory.getInstance().newInstance().getSystemGuid();
      return ID.get(POType.Repository, uuid);
   }

   /**
    * NEVER means the call must not run inside a caller's transaction, because branch creation is
    * driven by VersionedAccess. The details carry no preset branch id and ask for initialization.
    * The callback runs with the new branch tip bound and creates its participant groups.
    * Afterwards the branch and its project are loaded back and returned as a pair.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Pair<Project, Branch> createNewProject(String projectName, final String branchName, String shortName, String description, boolean isToolkit) throws AlraNoException 
   {
      BranchCreationDetails details = getBranchCreationDetailsForNewProject(projectName, null, branchName, shortName, description, isToolkit, true);
      
      ID<POType.Branch> branchId = VersionedAccess.get().createNewBranch(details, new AlraNoRunnable()
      {
         public void run() throws AlraNoException
         {
            VersioningContext branchTipContext = VersionedAccess.get().getThreadVersioningContext();
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(branchTipContext);
         }
      });

      Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
      Project project = ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());
      return new Pair<Project,Branch>(project,branch);
   }

   /**
    * Checks the toolkit or process-app creation permission, fills in a missing short name and
    * records the current user as admin. createNewProject passes a null branchId. The copy, move
    * and clone paths pass an id generated in advance so they can build the destination context
    * before the branch exists.
    */
   private BranchCreationDetails getBranchCreationDetailsForNewProject(String projectName, ID<POType.Branch> branchId,
      String branchName, String shortName, String description, boolean isToolkit, boolean initialize)
      throws AlraNoException
   {
      if (isToolkit)
      {
         getAuthorizationPolicy().assertCreateProject();
      }
      else
      {
         getAuthorizationPolicy().assertCreateProcessApp();
      }

      // If the short name wasn't supplied by the caller, derive it from the project name
      if (shortName == null || "".equals(shortName))
      {
         shortName = makeShortNameFromProjectName(projectName);
      }

      // Both the id and the username come from the security context of the current call, and
      // together they form the principal named as admin of the new project.
      UserPrincipal admin = new UserPrincipal(Registry.getInstance().getObject(com.alvilin.server.RegistryConstants.SECURITY_CONTEXT).getCurrentUserId(),
            Registry.getInstance().getObject(com.alvilin.server.RegistryConstants.SECURITY_CONTEXT).getCurrentUsername());
      return BranchCreationDetails.forNewProjectWithBranchId(projectName, shortName, description, isToolkit, branchId, branchName, admin, initialize);
   }

   /**
    * Sets only the fields whose value differs, and a null stored value is always overwritten, even
    * by null. An unchanged request leaves the setters untouched, and internalSave then persists
    * the project.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public Project updateProject(ID<POType.Project> projectId, String name, String shortName, String description) throws AlraNoException {
      getAuthorizationPolicy().assertEditProject(projectId);

      Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
      if (project.getName() == null || !project.getName().equals(name))
         project.setName(name);
      if (project.getShortName() == null || !project.getShortName().equals(shortName))
         project.setShortName(shortName);
      if (project.getDescription() == null || !project.getDescription().equals(description))
         project.setDescription(description);

      ProjectFactory.getInstance().internalSave(project);
      return project;
   }

   /**
    * Creates a branch with no base snapshot in an existing project. The callback sees the new tip
    * as the thread context and creates its participant groups, and then the stored branch is
    * returned.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Branch createNewBaselessBranch(String name, Project project) throws AlraNoException 
   {
      BranchCreationDetails details = BranchCreationDetails.forBaselessBranch(project.getId(), name);
      ID<POType.Branch> branchId = VersionedAccess.get().createNewBranch(details, new AlraNoRunnable()
      {
         public void run() throws AlraNoException
         {
            VersioningContext branchTipContext = VersionedAccess.get().getThreadVersioningContext();
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(branchTipContext);
         }
      });

      return BranchFactory.getInstance().findByPrimaryKey(branchId);
   }

   /**
    * Shorthand for the overload that takes a description, passing an empty description.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Branch createNewBranch(String name, VersioningContext baseContext) throws AlraNoException 
   {
      return createNewBranchInternal(name, "", baseContext);
   }

   @TransactionType(propagation = Propagation.NEVER)
   public Branch createNewBranch(String name, String description, VersioningContext baseContext) throws AlraNoException
   {
      return createNewBranchInternal(name, description, baseContext);
   }

   /**
    * Checks branch-creation permission against the snapshot the base context resolves to, and
    * resolves a tip base to the branch's latest snapshot. It then creates a based branch whose
    * callback copies the source snapshot content into the new branch and prepares its groups and
    * runtime exposure.
    */
   private Branch createNewBranchInternal(String name, String description, VersioningContext baseContext) throws AlraNoException
   {
      getAuthorizationPolicy().assertCreateBranch(VersioningContext.toSnapshot(baseContext).getSnapshotId());

      // note that baseContext may be a tip context.  When a branch is created from a branch tip context, it actually
      // has a base reference to the latest snapshot on the branch rather than the tip of the branch.  Thus, we need
      // to resolve the latest snapshot to know what base to use.

      if (log.isDebugEnabled())
      {
         log.debug("BEGIN: createNewBranch(), from baseContext = " + baseContext);
      }

      if(baseContext.getType().equals(VersioningContext.Type.BranchTip))
      {
         baseContext = VersioningContext.forLatestSnapshot(baseContext.getBranchId());
      }

      // The anonymous callback needs an effectively final variable, and baseContext may have been
      // reassigned just above, so its final value is copied here.
      final VersioningContext srcContext = baseContext;
      Branch branch = BranchFactory.getInstance().findByPrimaryKey(baseContext.getBranchId());
      // The new branch belongs to the same project as the base branch and records the resolved
      // base snapshot id.
      BranchCreationDetails details = BranchCreationDetails.forBasedBranch(branch.getProjectId(), name, description, baseContext.getSnapshotId());

      ID<POType.Branch> branchId = VersionedAccess.get().createNewBranch(details, new AlraNoRunnable()
      {
         public void run() throws AlraNoException 
         {
            // Captured before the nested read, because inside readAccess the thread context
            // switches to the source snapshot. This reference keeps pointing at the new branch's
            // mutable context.
            final MutableSnapshotContext targetSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
            VersionedAccess.get().readAccess(srcContext, new AlraNoCallable<Void, AlraNoException>(){
               public Void call() throws AlraNoException
               {
                  SnapshotContext srcSnapshotContext = VersionedAccess.get().getThreadSnapshotContext();
                  Branch srcBranch = BranchFactory.getInstance().findByPrimaryKey(srcSnapshotContext.getBranchId());
                  Snapshot srcSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(srcSnapshotContext.getSnapshotId(), false);
                  // The initial snapshot name is the source branch name, plus " - " and the
                  // snapshot name when that name is non-blank. Branch "Main" with snapshot "v1"
                  // gives "Main - v1"; with an unnamed or blank snapshot it gives just "Main".
                  StringBuilder initialSnapshotName = new StringBuilder(srcBranch.getName());
                  if (srcSnapshot.getName() != null && srcSnapshot.getName().trim().length() > 0)
                     initialSnapshotName.append(" - ").append(srcSnapshot.getName());
                  targetSnapshotContext.setSnapshotName(initialSnapshotName.toString());
                  // Copies the content of the source snapshot into the new branch, in the same
                  // callback that set the name.
                  targetSnapshotContext.copyFrom(srcSnapshotContext);
                  return null;
               }
            });

            // Back outside readAccess, the thread context is the new branch tip again, so the
            // groups and the expose call apply to the new branch, not to the source.
            VersioningContext branchTipContext = VersionedAccess.get().getThreadVersioningContext();
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(branchTipContext);

            RuntimeServicesDelegateFactory.getInstance().newInstance().expose(branchTipContext);
         }
      });

      if (log.isDebugEnabled())
      {
         log.debug("END: createNewBranch()");
      }

      return BranchFactory.getInstance().findByPrimaryKey(branchId);
   }

   /**
    * Same pattern as updateProject: the permission check comes first, then only a differing name
    * or description is set, a null stored value is always replaced, and internalSave persists the
    * branch.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public Branch updateBranch(ID<POType.Branch> branchId, String name, String description) throws AlraNoException
   {
      getAuthorizationPolicy().assertEditBranch(branchId);

      Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
      if (branch.getName() == null || !branch.getName().equals(name))
         branch.setName(name);
      if (branch.getDescription() == null || !branch.getDescription().equals(description))
         branch.setDescription(description);
      BranchFactory.getInstance().internalSave(branch);
      return branch;
   }

   /**
    * As the name states, get the last create branches to a max amount and sort em by date descending
    * @param number
    * @return list of branches of size <code>number</code> sorted by date descending
    * @throws AlraNoException
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Branch> getLastCreatedBranches(int number) throws AlraNoException
   {
      // Fetches all branches, with no versioning context, sorted newest first. The result is the
      // whole list when it has at most number entries; otherwise it is a new list holding the
      // first number entries, detached from the sublist view.
      SortedFilter sortedFilter = new SortedFilter(SortedFilter.SortType.Date, SortedFilter.SortOrder.DESC, SortedFilter.FilterType.All);
      List branches = getPersistenceDelegate().findByFilter(VersioningContext.none(), POType.Branch, sortedFilter);
      return branches.size() <= number ? branches : CollectionsFactory.newArrayList(branches.subList(0, number));
   }

   /**
    * Walks the branch ids in the order the DAO returns them, keeps only branches the current user
    * may write, and stops once number branches are collected. Example: number 2 with ids A, B, C
    * where B is not writable returns A and C. Number 0 returns an empty list without loading any
    * branch.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Branch> getLastModifiedBranches(int number) throws AlraNoException
   {
      BranchDAO branchDAO = new BranchDAO();
      List<ID<POType.Branch>> branchIds = branchDAO.getLastModifiedBranches();
      List<Branch> rc = CollectionsFactory.newArrayList(number);
      for (int i = 0; i < branchIds.size() && rc.size() < number; i++)
      {
         Branch branch = BranchFactory.getInstance().findByBranchId(branchIds.get(i));
         if (AuthorizationUtils.checkBranchPermission(branch.getId(), TWPermission.WRITE))
            rc.add(branch);
      }
      return rc;
   }

   /**
    * Returns the package that deploySnapshot stored for an offline server, through the same
    * registry DAO.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public DeploymentPackageData retrieveDeploymentPackage(ID<POType.Snapshot> snapshotId, ID<POType.Server> serverId)
      throws AlraNoException
   {
      DeploymentPackageDAO dao = Registry.getInstance().getObject(com.alvilin.server.PsRegistryConstants.DAO_DEPLOYMENT_PACKAGE);
      return dao.retrieveDeploymentPackage(snapshotId, serverId);
   }

   /**
    * Exports the context with its toolkit dependencies, then wraps that package and the migration
    * instructions in a new installation zip created as a temp file. The writer is closed in
    * finally, so the zip is closed even if writing fails. An IOException while creating the file
    * is rethrown as AlraNoException.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public InstallationPackage exportWithMigrationInstruction(VersioningContext context,
                                                             Map<String, String> migrationInstr)
      throws AlraNoException
   {
      ExportImportPackage expImpPackage = exportWithDependenciesInternal(context);
      File deploymentZip = expImpPackage.getFile();
                                                  
      File installationZip;
      try
      {
         installationZip = File.createTempFile("installation", ".zip");
      }
      catch (IOException e) {
         throw AlraNoException.asAlraNoException(e);
      }
      
      InstallationPackage archive = new InstallationPackage(installationZip);
      InstallationPackageWriter writer = archive.createWriter(); 
      try {
         writer.setMigrationInstruction(migrationInstr);
         writer.setExportImportPackage(deploymentZip);
      } finally {
         writer.close();
      }
      
      return archive;
   }

   /**
    * This should be non-transactional since it may spend a long time calling out to a remote server.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Deployment deploySnapshot(VersioningContext context, Server server, Map<String, String> migrationInstr)
      throws AlraNoException
   {
      // Permission is checked against the resolved snapshot and the target server before any
      // export work starts.
      getAuthorizationPolicy().assertDeploySnapshot(VersioningContext.toSnapshot(context).getSnapshotId(), server);

      VersionDetails details = VersioningUtils.getVersionDetails(context);
      Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(details.getSnapshotId());
      // A prefix such as "Install v1 to Test: " tags every log line of this install, so one run
      // can be followed across both logs.
      String logPrefix = "Install " + snapshot.getName() + " to " + server.getName() + ": ";
      exportImportLog.info(logPrefix + "Beginning export for install");
      InstallationPackage exportResult;
      try
      {
         // Any export failure is logged to both loggers and rethrown as an unchecked exception
         // naming the snapshot.
         exportResult = this.exportWithMigrationInstruction(context, migrationInstr);
      }
      catch (AlraNoException e)
      {
         exportImportLog.error(logPrefix + "Export failed", e);
         log.error(logPrefix + "Export failed", e);
         throw new AlraNoRuntimeException("Install failed.  Could not export snapshot " + snapshot.getName(), e);
      }

      exportImportLog.info(logPrefix + "Finished exporting, got exportResult: " + exportResult);
      // An online server receives the package over HTTP after a login with the server's stored
      // user name and password. Nothing is sent to an offline server; its package is stored in the
      // database, keyed by snapshot and server, for later retrieval through
      // retrieveDeploymentPackage.
      if (!server.getIsOffline())
      {
         exportImportLog.info(logPrefix + "Beginning login to remote server");
         TWHttpClient httpClient = null;
         try
         {
            // Login and sending sit in separate try blocks, so the error message tells whether the
            // connection failed or the install on the remote side failed.
            httpClient = new TWHttpClient("http://" + server.getAddress() + ":" + server.getPort() + "/alrano", server.getUserName(), server.getPassword());
            httpClient.login();
         }
         catch (AlraNoException e)
         {
            exportImportLog.error(logPrefix + "Remote login failed", e);
            log.error(logPrefix + "Remote login failed", e);
            throw new AlraNoRuntimeException("Install failed.  Could not connect to " + server.getName(), e);
         }
         exportImportLog.info(logPrefix + "Remote login succeeded");

         exportImportLog.info(logPrefix + "Sending export");
         try
         {
            httpClient.deploySnapshot(snapshot.getId(), exportResult);
         }
         catch (AlraNoException e)
         {
            exportImportLog.error(logPrefix + "Install failed", e);
            log.error(logPrefix + "Install failed", e);
            throw new AlraNoRuntimeException("Install failed.  Check server logs on " + server.getName() + " for more information.", e);
         }
         exportImportLog.info(logPrefix + "Install succeeded");
      }
      else
      {
         DeploymentPackageDAO dao = Registry.getInstance().getObject(com.alvilin.server.PsRegistryConstants.DAO_DEPLOYMENT_PACKAGE);
         // Keys the stored package by the context's own snapshot id and the server id, the pair
         // that retrieveDeploymentPackage reads.
         dao.insertDeploymentPackage(exportResult, context.getSnapshotId(), server.getId());
      }

      Deployment deployment = null;
      try
      {
         // Reached only after the package was sent or stored. The snapshot is flagged installed
         // and saved on every run.
         snapshot.setIsInstalled(true);
         SnapshotFactory.getInstance().save(snapshot);
         // A deployment record is created only if none exists for this snapshot and server. A
         // repeat install therefore returns null instead of creating a second record.
         if (DeploymentFactory.getInstance().findBySnapshotIdServerid(snapshot.getId(), server.getId()).size() == 0)
         {
            deployment = DeploymentFactory.getInstance().createDeployment();
            deployment.setServerId(server.getId());
            deployment.setSnapshotId(snapshot.getId());
            DeploymentFactory.getInstance().save(deployment);
         }
      }
      catch (AlraNoException e)
      {
         exportImportLog.error(logPrefix + "Error creating deployment record", e);
         log.error(logPrefix + "Error creating deployment record", e);
         // By this point the install itself succeeded, and the message says so, letting callers
         // tell record failures apart from install failures.
         throw new AlraNoRuntimeException("Install was successful, but there was an error while creating the deployment record.", e);
      }

      exportImportLog.info(logPrefix + "Deployment record created. Install complete");
      return deployment;
   }

   /**
    * Public entry for export without migration instructions. It shares its work with
    * deploySnapshot through the internal method.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public ExportImportPackage exportWithDependencies(VersioningContext context) throws AlraNoException
   {
      return exportWithDependenciesInternal(context);
   }

   /**
    * Exports the context and records the attempt in repository history. The history target is the
    * snapshot for a Snapshot context and the branch for a BranchTip context; other context types
    * leave the target unset. The entry is added in finally, so it is written on success and on
    * failure alike.
    */
   private ExportImportPackage exportWithDependenciesInternal(VersioningContext context) throws AlraNoException
   {
      RepositoryHistoryAction.ExportAction logAction = new RepositoryHistoryAction.ExportAction();
      switch (context.getType())
      {
         case Snapshot:
            {
               Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
               logAction.setTargetPO(snapshot);
            }
            break;

         case BranchTip:
            {
               Branch branch = BranchFactory.getInstance().findByPrimaryKey(context.getBranchId());
               logAction.setTargetPO(branch);
            }
            break;
      }

      try
      {
         // The check sits inside the try, so a denied export still reaches the finally and is
         // recorded in history.
         getAuthorizationPolicy().assertExportSnapshot(VersioningContext.toSnapshot(context).getSnapshotId());

         // Step 1: build the descriptor, including the toolkit dependencies
         PackageDescriptor rootPackageDescriptor = createDescriptor(context);

         // Step 2: collect the library items of this process app
         ExportInfo exportInfo = getExportInfo(context);

         // Every toolkit reachable from the context through dependencies is described once and
         // exported alongside the root package.
         Collection<PackageDescriptor> dependencyInfos = getToolkitDescriptors(context);

         // Step 3: call ExportImportServiceDelegate.exportWithDependencies()
         ExportImportServiceDelegate localExpimpService = ExportImportServiceDelegateFactory.getInstance().newInstance();

         log.debug("exporting library items, exportInfo.size() = " + exportInfo.getTotalObjectCount());
         ExportImportPackage exportPackage = localExpimpService.exportWithDependencies(rootPackageDescriptor, dependencyInfos);

         return exportPackage;
      }
      catch (AlraNoException exception)
      {
         // Only an AlraNoException marks the entry as failed with its message. Other exceptions
         // leave the result unchanged, though the finally still writes the entry.
         logAction.setActionResult(RepositoryHistoryAction.ActionResult.FAILURE);
         logAction.setErrorDescription(exception.getMessage());
         throw exception;
      }
      finally
      {
         // Resolves the project of the exported context, so the history entry is filed under that
         // project.
         VersionDetails details = VersioningUtils.getVersionDetails(context);
         RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(details.getProjectId(), logAction);
      }
   }

   /**
    * Builds the XML package descriptor for one context. It holds the build identity of this
    * server; the target project, branch and snapshot from the context's version details; the
    * dependency list; and empty objects and files elements. It is used for the root package and,
    * through getToolkitDescriptors, for each toolkit.
    */
   private PackageDescriptor createDescriptor(VersioningContext context)
   {
      PackageDescriptor descriptor = PackageDescriptor.Factory.newInstance();
      descriptor.setBuildId(BuildIdentifier.getBuildId());
      descriptor.setBuildVersion(BuildIdentifier.getVersion());
      descriptor.setBuildDescription(BuildIdentifier.getDescription());

      VersionDetails details = VersioningUtils.getVersionDetails(context);

      PackageTarget target = descriptor.addNewTarget();
      com.alvilin.schema.alrano.x700.xpackage.Project xmlProject = target.addNewProject();
      xmlProject.setId(ID.toExternalString(details.getProjectId()));
      xmlProject.setName(details.getProjectName());
      xmlProject.setDescription(details.getProjectDescription());
      xmlProject.setShortName(details.getShortName());
      xmlProject.setIsToolkit(details.isToolkit());
      xmlProject.setIsHidden(details.isHidden());
      xmlProject.setIsSystem(details.isSystem());
      target.setProject(xmlProject);

      com.alvilin.schema.alrano.x700.xpackage.Branch xmlBranch = target.addNewBranch();
      xmlBranch.setId(ID.toExternalString(details.getBranchId()));
      xmlBranch.setName(details.getBranchName());
      xmlBranch.setDescription(details.getBranchDescription());
      target.setBranch(xmlBranch);

      com.alvilin.schema.alrano.x700.xpackage.Snapshot xmlSnapshot = target.addNewSnapshot();
      xmlSnapshot.setId(ID.toExternalString(details.getSnapshotId()));
      xmlSnapshot.setName(details.getSnapshotName());
      // The snapshot's original creation date is converted to a Calendar for the XML type.
      xmlSnapshot.setOriginalCreationDate(UtilityAllCore.toCalendar(details.getOriginalSnapshotCreationDate()));
      xmlSnapshot.setDescription(details.getSnapshotDescription());

      target.setSnapshot(xmlSnapshot);

      addProjectDependencies(descriptor, context);

      descriptor.addNewObjects();
      descriptor.addNewFiles();

      return descriptor;
   }

   /**
    * Lists each dependency of the context with the project, branch and snapshot it targets, its
    * rank as a string and its own id. Sorting by dependency id first gives the same descriptor
    * order for the same dependencies whatever order the lookup returns. The sort acts in place on
    * the list the lookup returned.
    */
   private void addProjectDependencies(PackageDescriptor descriptor, VersioningContext context)
   {
      ArrayOfPackageDependency xmlDependencyArray = descriptor.addNewDependencies();

      List<ProjectDependency> dependencyPOs = contextDependenciesLookup.lookup(context);
      Collections.sort(dependencyPOs, new Comparator<ProjectDependency>()
      {
         public int compare(ProjectDependency o1, ProjectDependency o2)
         {
            return o1.getId().compareTo(o2.getId());
         }
      });
      for (ProjectDependency dependencyPO : dependencyPOs)
      {
         PackageDependency xmlDependency = xmlDependencyArray.addNewDependency();
         VersioningContext targetContext = dependencyPO.getTarget();
         // Details are looked up for the dependency's target, so each entry describes the toolkit
         // snapshot, not the dependent project.
         VersionDetails details = VersioningUtils.getVersionDetails(targetContext);
         com.alvilin.schema.alrano.x700.xpackage.Project xmlDepProject = xmlDependency.addNewProject();
         xmlDepProject.setId(ID.toExternalString(details.getProjectId()));
         xmlDepProject.setName(details.getProjectName());
         xmlDepProject.setShortName(details.getShortName());
         xmlDepProject.setIsToolkit(details.isToolkit());
         xmlDepProject.setIsHidden(details.isHidden());
         xmlDepProject.setIsSystem(details.isSystem());

         com.alvilin.schema.alrano.x700.xpackage.Branch xmlDepBranch = xmlDependency.addNewBranch();
         xmlDepBranch.setId(ID.toExternalString(details.getBranchId()));
         xmlDepBranch.setName(details.getBranchName());

         com.alvilin.schema.alrano.x700.xpackage.Snapshot xmlDepSnapshot = xmlDependency.addNewSnapshot();
         xmlDepSnapshot.setId(ID.toExternalString(details.getSnapshotId()));
         xmlDepSnapshot.setName(details.getSnapshotName());
         xmlDepSnapshot.setOriginalCreationDate(UtilityAllCore.toCalendar(details.getOriginalSnapshotCreationDate()));

         BigDecimal rank = dependencyPO.getRank();
         xmlDependency.setRank(rank.toString());
         xmlDependency.setId(ID.toExternalString(dependencyPO.getId()));
      }
   }
   
   /**
    * Collects the ids of the library tree elements of the context into an ExportInfo. The export
    * logs its total count.
    */
   private ExportInfo getExportInfo(VersioningContext context) throws AlraNoException{
      Collection<TWTreeElement> library = LibraryHandlerFactory.getInstance().getLibrary(context);
      log.debug("got library items, library.size() = " + library.size());
      ExportInfo exportInfo = new ExportInfo();
      for (TWTreeElement e : library)
      {
         exportInfo.add(e.getId());
      }
      return exportInfo;
   }

   /**
    * Breadth-first walk of the dependency graph from rootContext, yielding one descriptor per
    * distinct target context. The map doubles as the visited set, and the root is never added even
    * if a chain leads back to it. Example: root depends on B and C, and both depend on D. The
    * queue visits root, B, C and D, and the result holds B, C and D once each, in the map's
    * unspecified order.
    */
   private Collection<PackageDescriptor> getToolkitDescriptors(VersioningContext rootContext)
   {
      final Map<VersioningContext, PackageDescriptor> descriptorsByContext = CollectionsFactory.newHashMap();

      List<VersioningContext> rootContexts = CollectionsFactory.newLinkedList();
      rootContexts.add(rootContext);

      while (rootContexts.size() != 0)
      {
         VersioningContext context = rootContexts.remove(0);

         List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(context);
         for (ProjectDependency dependency : dependencies)
         {
            VersioningContext targetContext = dependency.getTarget();
            // createDescriptor does not return null, so a null get means the context has not been
            // seen yet.
            if(descriptorsByContext.get(targetContext) == null && !targetContext.equals(rootContext))
            {
               descriptorsByContext.put(targetContext, createDescriptor(targetContext));
               rootContexts.add(targetContext);
            }
         }
      }

      return descriptorsByContext.values();
   }

   /**
    * Imports an archive file that was uploaded to the server.
    * 
    * @param filePathOnServer
    * @return the imported context
    * @throws AlraNoException
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext importUploadedFile(String filePathOnServer) throws AlraNoException
   {
      // Opens the uploaded file as a package and imports it, keeping the ids recorded in the
      // package.
      File file = new File(filePathOnServer);
      ExportImportPackage archive = new ExportImportPackage(file);
      return importPackageInternal(archive, false);
   }
   
   /**
    * Archive import.
    * 
    * @param archive
    * @param assignNewIds
    * @return the imported context
    * @throws AlraNoException
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext importPackage(ExportImportPackage archive, boolean assignNewIds) throws AlraNoException
   {
      // Public entry for importing a package object the caller already holds.
      return importPackageInternal(archive, assignNewIds);
   }
   
   /**
    * Upgrades the package format if needed, then imports each toolkit package and finally the main
    * one. Each import runs in its own single-transaction mutation on the branch named in its
    * descriptor, and each mutation takes the DB import lock first, so concurrent imports run one
    * after another. Repository data cache resets are suspended across the imports and resumed in
    * finally.
    */
   private VersioningContext importPackageInternal(ExportImportPackage archive, boolean assignNewIds) throws AlraNoException 
   {
      log.info("Import Started");
      boolean done = false;
      // The upgrade can return a different package object, so the reader must be created from the
      // returned one.
      archive = upgradeToLatestVersionIfNeeded(archive);
      VersioningContext importedContext = null;
      ExportImportPackageReader reader = archive.createReader();
      try {
         PackageDescriptor descriptor = reader.getDescriptor();
         // assignNewIds decides only whether this check runs. When the snapshot already exists,
         // the import still continues and only an info line is logged.
         if (!assignNewIds)
         {
            ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(descriptor.getTarget().getSnapshot().getId()));
            Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
            if (snapshot != null)
            {
               log.info("A snapshot with id " + ID.toExternalString(snapshotId) + " is already present on this server");
            }
         }
         // Toolkits are imported before the main package, one at a time. Each reader is closed in
         // its own finally, even when its import fails.
         List<ExportImportPackageReader> toolkitReaders = reader.getAllToolkitReaders();
         RepositoryDataCache.suspendResets();
         try {
         for (ExportImportPackageReader toolkitReader : toolkitReaders) {
            try {
               // Final copy of the loop variable, so the anonymous callback can capture it.
               final ExportImportPackageReader toolkitReader1 = toolkitReader;
               ID<POType.Branch> branchId = POType.Branch.cast(ID.fromExternalString(toolkitReader1.getDescriptor().getTarget().getBranch().getId()));
               VersionedAccess.get().mutateInSingleTransaction(new AlraNoCallable<VersioningContext, AlraNoException> () {
                  public VersioningContext call() throws AlraNoException
                  {
                     // Grab the import lock to serialize with other import operations.
                     DBLockHelper.acquireImportLock();
                     // The second argument is false for toolkit packages and true for the main
                     // package below.
                     return ImportHelper.importSnapshot(toolkitReader1, false);
                  }
               }, branchId);
            }
            finally {
               toolkitReader.close();
            }
         }

         final ExportImportPackageReader reader1 = reader;
         ID<POType.Branch> branchId = POType.Branch.cast(ID.fromExternalString(reader1.getDescriptor().getTarget().getBranch().getId()));
         importedContext = VersionedAccess.get().mutateInSingleTransaction(new AlraNoCallable<VersioningContext, AlraNoException> () {
            public VersioningContext call() throws AlraNoException
            {
               // Grab the import lock to serialize with other import operations.
               DBLockHelper.acquireImportLock();
               return ImportHelper.importSnapshot(reader1, true);
            }
         }, branchId);
         }
         finally
         {
            RepositoryDataCache.resumeResets();
         }
         // Set only when every import completed, so the finally logs a failure for any exception
         // thrown above.
         done = true;
      }
      finally {
         reader.close();
         log.info(done?"Import finished successfully" : "Import Failed");
      }
      return importedContext;
   }
   


   /**
    * Returns the archive held by the upgrade context. Callers must use it in place of the archive
    * passed in.
    */
   private ExportImportPackage upgradeToLatestVersionIfNeeded(ExportImportPackage archive) throws AlraNoException
   {
      TWXUpgradeContext cxt = TWXUpgradeTransformation.upgradeToLatestVersionIfNeeded(archive);
      archive = cxt.getArchive();
      return archive;
   }

   /**
    * Builds a per-item change list of one PO type between two snapshots that share an ancestor
    * through branch bases. For each snapshot it walks the branch path from the snapshot toward the
    * ancestor and diffs every consecutive base and tip pair, stopping once a base equals the
    * ancestor. With no shared ancestor it throws.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public DiffResult<TWTreeElement, TWTreeElement> getChangeLists(POType poType, Snapshot firstSnapshot, Snapshot secondSnapshot) throws AlraNoException
   {
      DiffResult<TWTreeElement, TWTreeElement> diffResult = new DiffResult<TWTreeElement, TWTreeElement>();
      Collection<Snapshot> snapshots = buildCollection(firstSnapshot, secondSnapshot);
      Snapshot commonAncestor = findCommonAncestor(firstSnapshot, secondSnapshot);
      if (commonAncestor == null)
      {
         ThunderdomeMarker.todo("Internationalize error messages");
         throw new AlraNoException("The two snapshots have no shared base for comparison.");
      }
      for (Snapshot snapshot : snapshots)
      {
         String tag = null;
         // When the snapshots are on different branches, every change is tagged with the name of
         // the snapshot whose path produced it. On a single branch the tag stays null.
         if (!firstSnapshot.getBranchId().equals(secondSnapshot.getBranchId()))
         {
            tag = snapshot.getName();
         }
         List<Snapshot> branchPath = buildBranchPath(snapshot);
         // A path of one entry means the snapshot's branch has no base, so the change list is
         // taken directly from the ancestor to the snapshot.
         if (branchPath.size() < 2) // baseless project
         {
            getChangeList(diffResult, poType, commonAncestor, snapshot, tag);
            continue;
         }
         // The bound is re-read on each pass, so an ancestor appended to the path below is still
         // visited by this loop.
         for (int index = 0; index <= branchPath.size() - 2; index++)
         {
            Snapshot tipSnapshot = branchPath.get(index);
            Snapshot baseSnapshot = branchPath.get(index + 1);
            if (baseSnapshot.getBranchId().equals(commonAncestor.getBranchId()) && !baseSnapshot.getId().equals(commonAncestor.getId()))
            {
               branchPath.add(commonAncestor);
            }
            getChangeList(diffResult, poType, baseSnapshot, tipSnapshot, tag);

            if (baseSnapshot.equals(commonAncestor))
            {
               break;
            }
         }
      }
      return diffResult;
   }

   /**
    * Returns a two-element list holding the arguments in order. findCommonAncestor uses it to pick
    * the smaller of two snapshots with Collections.min.
    */
   private <T> Collection<T> buildCollection(T firstSnapshot, T secondSnapshot)
   {
      Collection<T> snapshots = new ArrayList<T>();
      snapshots.add(firstSnapshot);
      snapshots.add(secondSnapshot);
      return snapshots;
   }


   /**
    * On a single branch, the ancestor is the smaller of the two snapshots by Snapshot's natural
    * ordering. Otherwise it walks the second snapshot and its base snapshots, and for each step
    * looks for an entry of the first snapshot's branch path on the same branch, returning the
    * smaller of that pair. Example: A is on branch X based on P on trunk T, and B is on branch Y
    * based on Q on T. A's path is [A, P]; B matches nothing and Q matches P, so the result is
    * min(P, Q). Returns null when no branch is shared.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public Snapshot findCommonAncestor(Snapshot firstSnapshot, Snapshot secondSnapshot) throws AlraNoException
   {
      if (firstSnapshot.getBranchId().equals(secondSnapshot.getBranchId()))
         return Collections.min(buildCollection(firstSnapshot, secondSnapshot));
      else
      {
         List<Snapshot> branchPath = buildBranchPath(firstSnapshot);
         for (Snapshot snapshot = secondSnapshot; snapshot != null; snapshot = getParentSnapshot(snapshot))
         {
            for (Snapshot branchPoint : branchPath)
            {
               if (branchPoint.getBranchId().equals(snapshot.getBranchId()))
                  return Collections.min(buildCollection(branchPoint, snapshot));
            }
         }
         return null;
      }
   }

   /**
    * Lists the snapshot, then the base snapshot of its branch, then the base of that branch, and
    * so on until a branch without a base. The first entry is always the snapshot itself.
    */
   private List<Snapshot> buildBranchPath(Snapshot snapshot) throws AlraNoException
   {
      List<Snapshot> branchPath = new ArrayList<Snapshot>();
      for (; snapshot != null; snapshot = getParentSnapshot(snapshot))
         branchPath.add(snapshot);
      return branchPath;
   }

   /**
    * The parent is the base snapshot of the snapshot's branch, not an earlier snapshot on the same
    * branch. It is null for a baseless branch.
    */
   private Snapshot getParentSnapshot(Snapshot snapshot) throws AlraNoException
   {
      Branch branch = BranchFactory.getInstance().findByPrimaryKey(snapshot.getBranchId());
      ID<POType.Snapshot> baseSnapshotId = branch.getBaseSnapshotId();
      if (baseSnapshotId != null)
         return SnapshotFactory.getInstance().findByPrimaryKey(baseSnapshotId);
      else
         return null;
   }

   /**
    * Orders the two snapshots by creation time and loads the PO type's elements at the older one.
    * It then visits each snapshot the range query returns, in sequence order, diffing each against
    * the previous one. Example: base s1 with a range of s2 and s3 yields the diffs s1 to s2 and s2
    * to s3, so an item changed in both steps is reported in both.
    */
   private void getChangeList(DiffResult<TWTreeElement, TWTreeElement> diffResult, POType poType, Snapshot firstSnapshot, Snapshot secondSnapshot, String tag) throws AlraNoException
   {
      VersioningContext baseVersioningContext = getBaseVersioningContext(firstSnapshot, secondSnapshot);
      VersioningContext latestVersioningContext = getLatestVersioningContext(firstSnapshot, secondSnapshot);
      Map<ID, TWTreeElement> basePOs = getTreeElementForVersioningContext(baseVersioningContext, poType);
      List<Snapshot> snapshots = getSnapshotsInRange(baseVersioningContext, latestVersioningContext);
      for (Snapshot snapshot : snapshots)
      {
         Map<ID, TWTreeElement> currentPOs = getTreeElementForVersioningContext(VersioningContext.forSnapshot(snapshot.getId()), poType);
         compareElementLists(diffResult, basePOs, currentPOs, tag);
         basePOs = currentPOs;
      }
   }

   /**
    * Returns the snapshots of the newer snapshot's branch, sorted by ascending sequence number and
    * bounded by the two snapshot ids. When the base is on another branch, the lower bound is
    * passed as null. The branch's baseless flag is passed to the filter as well.
    */
   private List<Snapshot> getSnapshotsInRange(VersioningContext baseVersioningContext, VersioningContext latestVersioningContext) throws AlraNoException
   {
      ID<POType.Branch> branchId = latestVersioningContext.getBranchId();
      SortedFilter sortedFilter = new SortedFilter(SortedFilter.SortType.Seq_Num, SortedFilter.SortOrder.ASC, SortedFilter.FilterType.All);
      ID<POType.Snapshot> baseSnapshotId = baseVersioningContext.getSnapshotId();
      if (!baseVersioningContext.getBranchId().equals(latestVersioningContext.getBranchId()))
         baseSnapshotId = null;
      FindBySnapshotBoundsFilter filter = new FindBySnapshotBoundsFilter(branchId, baseSnapshotId, latestVersioningContext.getSnapshotId(), isBaselessBranch(branchId));
      sortedFilter.addExtraFilter(filter);
      return (List<Snapshot>) getPersistenceDelegate().findByFilter(VersioningContext.none(), POType.Snapshot, sortedFilter);
   }

   /**
    * A branch is baseless when it has no base snapshot id.
    */
   private boolean isBaselessBranch(ID<POType.Branch> branchId) throws AlraNoException
   {
      return BranchFactory.getInstance().findByBranchId(branchId).getBaseSnapshotId() == null;
   }

   /**
    * A single diff over all library types between the older and the newer snapshot by creation
    * time, with no tag. Unlike getChangeLists, it ignores the snapshots in between.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public DiffResult compareSnapshots(Snapshot firstSnapshot, final Snapshot secondSnapshot) throws AlraNoException
   {
      return diffVersioningContexts(getBaseVersioningContext(firstSnapshot, secondSnapshot), getLatestVersioningContext(firstSnapshot, secondSnapshot), null);
   }

   /**
    * Picks the earlier-created snapshot. Unless the first snapshot is strictly later, the first is
    * the base, so equal timestamps make the first the base.
    */
   private VersioningContext getBaseVersioningContext(Snapshot firstSnapshot, Snapshot secondSnapshot) throws AlraNoException
   {
      if (firstSnapshot.getCreatedOn().after(secondSnapshot.getCreatedOn()))
         return VersioningContext.forSnapshot(secondSnapshot.getId());
      else
         return VersioningContext.forSnapshot(firstSnapshot.getId());
   }

   /**
    * Counterpart of the base choice: the first snapshot when it is strictly later, otherwise the
    * second. Equal timestamps therefore make the second the latest, and the pair still names two
    * snapshots.
    */
   private VersioningContext getLatestVersioningContext(Snapshot firstSnapshot, Snapshot secondSnapshot) throws AlraNoException
   {
      if (firstSnapshot.getCreatedOn().after(secondSnapshot.getCreatedOn()))
         return VersioningContext.forSnapshot(firstSnapshot.getId());
      else
         return VersioningContext.forSnapshot(secondSnapshot.getId());
   }

   /**
    * Compares all library items of the two contexts, type by type, and collects the
    * added, removed and changed items.
    * @param baseVersioningContext
    * @param latestVersioningContext
    * @return the collected differences
    * @throws AlraNoException
    */
   @SuppressWarnings("unchecked")
   private DiffResult diffVersioningContexts(VersioningContext baseVersioningContext, VersioningContext latestVersioningContext, String tag) throws AlraNoException
   {
      DiffResult<TWTreeElement, TWTreeElement> diffResult = new DiffResult<TWTreeElement, TWTreeElement>();

      for (ExportImportHandlerConfig handlerConfig : getExportablePOConfigs())
      {
         // Type order follows the export/import handler configuration, and only types marked as
         // library items are compared.
         POType<?> type = POType.fromExportName(handlerConfig.getType());
         if (!type.isLibraryItem())
            continue;
         Map<ID, TWTreeElement> basePOs = getTreeElementForVersioningContext(baseVersioningContext, type);
         Map<ID, TWTreeElement> latestPOs = getTreeElementForVersioningContext(latestVersioningContext, type);
         compareElementLists(diffResult, basePOs, latestPOs, tag);
      }
      return diffResult;
   }

   /**
    * Matches elements by ID. An element only in the base is removed, one only in the latest is
    * added, and one in both counts as changed when its last-modified timestamps differ. Each
    * finding also adds a change summary, built from the base element for removals and from the
    * latest element otherwise. Example: base {a@t1, b@t1} against latest {b@t2, c@t1} gives a
    * removed, b changed and c added.
    */
   private void compareElementLists(DiffResult<TWTreeElement, TWTreeElement> diffResult, Map<ID, TWTreeElement> basePOs, Map<ID, TWTreeElement> latestPOs, String tag)
   {
      for (Map.Entry<ID, TWTreeElement> elementEntry : basePOs.entrySet())
      {
         if (!latestPOs.containsKey(elementEntry.getKey()))
         {
            diffResult.itemRemoved(elementEntry.getValue());
            TWTreeElement basedElement = basePOs.get(elementEntry.getKey());
            diffResult.addChange(twTreeElementToChangeSummary(basedElement, tag));
         }
         else
         {
            Timestamp latestModified = latestPOs.get(elementEntry.getKey()).getLastModified();
            Timestamp baseModified = basePOs.get(elementEntry.getKey()).getLastModified();
            // Timestamp.equals compares down to nanoseconds, so any change in the stored
            // last-modified value counts. Content is not compared.
            if (!latestModified.equals(baseModified))
            {
               diffResult.addChange(twTreeElementToChangeSummary(latestPOs.get(elementEntry.getKey()), tag));
               diffResult.itemChanged(elementEntry.getValue(), basePOs.get(elementEntry.getKey()), latestPOs.get(elementEntry.getKey()));
            }
         }
      }

      for (Map.Entry<ID, TWTreeElement> elementEntry : latestPOs.entrySet())
      {
         if (!basePOs.containsKey(elementEntry.getKey()))
         {
            diffResult.itemAdded(elementEntry.getValue());
            diffResult.addChange(twTreeElementToChangeSummary(latestPOs.get(elementEntry.getKey()), tag));
         }
      }
   }

   /**
    * Adds a subtype name for processes, decoded from the element's process type, and for managed
    * assets, from the asset type. Other types get an empty subtype. The casts rely on elements of
    * those two types being the matching tree element classes.
    */
   private DiffResult.ChangeSummary twTreeElementToChangeSummary(TWTreeElement element, String tag)
   {
      String subTypeName = "";
      if (POType.TWProcess.equals(element.getElementType()))
      {
         TWTreeProcessElement processElement = (TWTreeProcessElement) element;
         TWProcess.ServiceType serviceType = TWProcess.ServiceType.fromDbValue(processElement.getProcessType());
         subTypeName = serviceType.getName();
      }
      else if (POType.ManagedAsset.equals(element.getElementType()))
      {
         AssetTreeElement assetElement = (AssetTreeElement) element;
         ManagedAsset.AssetType assetType = assetElement.getAssetType();
         subTypeName = assetType.getName();
      }
      return new DiffResult.ChangeSummary(element.getId(), element.getName(), element.getLastModified(), element.getLastModifiedBy(), tag, subTypeName);
   }

   /**
    * Fetches the lookup from the registry on each call and asks it for the elements of one type in
    * one context, keyed by ID.
    */
   private Map<ID, TWTreeElement> getTreeElementForVersioningContext(VersioningContext baseVersioningContext, POType<?> type) throws AlraNoException
   {
      ContextAndTypeTreeElementsLookup contextAndTypeTreeElementsLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
      return contextAndTypeTreeElementsLookup.lookup(new Pair(baseVersioningContext, type));
   }

   /**
    * Handler entries of the export/import configuration. diffVersioningContexts walks them in
    * array order.
    */
   private ExportImportHandlerConfig[] getExportablePOConfigs()
   {
      return TWConfiguration.getInstance().getServer().getExportImport().getHandler();
   }
   
   
   /**
    * Makes the stored state match markFavorite. It creates a favorite only when none exists and
    * one is requested, removes one only when one exists and it is not requested, and does nothing
    * in the other two cases. A second call with the same flag therefore changes nothing.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void setFavorite(ID<POType.User> userId, ID objectToFavorite, boolean markFavorite) throws AlraNoException   
   {
      // If several favorites match, only the first one returned is seen, and only that one can be
      // removed.
      UserFavorite favorite = findFavorite(userId, objectToFavorite);
      boolean isFavorite = favorite!=null;
      
      if(!isFavorite && markFavorite)
      {
         favorite = UserFavoriteFactory.getInstance().create();
         favorite.setUserId(userId);
         favorite.setItemId(objectToFavorite);
         UserFavoriteFactory.getInstance().save(favorite);
      }
      else if(isFavorite && !markFavorite)
      {
         UserFavoriteFactory.getInstance().remove(favorite);
      }
   }

   /**
    * True when at least one favorite matches the user and the object.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public boolean isFavorite(ID<POType.User> userId, ID objectId) throws AlraNoException
   {
      return findFavorite(userId, objectId)!=null;
   }
   
   /**
    * Returns the first match of the filter, or null for an empty or null result.
    */
   private UserFavorite findFavorite(ID<POType.User> userId, ID objectId) throws AlraNoException
   {
      FindFavoriteByItemIdFilter filter = new FindFavoriteByItemIdFilter(userId, objectId);
      List<UserFavorite> favs = (List<UserFavorite>) getPersistenceDelegate().findByFilter(VersioningContext.none(),POType.UserFavorite,filter);
      if(favs !=null && favs.size()>0)
         return favs.get(0);
      
      return null;
   }

   /**
    * All favorites of one user, found through a new persistence delegate with no versioning
    * context.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<UserFavorite> getFavorites(ID<POType.User> userId) throws AlraNoException
   {
      FindFavoritesByUserIdFilter filter = new FindFavoritesByUserIdFilter(userId);
      return PersistenceServicesDelegateFactory.getInstance().newInstance().findByFilter(VersioningContext.none(), POType.UserFavorite, filter);
   }

   /**
    * Favorites of the user, limited to the given object ids.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<UserFavorite> getFavorites(ID<POType.User> userId, List<ID> objectIds) throws AlraNoException
   {
      FindFavoritesByItemIdListFilter filter = new FindFavoritesByItemIdListFilter(userId, objectIds);
      return PersistenceServicesDelegateFactory.getInstance().newInstance().findByFilter(VersioningContext.none(), POType.UserFavorite, filter);
   }
   
   /**
    * Archives the object and, through toggleChildren, what lies beneath it: a project's branches
    * and a branch's snapshots, with a permission check on each. Only when the object passed in is
    * itself a snapshot is its participant group hidden and a change event sent. Snapshots reached
    * as children get neither.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void archive(ID objectToLock) throws AlraNoException
   {
      PersistenceServicesDelegate pService = getPersistenceDelegate();
      AbstractPO po = pService.findByPrimaryKey(VersioningContext.none(), objectToLock);      
      toggleChildren(pService, po, true);

      if(po instanceof Snapshot)
      {
         Snapshot snapshot = (Snapshot) po;

         VersioningContext context = VersioningContext.forSnapshot(snapshot.getId()); 
         ParticipantGroupsDelegateFactory.getInstance().newInstance().hideParticipantGroup(context, true);

         eventAdapter.sendEvent(new SnapshotModifiedEvent(snapshot.getBranchId(), snapshot.getSnapshotId()));
      }
   }

   /**
    * Mirror of archive. It clears the archived state down the tree and, for a snapshot passed in
    * directly, shows its participant group again and sends the change event.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void unArchive(ID objectToLock) throws AlraNoException
   {
      PersistenceServicesDelegate pService = getPersistenceDelegate();
      AbstractPO po = pService.findByPrimaryKey(VersioningContext.none(), objectToLock);
      toggleChildren(pService, po, false);

      if(po instanceof Snapshot)
      {
         Snapshot snapshot = (Snapshot) po;

         VersioningContext context = VersioningContext.forSnapshot(snapshot.getId());
         ParticipantGroupsDelegateFactory.getInstance().newInstance().hideParticipantGroup(context, false);

         eventAdapter.sendEvent(new SnapshotModifiedEvent(snapshot.getBranchId(), snapshot.getSnapshotId()));
      }
   }
   
   /**
    * Checks the archive permission for the object's type and finds its children: branches of a
    * project, snapshots of a branch, none for a snapshot. It updates and saves the object only
    * when its archived flag differs. Archiving stamps the current time and deactivates a snapshot;
    * unarchiving clears the time but leaves a snapshot's active flag as it is. Children are
    * visited even when the parent was already in the requested state.
    */
   private void toggleChildren(PersistenceServicesDelegate pService, AbstractPO po, boolean archive)
   throws AlraNoException
   {
      List pos = null;

      if(po instanceof Project)
      {
         Project project = (Project) po;
         
         getAuthorizationPolicy().assertArchiveProject(project.getId());         
         pos = pService.findByFilter(VersioningContext.none(), POType.Branch, new FindByProjectIdFilter(project.getId()));
      }
      else if(po instanceof Branch)
      {
         Branch branch = (Branch) po;
         
         getAuthorizationPolicy().assertArchiveBranch(branch.getId());
         pos = pService.findByFilter(VersioningContext.none(), POType.Snapshot, new FindByBranchIdFilter(branch.getId()));
      }
      else if(po instanceof Snapshot)
      {
         Snapshot snapshot = (Snapshot) po;
         
         getAuthorizationPolicy().assertArchiveSnapshot(snapshot.getId());
      }
      
      if(po instanceof ArchivablePO)
      {
         ArchivablePO archivable = (ArchivablePO)po;
         if(archivable.getIsArchived() != archive)
         {
            archivable.setIsArchived(archive);
         
            if(archive)
            {
               Timestamp archivedOn = new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis());
               archivable.setArchivedOn(archivedOn);
               if(po instanceof Snapshot)
                  ((Snapshot) po).setIsActive(false);
            }
            else
               archivable.setArchivedOn(null);
            pService.save(VersioningContext.none(),po);
         }

         if(pos!=null)
         {
            for(Object child : pos)
            {
               toggleChildren(pService, (AbstractPO) child, archive);
            }
         }
      }
      else
      {
         // A non-archivable type ends here with an UnsupportedOperationException. For project,
         // branch and snapshot, the permission was already asserted above.
         if (log.isDebugEnabled())
            log.debug("Object with ID: " + po.getId().toString() + " must be an ArchivablePO but is not");
         throw new UnsupportedOperationException(po.getPOType().toString() + " must be an ArchivablePO");
      }
   }

   /**
    * Served from the per-server deployment cache rather than queried directly.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<ProcessAppDeployment> getProcessAppDeployments(ID<POType.Server> serverId) throws AlraNoException
   {
      return ServerDeploymentCache.getInstance().getCacheData(serverId);
   }

   /**
    * Runs the configured count query with the branch UUID as its only parameter and returns the
    * serverCount column of its first row. An empty result throws from the extractor, and that or
    * any other exception is converted to AlraNoException.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public int getBranchServerCount(ID<POType.Branch> branchId) throws AlraNoException
   {
      String query = repositoryConfig.getNumberOfServersWithDeploymentsForBranch();
      try
      {
         return (Integer)jdbc.getJdbcOperations().query(
                 query,
                 new Object[]{ID.getUUID(branchId)},
                 new ResultSetExtractor(){
                     public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                     {
                        if (!rs.next())
                        {
                           log.error("Exception in getBranchServerCount.  ResultSet.next() returned no rows");
                           throw new AlraNoRuntimeException("Exception in getBranchServerCount.  ResultSet.next() returned no rows");
                        }
                        return rs.getInt("serverCount");
                     }
                 }
         );
      }
      catch (Exception e)
      {
         throw AlraNoException.asAlraNoException(e);
      }
   }
   
   /**
    * Turns branching on for a project after the permission check, saving only when it was off.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void enableBranching(ID<POType.Project> projectId) throws AlraNoException
   {
      getAuthorizationPolicy().assertEnableWorkspaces(projectId);
      
      Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
      
      if (!project.getIsBranchingEnabled () )
      {
         project.setIsBranchingEnabled(true);
         ProjectFactory.getInstance().internalSave(project);
      }
   }
   
   
  /**
   * Branching is turned off only when the project has exactly one branch. With more branches it
   * stays on and a debug line is logged; with none it also stays on, without a log. The same
   * permission as for enabling is asserted.
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void disableBranching(ID<POType.Project> projectId) throws AlraNoException
   {
     getAuthorizationPolicy().assertEnableWorkspaces(projectId);
     
     Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
     
     if (project.getIsBranchingEnabled () )
     {
        List<Branch> projectBranches = BranchFactory.getInstance().findByProject(projectId);
        if (projectBranches.size() == 1)
        {
           project.setIsBranchingEnabled(false);
           ProjectFactory.getInstance().internalSave(project);
        }
        else if (projectBranches.size() > 1)
        {
           log.debug("Cannot disable branching for project " + project.getId() + " with " + projectBranches.size() + " branches");
        }
     }
   }
   
   

   /**
    * Requests a new transaction (REQUIRES_NEW), so the entry is written apart from the caller's
    * transaction. The target id is set only when the action carries a target PO.
    */
   @TransactionType(propagation = Propagation.REQUIRES_NEW)
   public void addToHistory(ID<POType.Project> projectId, RepositoryHistoryAction action) throws AlraNoException
   {
      RepositoryHistory historyEntry = RepositoryHistoryFactory.getInstance().create();
      historyEntry.setActionType(action.getActionType().asInt());
      historyEntry.setProjectId(projectId);
      if (action.getTargetPO() != null)
         historyEntry.setTargetItemId(action.getTargetPO().getId());
      historyEntry.setActionResult(action.getActionResult().success());
      historyEntry.setErrorDescription(action.getErrorDescription());
      
      // Target name, if the po is NamedPO then use that, if not we already have set the name in the action
      if(action.getTargetPO() instanceof NamedPO) {
         historyEntry.setTargetItemName(((NamedPO) action.getTargetPO()).getName());
      } else {
         historyEntry.setTargetItemName(action.getTargetItemName());
      }
      
      RepositoryHistoryFactory.getInstance().save(historyEntry);
   }

   /**
    * The permission check comes first; the result is then served from the per-project history
    * cache.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<RepositoryHistory> getHistory(ID<POType.Project> projectId) throws AlraNoException 
   {
      getAuthorizationPolicy().assertViewHistory(projectId);

      return RepositoryHistoryCache.getInstance().getCacheData(projectId);
   }

   /**
    * The query yields one row per snapshot and dependent project, with null project columns for a
    * snapshot without dependents. Rows are grouped by snapshot id in first-seen order, and
    * snapshot fields are read only from the first row of each id. The archived flag is passed as
    * "T" or "F". Example: rows (S1,P1), (S1,P2) and (S2,none) give [S1 with P1 and P2, S2 with no
    * projects].
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<SnapshotWithDependentProjectsTO> getToolkitSnapshots(ID<POType.Branch> branchId, boolean archived) throws AlraNoException 
   {
      String query = repositoryConfig.getSelectToolkitSnapshotsWithDependentProjects();
      String archivedString = archived?"T":"F";
      
      return (List<SnapshotWithDependentProjectsTO>)
        jdbc.getJdbcOperations().query(query, 
                                       new Object[]{ID.getUUID(branchId), archivedString},
                                       new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException 
            {
               Map<ID<POType.Snapshot>, SnapshotWithDependentProjectsTO> snapshotMap = new LinkedHashMap<ID<POType.Snapshot>, SnapshotWithDependentProjectsTO>();

               while (rs.next()) {
                  // A fresh Snapshot is built for each row. For a repeated id it stays unfilled
                  // and is not stored, because the existing transfer object is reused below.
                  Snapshot snapshot = new Snapshot();
                  snapshot.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));
                  if (!snapshotMap.containsKey(snapshot.getSnapshotId())) {
                     snapshot.setCreatedOn(rs.getTimestamp("SNAPSHOT_CREATED_ON"));
                     snapshot.setName(rs.getString("SNAPSHOT_NAME"));
                     snapshot.setDescription(rs.getString("SNAPSHOT_DESCRIPTION"));
                     snapshot.setSeqNum(rs.getLong("SEQ_NUM"));
                     snapshot.setArchivedOn(rs.getTimestamp("SNAPSHOT_ARCHIVED_ON"));
                     snapshot.setCreatedByUserId(ID.get(POType.User, rs.getBigDecimal("SNAPSHOT_CREATED_BY_USER_ID")));
                     snapshot.setBranchId(ID.get(POType.Branch, rs.getString("BRANCH_ID")));
                     snapshot.setProjectId(ID.get(POType.Project, rs.getString("PROJECT_ID")));
                     snapshot.setChangeData(DAOHelper.byteArrayToString(rs.getBytes("CHANGE_DATA")));
                     snapshot.setIsArchived(DAOHelper.charToBoolean(rs.getString("SNAPSHOT_IS_ARCHIVED")));
                     snapshot.setErrorCounter(rs.getInt("ERROR_COUNTER"));
                  }

                  Project project;
                  if (rs.getString("PROJECT_ID") != null) {
                     project = new Project();
                     project.setCreatedOn(rs.getTimestamp("PROJ_CREATED_ON"));
                     project.setLastModified(rs.getTimestamp("PROJ_LAST_MODIFIED"));
                     project.setArchivedOn(rs.getTimestamp("PROJ_ARCHIVED_ON"));
                     project.setName(rs.getString("PROJ_NAME"));
                     project.setDescription(rs.getString("PROJ_DESCRIPTION"));
                     project.setShortName(rs.getString("SHORT_NAME"));
                     project.setProjectId(ID.get(POType.Project, rs.getString("PROJECT_ID")));
                     project.setCreatedByUserId(ID.get(POType.User, rs.getBigDecimal("PROJ_CREATED_BY_USER_ID")));
                     project.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("PROJ_LAST_MODIFIED_BY_USER_ID")));
                     project.setReleaseProcessId(ID.get(POType.BPD, rs.getString("RELEASE_PROCESS_ID")));
                     project.setReleaseProcessBranchId(ID.get(POType.Branch, rs.getString("RELEASE_PROCESS_BRANCH_ID")));
                     project.setIsArchived(DAOHelper.charToBoolean(rs.getString("PROJ_IS_ARCHIVED")));
                     project.setIsToolkit(DAOHelper.charToBoolean(rs.getString("IS_TOOLKIT")));
                     project.setIsBranchingEnabled(DAOHelper.charToBoolean(rs.getString("IS_BRANCHING_ENABLED")));
                     project.setIsHidden(DAOHelper.charToBoolean(rs.getString("IS_HIDDEN")));
                  } else {
                     project = null;
                  }

                  SnapshotWithDependentProjectsTO snapshotTO = snapshotMap.get(snapshot.getId());
                  if (snapshotTO == null) {
                     snapshotTO = new SnapshotWithDependentProjectsTO();
                     snapshotTO.setSnapshot(snapshot);
                  }
                  if (project != null) {
                     snapshotTO.addDependentProject(project);
                  }
                  // Putting an existing key again keeps its original position in the
                  // LinkedHashMap, so the output keeps first-appearance order.
                  snapshotMap.put(snapshot.getId(), snapshotTO);
               }

               return new ArrayList(snapshotMap.values());
            }
         });
   }

   /**
    * For each snapshot id in the map, finds the deployment record for this server and snapshot and
    * applies the reported count. Unknown snapshots are skipped, and a missing record is created
    * only when addDeploymentsIfMissing is set. Lookup failures are logged and the loop moves on. A
    * count of -1 leads to removal in updateDeployment.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void updateDeploymentInfo(ID<POType.Server> serverId, Map<ID<POType.Snapshot>, Long> deploymentCounts, boolean addDeploymentsIfMissing) throws AlraNoException 
   {
      FindByServerIdFilter serverFilter = new FindByServerIdFilter(serverId);
      for(ID<POType.Snapshot> snapshotId : deploymentCounts.keySet())
      {
         Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
         if (snapshot == null) {
            // skip snapshots that are unknown on this server
            continue;
         }
         FindBySnapshotIdFilter snapshotFilter = new FindBySnapshotIdFilter(snapshotId);
         SortedFilter filter = new SortedFilter();
         filter.addExtraFilter(serverFilter);
         filter.addExtraFilter(snapshotFilter);

         try
         {
            List<Deployment> list = (List<Deployment>) getPersistenceDelegate().findByFilter(VersioningContext.none(), POType.Deployment, filter);
            if (list.size() == 0) {
               // no deployment object for this server and snapshot, add if asked to do so.
               if (addDeploymentsIfMissing)
               {
                  Deployment deployment = DeploymentFactory.getInstance().create();
                  deployment.setServerId(serverId);
                  deployment.setSnapshotId(snapshotId);
                  updateDeployment(deployment, deploymentCounts.get(snapshotId));
               }
               else
               {
                  // a count of -1 for a missing deployment is not worth a warning
                  if (!deploymentCounts.get(snapshotId).equals(-1L))
                     log.warn("Did not find deployment object.");
               }
            }
            else
            {
               // If several records match, only the first is updated.
               Deployment deployment = list.get(0);
               updateDeployment(deployment, deploymentCounts.get(snapshotId));
            }
         }
         catch (AlraNoException e)
         {
            log.error("Unable to find deployment object for server id: " + serverId + " and snapshot id: "
             + snapshotId, e );
         }
      }
   }

   /**
    * A count of -1 removes the record. Otherwise a non-null count that differs from the stored
    * instance count is set, and the record is saved either way, so a null count saves it
    * unchanged. Failures are logged and not rethrown, so one bad record does not stop the caller's
    * loop.
    */
   private void updateDeployment(Deployment deployment, Long count)
   {
      if (count != null && count.equals(-1l))
      {
          // a count of -1 removes the deployment object
          try
          {
              DeploymentFactory.getInstance().remove(deployment);
          }
          catch (AlraNoException e)
          {
              log.error("Unable to remove deployment object: " + deployment, e);
          }
      }
      else {
         if (count != null && !count.equals(deployment.getInstanceCount())) {
            deployment.setInstanceCount(count);
         }
         try
         {
            DeploymentFactory.getInstance().save(deployment);
         }
         catch (AlraNoException e)
         {
            log.error("Unable to save deployment object: " + deployment, e);
         }
      }

   }

   /**
    * Validates the request, then updates the server with the given id or creates one. The type
    * must parse to an int equal to one of the basic environment types. An online server needs a
    * port from 1 to 65535, a name, an address and a provider URL. An offline server needs only a
    * name, and a blank provider URL or port is replaced by a fixed default. Credentials are set
    * only when the record is created, so re-registering keeps the stored ones.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public Server registerServer(ID<POType.Server> serverId, String name, String description, String type, String address, String port, String providerURL, String designatedUser, String designatedPassword, boolean offline, String processCenterInstallGroup) throws AlraNoException
   {
      int typeInt;
      try
      {
         typeInt = Integer.parseInt(type);
         // check that the retrieved type is valid
         boolean valid = false;
         for (EnvironmentType.BasicType basicType : EnvironmentType.BasicType.values())
         {
            if (basicType.asBigDecimal().intValue() == typeInt)
            {
               valid = true;
               break;
            }
         }

         if (!valid)
         {
            throw new AlraNoException("server.ejb.repositoryservices.invalidServerType", new Object[] { type });
         }
      } catch (NumberFormatException e) {
         throw new AlraNoException("server.ejb.repositoryservices.invalidServerType", new Object[] { type });
      }

      int portInt;
      if (!offline)
      {
         try
         {
             // Parsed before the required-field checks, so a port of "x" is reported even when the
             // name is also missing. A port of "70000" parses and then fails the range check
             // below.
             portInt = Integer.parseInt(port);
         } catch (NumberFormatException e) {
            throw new AlraNoException("server.ejb.repositoryservices.invalidServerPort", new Object[] { port });
         }

         if (name == null)
         {
            throw new AlraNoException("server.ejb.repositoryservices.serverNameRequired", new Object[] {});
         }

         if (address == null)
         {
            throw new AlraNoException("server.ejb.repositoryservices.serverAddressRequired", new Object[] {});
         }

         if (providerURL == null)
         {
            throw new AlraNoException("server.ejb.repositoryservices.serverProviderURLRequired", new Object[] {});
         }

         if (portInt < 1 || portInt > 65535)
         {
            throw new AlraNoException("server.ejb.repositoryservices.invalidServerPort", new Object[] { port });
         }
      }
      else
      {
         if (name == null)
         {
            throw new AlraNoException("server.ejb.repositoryservices.serverNameRequired", new Object[] {});
         }
         providerURL = providerURL == null || providerURL.length() == 0 ? "jnp://XXXXX:XXXX" : providerURL;
         port = port == null || port.length() == 0 ? "XXXX" : port;
      }

      // lookup the server and update it if it exists, o/w create it
      Server result = null;
      if (serverId != null)
      {
         // An unknown id gives null here, which leads to a new server created with that id.
         result = ServerFactory.getInstance().findQuietlyByPrimaryKey(serverId);
      }

      if (result == null)
      {
         // create it
         result = ServerFactory.getInstance().createServer();
         if (serverId != null)
         {
            result.setId(serverId);
         }
         result.setUserName(designatedUser);
         result.setPassword(designatedPassword);
      }

      result.setName(name);
      result.setDescription(description);
      result.setType(Long.valueOf(typeInt));
      result.setAddress(address);
      result.setProviderUrl(providerURL);
      result.setPort(port);
      result.setIsOffline(offline);
      // Each registration refreshes the heartbeat to now and marks the server available again,
      // which is the flag shutdownServer clears.
      Timestamp lastHeartbeat = new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis());
      result.setLastHeartbeat(lastHeartbeat);
      result.setIsAvailable(true);
      // A blank group name clears the installer group. Otherwise the group is found or created
      // locally by name and its id stored, or the group is cleared if none comes back.
      if (processCenterInstallGroup == null || processCenterInstallGroup.length() == 0)
      {
         result.setInstallerGroupId(null);
      }
      else
      {
         // also keep track of this group locally
         UserGroup grp = GroupCore.getOrCreateGroup(processCenterInstallGroup);
         if (grp != null)
         {
            result.setInstallerGroupId(grp.getGroupId());
         }
         else
         {
            result.setInstallerGroupId(null);
         }
      }
      ServerFactory.getInstance().save(result);

      return result;
   }

   /**
    * Marks a known server unavailable and returns it. A null or unknown id returns null without
    * error.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public Server shutdownServer(ID<POType.Server> serverId) throws AlraNoException
   {
      if (serverId == null)
      {
         return null;
      }

      // lookup the server and mark it not available
      Server result = ServerFactory.getInstance().findQuietlyByPrimaryKey(serverId);
      if (result == null)
      {
         return null;
      }

      result.setIsAvailable(false);
      ServerFactory.getInstance().save(result);

      return result;
   }

   /**
    * True when the current user may read the default snapshot of the system toolkit. A denied
    * check yields false, while any other exception propagates.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public boolean checkSystemDataAccess() throws AlraNoException
   {
      ID<POType.Snapshot> snapshotId = SystemToolkit.findDefaultSnapshotForSystemToolkit();
      try
      {
         getAuthorizationPolicy().assertReadSnapshot(snapshotId);
         return true;
      }
      catch (AuthorizationDeniedException ade)
      {
         return false;
      }
   }

   /**
    * Adds a dependency on a toolkit snapshot inside a write on the context. An inactive dependency
    * whose target is on the same branch as the new target is reactivated rather than a new one
    * created, so it keeps its id. The dependency is then retargeted, given the target project's
    * system flag and a rank if it has none, validated and saved, and the context's participant
    * groups are rebuilt.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public ProjectDependency addProjectDependency(VersioningContext context, final ID<POType.Snapshot> target) throws AlraNoException
   {
      getAuthorizationPolicy().assertAddProjectDependencyOnSnapshot(context, target);

      return VersionedAccess.get().writeAccess(context, new AlraNoCallable<ProjectDependency, AlraNoException>()
      {
         public ProjectDependency call() throws AlraNoException
         {
            VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(target, false);
            Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());

            List<ProjectDependency> oldDeps = ProjectDependencyFactory.getInstance().findInactive(context);
            ProjectDependency toReactivate = null;
            if (oldDeps.size() > 0)
            {
               // Both branch ids are derived from snapshot contexts, so matching is by target
               // branch only. For example, a removed dependency on v1 of a toolkit is reused when
               // v2 of the same toolkit is added.
               ID<POType.Branch> targetBranchId = VersioningContext.forSnapshot(target).getBranchId();
               for (ProjectDependency oldDep : oldDeps)
               {
                  ID<POType.Snapshot> oldTargetSnapId = oldDep.getTargetSnapshotId();
                  ID<POType.Branch> oldTargetBranchId = VersioningContext.forSnapshot(oldTargetSnapId).getBranchId();

                  if (oldTargetBranchId.equals(targetBranchId))
                  {
                     toReactivate = oldDep;
                     break;
                  }
               }
            }
            if (toReactivate != null)
            {
               // potentially, toReactivate was inactive in a previous version of this branch
               toReactivate = ProjectDependencyFactory.getInstance().findByPrimaryKeyToModify(context, toReactivate.getId());
               toReactivate.setIsActive(true);
            }
            ProjectDependency dependency = toReactivate != null ? toReactivate : ProjectDependencyFactory.getInstance().createProjectDependency();
            dependency.setTargetSnapshot(snapshot);
            dependency.setIsSystem(project.getIsSystem());
            // Ranks only a dependency without a rank: a new one, or a reactivated one whose rank
            // removeProjectDependency cleared. Either way it goes after the existing dependencies.
            setRank(context, dependency);

            // Validation runs before the save, so a rejected dependency is not stored.
            validateProjectDependency(context, dependency, snapshot);

            ProjectDependencyFactory.getInstance().save(context, dependency);

            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(context);

            return dependency;
         }
      });
   }

   /**
    * Points an existing dependency at another toolkit snapshot, keeping its id and rank, then
    * validates, saves and rebuilds the participant groups. The duplicate check in validation skips
    * the dependency's own id.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public ProjectDependency updateProjectDependency(VersioningContext context, final ID<POType.ProjectDependency> dependencyId, final ID<POType.Snapshot> target) throws AlraNoException
   {
      getAuthorizationPolicy().assertAddProjectDependencyOnSnapshot(context, target);

      return VersionedAccess.get().writeAccess(context, new AlraNoCallable<ProjectDependency, AlraNoException>()
      {
         public ProjectDependency call() throws AlraNoException
         {
            VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(target, false);
            Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
            ProjectDependency dependency = ProjectDependencyFactory.getInstance().findByPrimaryKey(context, dependencyId);
            dependency.setTargetSnapshot(snapshot);
            dependency.setIsSystem(project.getIsSystem());

            validateProjectDependency(context, dependency, snapshot);

            ProjectDependencyFactory.getInstance().save(context, dependency);

            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(context);

            return dependency;
         }
      });
   }

   /**
    * @throws AlraNoException on failure to validate the dependency.
    */
   private void validateProjectDependency(VersioningContext context, ProjectDependency dependency, Snapshot targetSnapshot) throws AlraNoException
   {


      // The target must belong to a toolkit project, and the dependency must have a name once it
      // has been retargeted.
      Project targetProject = ProjectFactory.getInstance().findByPrimaryKey(targetSnapshot.getProjectId());
      if (!targetProject.getIsToolkit())
      {
         throw new AlraNoException("Target snapshot is not from a toolkit");
      }

      if (dependency.getName() == null)
      {
         throw new AlraNoException("Target snapshot is not named");
      }

      // check to make sure we aren't trying to add a second dependency on the same snapshot
      List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(context);
      for (ProjectDependency otherDependency : dependencies)
      {
         if (otherDependency.getTarget().equals(dependency.getTarget()) &&! otherDependency.getId().equals(dependency.getId()))
         {
            throw new AlraNoException("Cannot add multiple dependencies on the same snapshot");
         }
      }

      // check to make sure we aren't creating a cycle
      Set<VersioningContext> visited = new HashSet<VersioningContext>();
      // The walk starts from the dependent context and includes the candidate, which is appended
      // to the list the lookup returned. A cycle through the candidate is therefore found before
      // the candidate is saved.
      visited.add(context);
      dependencies.add(dependency);
      traverseProjectDependencies(dependencies, visited);
   }

   /**
    * @throws AlraNoException if a cycle is found.
    */
   private void traverseProjectDependencies(List<ProjectDependency> dependencies, Set<VersioningContext> visited) throws AlraNoException
   {
      // Depth-first walk that keeps only the current path in visited: a target is added before
      // descending and removed afterwards. Reaching one toolkit through two different paths is
      // allowed, while reaching a context already on the path throws. Example: with A depending on
      // B and B on C, adding C to A passes, but adding A to C fails.
      for (ProjectDependency dependency : dependencies)
      {
         if (visited.contains(dependency.getTarget()))
            throw new AlraNoException("Adding this dependency would create a cycle");

         visited.add(dependency.getTarget());
         List<ProjectDependency> childDependencies = contextDependenciesLookup.lookup(dependency.getTarget());
         traverseProjectDependencies(childDependencies, visited);

         visited.remove(dependency.getTarget());
      }
   }

   /**
    * Records that the dependent project has seen updates up to the target snapshot, without
    * retargeting the dependency. The latest seen sequence number only grows; an older or equal
    * target leaves it as it is and skips the save.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public ProjectDependency ignoreProjectDependencyUpdate(VersioningContext context, final ID<POType.ProjectDependency> dependencyId, final ID<POType.Snapshot> target) throws AlraNoException
   {
      getAuthorizationPolicy().assertAddProjectDependencyOnSnapshot(context, target);

      return VersionedAccess.get().writeAccess(context, new AlraNoCallable<ProjectDependency, AlraNoException>()
      {
         public ProjectDependency call() throws AlraNoException
         {
            VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(target);
            ProjectDependency dependency = ProjectDependencyFactory.getInstance().findByPrimaryKey(context, dependencyId);
            if(snapshot.getSeqNum() > dependency.getLatestSnapshotSeqNum())
            {
               dependency.setLatestSnapshotSeqNum(snapshot.getSeqNum());
               ProjectDependencyFactory.getInstance().save(context, dependency);
            }
            return dependency;
         }
      });
   }

   /**
    * Soft removal: the rank is cleared and the dependency marked inactive, but its record is kept
    * so addProjectDependency can reactivate it. Dependencies on system toolkits are refused.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeProjectDependency(VersioningContext rootContext, final ID<POType.ProjectDependency> dependencyId) throws AlraNoException
   {
      getAuthorizationPolicy().assertRemoveProjectDependency(rootContext, dependencyId);

      VersionedAccess.get().writeAccess(rootContext, new AlraNoCallable<Void, AlraNoException>()
      {
         public Void call() throws AlraNoException
         {
            VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
            ProjectDependency dependency = ProjectDependencyFactory.getInstance().findByPrimaryKeyToModify(context, dependencyId);
            if (dependency.getIsSystem())
               throw new AlraNoException("Cannot remove dependency on a system toolkit");

            dependency.setRank(null);
            dependency.setIsActive(false);
            ProjectDependencyFactory.getInstance().save(context, dependency);

            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(context);
            return null;
         }
      });
   }

   /**
    * Names the snapshot that the write on the branch tip produces, creates participant groups and
    * runtime exposure for that snapshot's context, and returns the stored snapshot. A null name is
    * rejected up front; an empty one is accepted.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Snapshot createSnapshot(ID<POType.Branch> branchId, final String name, final String description) throws AlraNoException
   {
      getAuthorizationPolicy().assertCreateSnapshot(branchId);
      if (name == null)
      {
         throw new AlraNoException("Snapshot name is required");
      }

      ID<POType.Snapshot> snapshotId = VersionedAccess.get().writeAccess(VersioningContext.forTipOfBranch(branchId), new AlraNoCallable<ID<POType.Snapshot>, AlraNoException>()
      {
         public ID<POType.Snapshot> call() throws AlraNoException
         {
            MutableSnapshotContext cxt = VersionedAccess.get().getThreadMutableSnapshotContext();
            cxt.setSnapshotName(name);
            cxt.setSnapshotDescription(description);

            VersioningContext vc = VersioningContext.forSnapshot(cxt.getSnapshotId());
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(vc);
            RuntimeServicesDelegateFactory.getInstance().newInstance().expose(vc);
            return cxt.getSnapshotId();
         }
      });

      return SnapshotFactory.getInstance().findByPrimaryKey(snapshotId, false);
   }

   /**
    * Name and description are always overwritten, nulls included, unlike the compare-first updates
    * of projects and branches.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public Snapshot updateSnapshot(ID<POType.Snapshot> snapshotId, String name, String description) throws AlraNoException
   {
      getAuthorizationPolicy().assertEditSnapshot(snapshotId);

      Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
      snapshot.setName(name);
      snapshot.setDescription(description);

      SnapshotFactory.getInstance().internalSave(snapshot);

      // Don't bother trying to send the full snapshot data in such a simple event
      eventAdapter.sendEvent(new SnapshotModifiedEvent(snapshot.getBranchId(), snapshot.getSnapshotId()));
      
      return snapshot;
   }

   /**
    * Returns a new delegate on each call; no delegate is kept between calls.
    */
   private PersistenceServicesDelegate getPersistenceDelegate()
   {
      return PersistenceServicesDelegateFactory.getInstance().newInstance();
   }
   
   /**
    * Imports into the given context through the export/import service. The POs it reports as
    * uncommitted are handed to commitPOListFromImport through the delegate factory.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public ImportResult importModel(VersioningContext vc, TWImportInfo importInfo)
      throws AlraNoException
   {
      ExportImportServiceDelegate eiDelegate =  ExportImportServiceDelegateFactory.getInstance().newInstance();

      ImportResult result = eiDelegate.importModel(vc, importInfo);

      // Commit the uncommitted calendar POs in a separate transaction
      if (result.getUncommittedPOList() != null)
      {
         RepositoryServicesDelegateFactory.getInstance().newInstance().commitPOListFromImport(result.getUncommittedPOList());
      }

      return result;
   }

   /**
    * Passes the branch details and the file straight to the export/import service.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext import60Model(BranchCreationDetails branchDetails, String importFile) throws AlraNoException
   {
      ExportImportServiceDelegate eiDelegate =  ExportImportServiceDelegateFactory.getInstance().newInstance();
      return eiDelegate.import60Model(branchDetails, importFile);
   }

   /**
    * Saves imported time schedules, holiday schedules and time periods only when no item of that
    * type with the same display name exists, so an existing item wins and the imported copy is
    * dropped. Other PO types are ignored. Each newly saved time schedule is then linked to the
    * time period with the same name.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void commitPOListFromImport(List<AbstractRootPO> uncommittedPOList) throws AlraNoException
   {
      List<String> listCalendarName = new ArrayList<String>();
      
      for (AbstractRootPO po : uncommittedPOList)
      {
         if (po.getPOType().equals(POType.TimeSchedule))
         {
            TimeSchedule tmpPO = TimeScheduleFactory.getInstance().findByName(po.getDisplayName());
            if( tmpPO == null )
            {
               TimeScheduleFactory.getInstance().save((TimeSchedule)po);
               String name = po.getDisplayName();
               listCalendarName.add(name);
            }
         }
         else if (po.getPOType().equals(POType.HolidaySchedule))
         {
            HolidaySchedule tmpPO = HolidayScheduleFactory.getInstance().findByName(po.getDisplayName());
            if( tmpPO == null )
               HolidayScheduleFactory.getInstance().save((HolidaySchedule)po);
         }
         else if (po.getPOType().equals(POType.TimePeriod))
         {
            TimePeriod tmpPO = TimePeriodFactory.getInstance().findByName(po.getDisplayName());
            if( tmpPO == null )
               TimePeriodFactory.getInstance().save((TimePeriod)po);
         }
      }
      
      // Associate each newly saved calendar with the time period of the same name
      TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
      
      for (String calendarName : listCalendarName)
      {
         TimePeriod period = TimePeriodFactory.getInstance().findByName(calendarName);
         TimeSchedule schedule = TimeScheduleFactory.getInstance().findByName(calendarName);
         dao.insert(schedule.getId(), period.getId());
      }
   }


   /**
    * Create a new LibraryAuthorizationPolicy for this call.
    * @return
    */
   private LibraryAuthorizationPolicy getAuthorizationPolicy()
   {
      return new LibraryAuthorizationImpl();
   }

   /**
    * Reverts the specified library items at the tip of the branch to their versions in the given snapshot.
    * Items unchanged since the snapshot are skipped; reverted items are marked unvalidated.
    * 
    * @param srcContext snapshot version, against which the items are retrieved.
    * @param ids to be "revert"ed
    * @return VersionContext created.
    * @throws AlraNoException
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext revertItems(VersioningContext srcContext, Collection<ID> ids) throws AlraNoException
   {
      // Any other context type is rejected, because the items are read from a fixed snapshot.
      if (!srcContext.getType().equals(VersioningContext.Type.Snapshot))
      {
         throw new IllegalArgumentException("srcContext must be a snapshot context");
      }

      if (log.isDebugEnabled())
      {
         System.out.println("revertItems srcContext=" + srcContext + " ids=" + ids);
      }
      VersioningContext tipContext = VersioningContext.forSnapshot(srcContext.getSnapshotId(), true);

      return VersionedAccess.get().writeAccess(tipContext, new AlraNoCallable<VersioningContext, AlraNoException>()
      {
         public VersioningContext call() throws AlraNoException
         {
            final MutableSnapshotContext newSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();

            // For each id, compares the tip version with the snapshot version by version summary
            // id, and skips equal ones. For the others, it deletes the tip object tree, writes the
            // snapshot's tree back as unvalidated with fresh version summary ids, and restores the
            // item's dependencies. Metadata is copied for every id, skipped ones included.
            VersionedAccess.get().readAccess(srcContext, new AlraNoRunnable()
            {
                  public void run() throws AlraNoException
                  {
                     final SnapshotContext oldSnapshotContext = VersionedAccess.get().getThreadSnapshotContext();
                     for (ID id : ids)
                     {
                        POVersionSummary oldSummary = oldSnapshotContext.getPOVersionSummary(id);
                        // Every requested id must exist in the source snapshot; a missing one
                        // aborts the whole revert.
                        if (oldSummary == null)
                           throw new IllegalArgumentException("ID " + id + " does not exist in fromContext " + srcContext);

                        POVersionSummary tipSummary = newSnapshotContext.getPOVersionSummary(id);
                        if(tipSummary != null && tipSummary.getVersionSummaryId().equals(oldSummary.getVersionSummaryId()))
                        {
                           if(log.isDebugEnabled())
                              log.debug("revertItems: skipping unchanged id " + id);
                        }
                        else
                        {
                           if (tipSummary != null)
                           {
                              // Deletes the whole object tree of the tip item before the old tree
                              // is written, so parts present only at the tip are removed.
                              newSnapshotContext.delete((Collection) newSnapshotContext.getObjectTree(id));
                           }
                           
                           Set<ID> oldIds = oldSnapshotContext.getObjectTree(id);


                           // Set unvalidated state for the children (but not the one with the specified id).

                           Collection<POVersionSummary> toUpdate = CollectionsFactory.newArrayList(oldIds.size());

                           for (ID oldId : oldIds)
                           {
                              if(oldId.equals(id))
                                 continue;

                              POVersionSummary summary = oldSnapshotContext.getPOVersionSummary(oldId);

                              // create a new version summary id since the subcomponent is now unvalidated
                              TWUUID versionSummaryId = TWUUID.newUUID();
                              summary = new POVersionSummary(
                                 summary.getId(), summary.getRootId(), summary.getVersionId(), versionSummaryId,
                                 summary.getName(), summary.getDescription(), summary.getGuid(), summary.getLastModified(),
                                 summary.getLastModifiedBy(), summary.getXml(),
                                 POVersionSummary.STATE_UNVALIDATED, "");

                              toUpdate.add(summary);
                           }
                           // create a new version summary id since the item is now unvalidated
                           TWUUID versionSummaryId = TWUUID.newUUID();
                           tipSummary = new POVersionSummary(oldSummary.getId(), oldSummary.getRootId(), oldSummary.getVersionId(), versionSummaryId, oldSummary.getName(), oldSummary.getDescription(),
                                                             oldSummary.getGuid(), oldSummary.getLastModified(), oldSummary.getLastModifiedBy(), oldSummary.getXml(), POVersionSummary.STATE_UNVALIDATED, "");

                           toUpdate.add(tipSummary);

                           newSnapshotContext.update(toUpdate);
                           // Dependencies are taken from the snapshot, so the item's references
                           // match the reverted content.
                           newSnapshotContext.updateDependsOn(id, oldSnapshotContext.getDependsOn(id));
                        }
                        final Map<String, String> poMetaData = oldSnapshotContext.getAllPOMetadata(id);
                        // A blueprint metadata entry is kept only while its subscription still
                        // resolves in the snapshot being written. Otherwise the whole entry is
                        // dropped before the metadata is stored.
                        if(poMetaData.containsKey("blueprint"))
                        {
                           Map<String, String> attributes = MetadataUtils.decodeAttributes(poMetaData.get("blueprint"));
                           if(attributes.containsKey(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID))
                           {
                              ID<POType.BlueprintSubscription> subscriptionId = ID.fromExternalString(attributes.get(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID));
                              BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findQuietlyByPrimaryKey(VersioningContext.forSnapshot(newSnapshotContext.getSnapshotId()), subscriptionId);
                              if(subscription==null)
                              {
                                 poMetaData.remove("blueprint");
                              }
                           }
                        }
                        newSnapshotContext.setAllPOMetadata(id, poMetaData);

                     }
                  }
            });

            // mark the reverted items as favorites
            for (ID id : ids) {
               // Runs after the read access has returned, so the thread context is the snapshot
               // being written and the favorites are created there.
               ClientServicesDelegateFactory.getInstance().newInstance().createFavorite(
                  VersionedAccess.get().getThreadVersioningContext(), id);
            }

            // Returns the context of the snapshot that the write produced.
            return VersionedAccess.get().getThreadVersioningContext();
         }
      });
   }

   /**
    * The worker, and with it the eager clones, is built before writeAccess starts; the worker then
    * runs against the destination branch tip.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext copyItemsToExistingProject(VersioningContext srcContext, ID<POType.Branch> destBranchId, Collection<ID> ids) throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("copyItemsToExistingProject to srcContext=" + srcContext + " destBranchId=" + destBranchId + " ids=" + ids);
      }
      
      final VersioningContext destContext = VersioningContext.forTipOfBranch(destBranchId);
      return VersionedAccess.get().writeAccess(destContext, getCopyItemsWorker(srcContext, destContext, ids));
   }

 
   /**
    * Generates the branch id first, so the destination context exists before the branch does. The
    * new project gets a branch named "Main", a derived short name and an empty description, and
    * the copy worker runs as the branch creation callback. A tip source is resolved to its
    * snapshot before the worker is built.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext copyItemsToNewProject(VersioningContext srcContext, String projectName, boolean isToolkit, Collection<ID> ids) throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("copyItemsToNewProject srcContext=" + srcContext + " ids=" + ids);
      }

      srcContext = VersioningContext.toSnapshot(srcContext);

      ID<POType.Branch> branchId = TWUUID.newID(POType.Branch);
      final VersioningContext destContext = VersioningContext.forTipOfBranch(branchId);

      BranchCreationDetails details = getBranchCreationDetailsForNewProject(projectName, branchId, "Main", makeShortNameFromProjectName(projectName), "", isToolkit, true);
      VersionedAccess.get().createNewBranch(details, getCopyItemsWorker(srcContext, destContext, ids));

      // Returns the snapshot context of the new branch.
      return VersioningContext.toSnapshot(destContext);
   }

   /**
    * Creates duplicates of the library items within the same context.
    *
    * @param srcContext to be "copied"
    * @param ids to be "copied"
    * @return VersioningContext created
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext duplicateItemsWithinProject(VersioningContext srcContext, Collection<ID> ids) throws AlraNoException
   {
      // Source and destination are the same context. The worker treats the copy as a duplication
      // only when that context is a tip, which skips external dependency handling and reads source
      // content from the tip being written.
      if (log.isDebugEnabled())
      {
         log.debug("duplicateItemsWithinProject src context=" + srcContext + " ids=" + ids);
      }
      return VersionedAccess.get().writeAccess(srcContext, getCopyItemsWorker(srcContext, srcContext, ids));
   }


   /**
    * Builds a short name of at most 7 characters: the first character upper-cased, then digits,
    * capitals, and any lower-case letter that follows an underscore or whitespace, upper-cased.
    * Everything else is dropped. A taken name gets counter 2, 3 and so on, with the base cut so
    * the total stays within 7. Example: "order processing app" gives "OPA", then "OPA2". A null
    * name yields null.
    */
   private String makeShortNameFromProjectName(String projectName) throws AlraNoException
   {
      if (projectName == null)
      {
         return null;
      }
      
      StringBuilder sb = new StringBuilder();
      sb.append(Character.toUpperCase(projectName.charAt(0)));
      for (int i = 1; i < projectName.length(); i++)
      {
         final char c = projectName.charAt(i);
         if (Character.isDigit(c))
         {
            sb.append(Character.toUpperCase(c));
         }
         else if (Character.isLetter(c))
         {
            if (Character.isUpperCase(c))
            {
               sb.append(Character.toUpperCase(c));
            }
            else
            {
               switch (projectName.charAt(i-1))
               {
               case '_':
                  sb.append(Character.toUpperCase(c));
                  break;
               default:
                  if (Character.isWhitespace(projectName.charAt(i-1)))
                  {
                     sb.append(Character.toUpperCase(c));
                  }
               }
            }
         }
      }
      final String sn = (sb.length() > 7) ? sb.substring(0, 7) : sb.toString();

      // Make sure short name is unique
      String name = sn;
      int counter = 1;
      ProjectFactory pf = ProjectFactory.getInstance();
      while (pf.findByShortName(name) != null)
      {
         counter++;
         String cntr = Integer.toString(counter);
         if(cntr.length() + sn.length() < 8)
         {
            name = sn + cntr;
         }
         else
         {
            // For example, base "ABCDEFG" with counter "12" keeps 7 minus 2 characters, "ABCDE",
            // giving "ABCDE12".
            name = sn.substring(0, 7-cntr.length()) + cntr;
         }
      }
      return name;
   }


   /**
    * Builds the worker that copies items from srcContext to the destination context:
    * <p><ol>
    * <li>Every copied item gets a new id.
    * <li>Local dependencies between copied items are remapped to the new ids.
    * <li>External dependencies are resolved against the destination, creating project dependencies where needed.
    * <li>The clones are saved in dependency order, items that are part of a cycle first.
    * <li>Existing destination items depending on the copied ids are updated to point to the new ids.
    * </ol>
    */
   private AlraNoCallable<VersioningContext, AlraNoException> getCopyItemsWorker(final VersioningContext srcContext, final VersioningContext destContext, final Collection<ID> idsToCopy) throws AlraNoException
   {
      // New ids are fixed once, before the worker runs, so a retried callback reuses the same
      // target ids.
      final Map<ID, ID> idMapping = CollectionsFactory.newHashMap();
      for (ID id : idsToCopy) {
         idMapping.put(id, TWUUID.newID((POType.WithUUID)id.getType()));
      }

      // Clone POs and cache clones by versionId, so the clones can be
      // reused in cases of worker tx retries.
      final Map<TWUUID, AbstractLibraryPO> clonesByVersionId = FIFOCache.createFIFOCache(MAX_CLONED_OBJECTS, false);

      // Ids missing from the source are skipped without counting, because the quiet lookup returns
      // null for them.
      int i = 0;
      for (final ID id: idsToCopy)
      {
         AbstractLibraryPO clone = cloneForCopy(srcContext, id, idMapping, false);
         if (clone == null)
         {
            continue;
         }
         clonesByVersionId.put(clone.getVersionId(), clone);

         // Avoid caching more objects than will fit into the cache, else
         // every attempt to retrieve a clone will result in a cache miss
         // and doing an expensive clone operation.
         i++;
         if (i >= MAX_CLONED_OBJECTS)
         {
            break;
         }
      }

      // Duplication means copying within one tip context. In that case the source is read from the
      // snapshot being written, and external dependencies and existing dependents are left alone.
      final boolean duplicate = srcContext.equals(destContext) && srcContext.isTip();

      return new AlraNoCallable<VersioningContext, AlraNoException>()
      {
         public VersioningContext call() throws AlraNoException
         {
            // A failed attempt may have changed the cached clones through setVersioningContext,
            // changeDeps and setName. A retry therefore clears them and clones again from the
            // source.
            if (VersionedAccess.get().isRetry())
               clonesByVersionId.clear();

            // This and destSnapshotContext are the same thread-bound context under two names.
            MutableSnapshotContext newSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
            VersioningContext destContextSnapshot = VersionedAccess.get().getThreadVersioningContext();
            VersioningContext srcContextSnapshot = duplicate ? destContextSnapshot : VersioningContext.toSnapshot(srcContext);
            final MutableSnapshotContext destSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();

            final Map<ID, Set<ID>> localNewIdDependencies = CollectionsFactory.newHashMap();
            final Map<ID, TWUUID> srcItemVersions = CollectionsFactory.newHashMap();

            // Read pass over the source. Ids missing there are removed from the caller's
            // collection. For the rest, it records the version id, stores the metadata minus
            // "pre70Name" under the new id, and records the local dependencies, mapping targets
            // that are also being copied to their new ids.
            VersionedAccess.get().readAccess(srcContextSnapshot, new AlraNoRunnable() {
               public void run() throws AlraNoException
               {
                  final SnapshotContext srcSnapshotContext = VersionedAccess.get().getThreadSnapshotContext();
                  for (Iterator<ID> it=idsToCopy.iterator(); it.hasNext(); )
                  {
                     ID id = it.next();
                     POVersionSummary summary = srcSnapshotContext.getPOVersionSummary(id);
                     if (summary == null)
                     {
                        it.remove();
                        continue;
                     }
                     srcItemVersions.put(id, summary.getVersionId());
                     ID newId = idMapping.get(id);
                     final Map<String, String> metadata = srcSnapshotContext.getAllPOMetadata(id);
                     metadata.remove("pre70Name");
                     newSnapshotContext.setAllPOMetadata(newId, metadata);

                     Set<ID> newIdDependencies = CollectionsFactory.newHashSet();
                     localNewIdDependencies.put(newId, newIdDependencies);
                     for (PODependency dependency : srcSnapshotContext.getDependsOn(id))
                     {
                        if (Reference.isLocal(dependency.getTargetReference()))
                        {
                           ID newTargetId = Reference.getTargetId(dependency.getTargetReference());

                           // If this target id is one of the pos we are copying, map the id.  Otherwise, assume
                           // the id was the id of a pos which was previously copied and reuse that id.
                           if (idMapping.containsKey(newTargetId))
                           {
                              newTargetId = idMapping.get(newTargetId);
                           }
                           newIdDependencies.add(newTargetId);
                        }
                     }
                  }
               }
            });

            Map<Reference, Reference> dependencyUpdatesForCopiedItems = CollectionsFactory.newHashMap();
            Map<Reference, Reference> dependencyUpdatesForExistingItems = CollectionsFactory.newHashMap();
            final Set<ID> existingItemsToUpdate = CollectionsFactory.newHashSet();
            // Every old local reference maps to the new one. Outside duplication, when the
            // destination has no item with the old id but has items depending on it, those items
            // are collected so they can be pointed at the copies.
            for (ID id : idsToCopy)
            {
               ID newId = idMapping.get(id);
               dependencyUpdatesForCopiedItems.put(Reference.getLocalReference(id), Reference.getLocalReference(newId));

               if (!duplicate)
               {
                  if (null == destSnapshotContext.getPOVersionSummary(id))
                  {
                     Collection<PODependency> dependents = destSnapshotContext.getDependents(id);
                     if (!dependents.isEmpty())
                     {
                        dependencyUpdatesForExistingItems.put(Reference.getLocalReference(id), Reference.getLocalReference(newId));
                        for (PODependency dependency : dependents)
                        {
                           existingItemsToUpdate.add(dependency.getSourceId());
                        }
                     }
                  }
               }
            }

            final Map<Reference, Reference> needsGoodState = CollectionsFactory.newHashMap();
            if (!duplicate)
            {
               // External dependencies come from cached clones or, failing that, from a fresh
               // load. ReferenceHelper returns the project dependencies to create in the
               // destination and the reference rewrites. New project dependencies are ranked and
               // saved, and an external reference left without a rewrite is recorded for a last
               // good state.
               List<PODependency> externalDependencies = CollectionsFactory.newArrayList();
               for (ID id : idsToCopy)
               {
                  TWUUID versionId= srcItemVersions.get(id);
                  AbstractLibraryPO po = clonesByVersionId.get(versionId);
                  if (po == null) {
                     AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
                     po = (AbstractLibraryPO) factory.findByPrimaryKey(srcContextSnapshot, id);
                  }
                  externalDependencies.addAll(po.getExternalDependencies());
               }
               if (!externalDependencies.isEmpty())
               {
                  Pair<Map<VersioningContext, ProjectDependency>, Map<Reference, Reference>> updateRefsResult = ReferenceHelper.getUpdatedReferences(srcContextSnapshot, destContextSnapshot, externalDependencies, dependencyUpdatesForCopiedItems, true);
                  for (ProjectDependency projectDependency : updateRefsResult.getFirst().values())
                  {
                     setRank(destContextSnapshot, projectDependency);
                     ProjectDependencyFactory.getInstance().save(destContextSnapshot, projectDependency);
                  }
                  dependencyUpdatesForCopiedItems.putAll(updateRefsResult.getSecond());

                  for (PODependency externalDependency : externalDependencies)
                  {
                     Reference ref = externalDependency.getTargetReference();
                     if (!dependencyUpdatesForCopiedItems.containsKey(ref))
                     {
                        needsGoodState.put(ref, ref);
                     }
                  }
               }
         }

            
            // Set cached summary xml for all target items that were broken in the old project
            Map<Reference, String> lastGoodStates = getLastGoodStates(srcContextSnapshot, needsGoodState);
            newSnapshotContext.setLastGoodStates(lastGoodStates);
            
            
            // Sort items in dependency order.
            List<ID> sortedAcyclicNewIds = CollectionsFactory.newArrayList();
            Set<ID> cyclicNewIds = CollectionsFactory.newHashSet();
            // Splits the new ids into an acyclic list in dependency order and a set of ids
            // involved in cycles.
            ReferenceHelper.sortDependencies(localNewIdDependencies, sortedAcyclicNewIds, cyclicNewIds);

            Map<ID, ID> reverseIdMapping = CollectionsFactory.reverseMap(idMapping);
            // Items in cycles are saved first, before their references are rewritten, so each one
            // exists in the destination when the second pass saves the others that point at it.
            // Their clones leave the cache, so the second pass reloads the saved versions.
            for (ID newId : cyclicNewIds)
            {
               ID id = reverseIdMapping.get(newId);
               TWUUID versionId= srcItemVersions.get(id);
               AbstractLibraryPO po = clonesByVersionId.get(versionId);
               if (po == null)
               {
                  po= cloneForCopy(srcContextSnapshot, id, idMapping, true);
               }
               final AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               factory.save(destContextSnapshot, po);
               // Now that the po has been saved, it does not need to be cloned again during this method
               clonesByVersionId.remove(versionId);
            }

            // Second pass over all items, the acyclic ones in order and then the cyclic ones. Each
            // gets the destination context, rewritten references and a non-conflicting name, and
            // is then saved, so cyclic items are saved twice.
            for (Iterator<ID> it=Iterators.concat(sortedAcyclicNewIds.iterator(), cyclicNewIds.iterator()); it.hasNext(); )
            {
               ID newId = it.next();
               ID id = reverseIdMapping.get(newId);
               TWUUID versionId= srcItemVersions.get(id);
               final AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               AbstractLibraryPO po = clonesByVersionId.get(versionId);
               if (po == null)
               {
                  // If the po was not previously cloned, and it was part dependency cycle, it would have been saved to the db already
                  // Also, if the item was not part of a cycle, clone and save it now.
                  if (cyclicNewIds.contains(newId))
                  {
                     po= (AbstractLibraryPO)factory.findByPrimaryKey(destContextSnapshot, newId);
                  }
                  else
                  {
                     po = cloneForCopy(srcContextSnapshot, id, idMapping, true);
                  }
               }
               final LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(po.getId().getType());
               if ( !destContextSnapshot.equals(po.getVersioningContext()) ) {
                  // set the versioning context to the destination context - we may be pointing to the source context as a result of earlier operations.
                  po.setVersioningContext(destContextSnapshot);
               }

               handler.changeDeps(po, dependencyUpdatesForCopiedItems);

               // make sure we won't have a name conflict
               po.setName(newSnapshotContext.getNonConflictingName((POType.WithUUID) po.getId().getType(), po.getName(), new ID[]{po.getId()}));

               factory.save(destContextSnapshot, po);
            }
            
            // Destination items that referenced the old ids are loaded for modification and
            // rewritten with the same mapping used for the copies.
            for (ID id : existingItemsToUpdate)
            {
               AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               AbstractLibraryPO po = (AbstractLibraryPO) factory.findByPrimaryKeyToModify(destContextSnapshot, id);
               LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(po.getId().getType());
               handler.changeDeps(po, dependencyUpdatesForCopiedItems);
               factory.save(destContextSnapshot, po);
            }

            // Groups are rebuilt after all saves, so they take in the copied items.
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(destContextSnapshot);
            return destContextSnapshot;
         }
      };
   }

   /**
    * Move callback whose source snapshot context is set just before it runs, because
    * moveItemsToProject resolves the source's latest snapshot only inside its transaction.
    */
   private abstract class MoveItemsDestWorker implements AlraNoCallable<VersioningContext, AlraNoException>
   {
      private VersioningContext srcContextSnapshot;

      public VersioningContext getSrcContextSnapshot()
      {
         return srcContextSnapshot;
      }

      public void setSrcContextSnapshot(VersioningContext srcContextSnapshot)
      {
         this.srcContextSnapshot = srcContextSnapshot;
      }
   }

   /**
    * Works like the copy worker, but items keep their ids: clones are deep copies by
    * serialization, and metadata is copied whole. It then resolves external references, saves
    * items in dependency order, and names the new snapshot with generateSnapshotName and "Move".
    * Clones are keyed by version id, so a clone prepared from srcContext is reused only when the
    * latest snapshot holds the same version.
    */
   private MoveItemsDestWorker getMoveItemsDestWorker(final VersioningContext srcContext, final VersioningContext destContext, final Collection<ID> idsToMove) throws AlraNoException
   {
      // One buffer, with a 64 KiB initial size, is reused for every serialization clone and reset
      // before each one.
      final ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);

      // Clone POs and cache clones by versionId, so the clones can be
      // reused in cases of worker tx retries.
      final Map<TWUUID, AbstractLibraryPO> clonesByVersionId = FIFOCache.createFIFOCache(MAX_CLONED_OBJECTS, false);

      int i = 0;
      for (final ID id: idsToMove)
      {
         baos.reset();
         AbstractLibraryPO clone = cloneForMove(srcContext, id, false, baos);
         if (clone == null) {
            continue;
         }
         clonesByVersionId.put(clone.getVersionId(), clone);


         // Avoid caching more objects than will fit into the cache, else
         // every attempt to retrieve a clone will result in a cache miss
         // and doing an expensive clone operation.
         i++;
         if (i >= MAX_CLONED_OBJECTS) {
            break;
         }
      }

      return new MoveItemsDestWorker()
      {
         public VersioningContext call() throws AlraNoException
         {
            if (VersionedAccess.get().isRetry())
               clonesByVersionId.clear();

            MutableSnapshotContext newSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
            VersioningContext destContextSnapshot = VersionedAccess.get().getThreadVersioningContext();
            final VersioningContext srcContextSnapshot = getSrcContextSnapshot();
            final MutableSnapshotContext destSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();

            final Map<ID, Set<ID>> localIdDependencies = CollectionsFactory.newHashMap();
            final Map<ID, TWUUID> srcItemVersions = CollectionsFactory.newHashMap();

            VersionedAccess.get().readAccess(srcContextSnapshot, new AlraNoRunnable() {
               public void run() throws AlraNoException
               {
                  final SnapshotContext srcSnapshotContext = VersionedAccess.get().getThreadSnapshotContext();
                  for (Iterator<ID> it=idsToMove.iterator(); it.hasNext(); )
                  {
                     ID id = it.next();
                     POVersionSummary summary = srcSnapshotContext.getPOVersionSummary(id);
                     if (summary == null)
                     {
                        it.remove();
                        continue;
                     }
                     srcItemVersions.put(id, summary.getVersionId());
                     newSnapshotContext.setAllPOMetadata(id, srcSnapshotContext.getAllPOMetadata(id));

                     Set<ID> dependencies = CollectionsFactory.newHashSet();
                     localIdDependencies.put(id, dependencies);
                     for (PODependency dependency : srcSnapshotContext.getDependsOn(id))
                     {
                        if (Reference.isLocal(dependency.getTargetReference()))
                        {
                           ID targetId = Reference.getTargetId(dependency.getTargetReference());
                           dependencies.add(targetId);
                        }
                     }
                  }
               }
            });

            Map<Reference, Reference> dependencyUpdatesForMovedItems = CollectionsFactory.newHashMap();
            Map<Reference, Reference> dependencyUpdatesForExistingItems = CollectionsFactory.newHashMap();
            final Set<ID> existingItemsToUpdate = CollectionsFactory.newHashSet();
            for (ID id : idsToMove)
            {
               Collection<PODependency> dependents = destSnapshotContext.getDependents(id);
               if (!dependents.isEmpty())
               {
                  dependencyUpdatesForExistingItems.put(Reference.getLocalReference(id), Reference.getLocalReference(id));
                  for (PODependency dependency : dependents)
                  {
                     existingItemsToUpdate.add(dependency.getSourceId());
                  }
               }
            }

            final Map<Reference, Reference> needsGoodState = CollectionsFactory.newHashMap();
            List<PODependency> externalDependencies = CollectionsFactory.newArrayList();
            for (ID id : idsToMove)
            {
               TWUUID versionId= srcItemVersions.get(id);
               AbstractLibraryPO po = clonesByVersionId.get(versionId);
               if (po == null) {
                  AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
                  po = (AbstractLibraryPO) factory.findByPrimaryKey(srcContextSnapshot, id);
               }
               externalDependencies.addAll(po.getExternalDependencies());
            }

            if (!externalDependencies.isEmpty())
            {
               Pair<Map<VersioningContext, ProjectDependency>, Map<Reference, Reference>> updateRefsResult = ReferenceHelper.getUpdatedReferences(srcContextSnapshot, destContextSnapshot, externalDependencies, dependencyUpdatesForMovedItems, true);
               for (ProjectDependency projectDependency : updateRefsResult.getFirst().values())
               {
                  setRank(destContextSnapshot, projectDependency);
                  ProjectDependencyFactory.getInstance().save(destContextSnapshot, projectDependency);
               }
               dependencyUpdatesForMovedItems.putAll(updateRefsResult.getSecond());

               for (PODependency externalDependency : externalDependencies)
               {
                  Reference ref = externalDependency.getTargetReference();
                  if (!dependencyUpdatesForMovedItems.containsKey(ref))
                  {
                     needsGoodState.put(ref, ref);
                  }
               }
            }
            
            // Set cached summary xml for all target items that were broken in the old project
            Map<Reference, String> lastGoodStates = getLastGoodStates(srcContextSnapshot, needsGoodState);
            newSnapshotContext.setLastGoodStates(lastGoodStates);
            
            List<ID> sortedAcyclicIds = CollectionsFactory.newArrayList();
            Set<ID> cyclicIds = CollectionsFactory.newHashSet();
            ReferenceHelper.sortDependencies(localIdDependencies, sortedAcyclicIds, cyclicIds);


            // As in the copy worker, items in cycles are saved first and unchanged. Then every
            // item gets the destination context, rewritten external references and a
            // non-conflicting name.
            for (ID id : cyclicIds)
            {
               TWUUID versionId= srcItemVersions.get(id);
               AbstractLibraryPO po = clonesByVersionId.get(versionId);
               if (po == null)
               {
                  po= cloneForMove(srcContextSnapshot, id, true, baos);
               }
               final AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               factory.save(destContextSnapshot, po);
               // Now that the po has been saved, it does not need to be cloned again during this method
               clonesByVersionId.remove(versionId);
            }

            for (Iterator<ID> it=Iterators.concat(sortedAcyclicIds.iterator(), cyclicIds.iterator()); it.hasNext(); )
            {
               ID id = it.next();
               TWUUID versionId= srcItemVersions.get(id);
               final AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               AbstractLibraryPO po = clonesByVersionId.get(versionId);
               if (po == null)
               {
                  // If the po was not previously cloned, and it was part dependency cycle, it would have been saved to the db already
                  // Also, if the item was not part of a cycle, clone and save it now.
                  if (cyclicIds.contains(id))
                  {
                     po= (AbstractLibraryPO)factory.findByPrimaryKey(destContextSnapshot, id);
                  }
                  else
                  {
                     po = cloneForMove(srcContextSnapshot, id, true, baos);
                  }
               }

               final LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(po.getId().getType());
               if ( !destContextSnapshot.equals(po.getVersioningContext()) ) {
                  // set the versioning context to the destination context - we may be pointing to the source context as a result of earlier operations.
                  po.setVersioningContext(destContextSnapshot);
               }

               handler.changeDeps(po, dependencyUpdatesForMovedItems);

               // make sure we won't have a name conflict
               po.setName(newSnapshotContext.getNonConflictingName((POType.WithUUID) po.getId().getType(), po.getName(), new ID[]{po.getId()}));

               factory.save(destContextSnapshot, po);
            }

            for (ID id : existingItemsToUpdate)
            {
               AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
               AbstractLibraryPO po = (AbstractLibraryPO) factory.findByPrimaryKeyToModify(destContextSnapshot, id);
               LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(po.getId().getType());
               handler.changeDeps(po, dependencyUpdatesForMovedItems);
               factory.save(destContextSnapshot, po);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss");
            // Yields "Move 1", or the lowest free "Move N" among the destination branch's
            // snapshots.
            newSnapshotContext.setSnapshotName(generateSnapshotName(destContextSnapshot, "Move"));

            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(destContextSnapshot);
            return destContextSnapshot;
         }
      };
   }

   /**
    * Returns "basis 1" unless a snapshot already has that exact name, in which case it returns the
    * lowest free "basis N". Example: existing "Move 1" and "Move 2" give "Move 3", while an
    * existing "Move 2" alone gives "Move 1". Only non-archived snapshots returned by the toolkit
    * snapshot query for the branch are considered.
    */
   private String generateSnapshotName(VersioningContext destContext, String basis) throws AlraNoException
   {
      Set<String> prefixMatches = CollectionsFactory.newHashSet();
      boolean conflict = false;
      List<SnapshotWithDependentProjectsTO> snapshots = getToolkitSnapshots(destContext.getBranchId(), false);
      for (SnapshotWithDependentProjectsTO snapshot : snapshots)
      {
         String snapshotName = snapshot.getSnapshot().getName();
         if(snapshotName.equals(basis + " " + 1))
         {
            conflict = true;
            prefixMatches.add(snapshotName);
         }
         else if(snapshotName.startsWith(basis))
         {
            prefixMatches.add(snapshotName);
         }
      }
      if(conflict)
      {
         int suffix = 1;
         while(prefixMatches.contains(basis+" "+suffix))
            ++suffix;
         return basis+" "+suffix;
      }
      else
      {
         return basis+" "+1;
      }

   }

   /**
    * Clones the PO being copied and gives the clone the id mapped for the original.
    */
   private AbstractLibraryPO cloneForCopy(VersioningContext srcContext, ID id, Map<ID, ID> idMapping, boolean failIfMissing) throws AlraNoException
   {
      // With failIfMissing, the lookup that throws is used; otherwise a missing item returns null,
      // which the eager cloning loops skip. The handler's clone is given the mapped new id, and an
      // unmapped id throws.
      AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
      AbstractLibraryPO po;
      if (failIfMissing)
      {
         po = (AbstractLibraryPO) factory.findByPrimaryKey(srcContext, id);
      }
      else
      {
         po = (AbstractLibraryPO) factory.findQuietlyByPrimaryKey(srcContext, id);
         if (po == null)
         {
            return null;
         }
      }

      LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(id.getType());

      AbstractLibraryPO clonedPo = handler.clonePO(po);
      ID newId = idMapping.get(id); // Get new id
      if (newId == null)
      {
         throw new IllegalArgumentException("Expected to find id mapping for " + id);
      }
      clonedPo.setId(newId);

      return clonedPo;
   }

   /**
    * Clones the PO being moved, keeping its id.
    */
   private AbstractLibraryPO cloneForMove(VersioningContext srcContext, ID id, boolean failIfMissing, ByteArrayOutputStream baos) throws AlraNoException
   {
      // Same lookup rules as cloneForCopy, but the clone is a deep serialization copy that keeps
      // the original id, and the whole clone tree is given one record state.
      AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
      AbstractLibraryPO po;
      if (failIfMissing)
      {
         po = (AbstractLibraryPO) factory.findByPrimaryKey(srcContext, id);
      }
      else
      {
         po = (AbstractLibraryPO) factory.findQuietlyByPrimaryKey(srcContext, id);
         if (po == null)
         {
            return null;
         }
      }

      // Deep copy through serialization
      AbstractLibraryPO clonedPo = (AbstractLibraryPO) IoUtils.cloneBySerialization(po, baos, null);
      clonedPo.setRecordStateRecursively(3);
      return clonedPo;
   }

   /**
    * Moves items into the tip of an existing branch, so no branch creation details are passed.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext moveItemsToExistingProject(VersioningContext srcContext, ID<POType.Branch> destBranchId, Collection<ID> ids) throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("moveItemsToExistingProject srcContext=" + srcContext + " destBranchId=" + destBranchId + " ids=" + ids);
      }

      final VersioningContext destContext = VersioningContext.forTipOfBranch(destBranchId);

      return moveItemsToProject(srcContext, destContext, ids, null);
   }

   /**
    * Generates the branch id first so the destination context can be built, and passes creation
    * details for a new project with a "Main" branch.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext moveItemsToNewProject(VersioningContext srcContext, String projectName, boolean isToolkit, Collection<ID> ids) throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("moveItemsToNewProject srcContext=" + srcContext + " ids=" + ids);
      }

      ID<POType.Branch> branchId = TWUUID.newID(POType.Branch);
      BranchCreationDetails details = getBranchCreationDetailsForNewProject(projectName, branchId, "Main", makeShortNameFromProjectName(projectName), "", isToolkit, true);
      final VersioningContext destContext = VersioningContext.forTipOfBranch(branchId);

      return moveItemsToProject(srcContext, destContext, ids, details);
   }

   /**
    * Runs in one mutation over both branches. The source's latest snapshot is resolved and handed
    * to the prepared worker, which writes the destination tip or creates the new branch. Then the
    * favorites of the moved items are removed, and a write on the source deletes them. When the
    * destination is a toolkit, source items that still depend on moved items are repointed through
    * a project dependency on the destination snapshot, created if missing.
    */
   private VersioningContext moveItemsToProject(final VersioningContext srcContext, final VersioningContext destContext, final Collection<ID> idsToMove, final BranchCreationDetails details) throws AlraNoException
   {
      // Creation details must be for the same branch as the destination context, since the worker
      // was built for that context.
      if (details != null && !destContext.getBranchId().equals(details.getBranchId()))
      {
         throw new IllegalArgumentException("dest branch id and creation branch id must match");
      }

      final MoveItemsDestWorker moveItemsDestWorker = getMoveItemsDestWorker(srcContext, destContext, idsToMove);
      return VersionedAccess.get().mutateInSingleTransaction(new AlraNoCallable<VersioningContext, AlraNoException>()
      {
         public VersioningContext call() throws AlraNoException
         {
            VersioningContext srcContextSnapshot = VersioningContext.forLatestSnapshot(srcContext.getBranchId(), true);
            moveItemsDestWorker.setSrcContextSnapshot(srcContextSnapshot);

            final VersioningContext createdDestSnapshotContext;
            if (details == null)
            {
               createdDestSnapshotContext = VersionedAccess.get().writeAccess(destContext, moveItemsDestWorker);
            }
            else
            {
               createdDestSnapshotContext = VersioningContext.forLatestSnapshot(VersionedAccess.get().createNewBranch(details, moveItemsDestWorker));
            }

            // remove the favorites of the moved items
            for(ID itemId : idsToMove) {
               ClientServicesDelegateFactory.getInstance().newInstance().removeFavoritesOfPO(itemId, srcContext);
            }

            VersionedAccess.get().writeAccess(srcContextSnapshot, new AlraNoCallable<Void, AlraNoException>()
            {
               public Void call() throws AlraNoException
               {
                  final MutableSnapshotContext srcMutableSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
                  final VersioningContext srcTipContext = VersionedAccess.get().getThreadVersioningContext();

                  Snapshot destSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(createdDestSnapshotContext.getSnapshotId());

                  // Indexes the source's existing project dependencies by target branch, so an
                  // existing dependency on the destination branch is reused.
                  Map<ID<POType.Branch>, ProjectDependency> dependencies = CollectionsFactory.buildMap(contextDependenciesLookup.lookup(srcTipContext),
                        new UnaryFunction<ProjectDependency, ID<POType.Branch>, RuntimeException>()
                        {
                           public ID<POType.Branch> execute(ProjectDependency pd) throws RuntimeException
                           {
                              return pd.getTarget().getBranchId();
                           }
                        });
            
                  Map<Reference, Reference> dependencyUpdates = CollectionsFactory.newHashMap();
                  final Set<ID> existingItemsToUpdate = CollectionsFactory.newHashSet();
                  if (VersioningUtils.getProject(destContext).getIsToolkit())
                  {
                     for (ID id : idsToMove)
                     {
                        Collection<PODependency> dependents = srcMutableSnapshotContext.getDependents(id);
                        if (!dependents.isEmpty())
                        {
                           for (PODependency dependency : dependents)
                           {
                              Reference targetReference = dependency.getTargetReference();
                              // Each reference is rewritten once, and moved items themselves are
                              // not treated as dependents.
                              if (!dependencyUpdates.containsKey(targetReference) && !idsToMove.contains(dependency.getSourceId()))
                              {
                                 ProjectDependency projectDependency = dependencies.get(destContext.getBranchId());
                                 if (projectDependency == null)
                                 {
                                    projectDependency = ProjectDependencyFactory.getInstance().createProjectDependency();
                                    projectDependency.setTargetSnapshot(destSnapshot);
                                    dependencies.put(destContext.getBranchId(), projectDependency);
                                 }
                                 // For example, a reference to moved item X becomes the path
                                 // [dependency id] followed by X, so it resolves through the
                                 // toolkit dependency.
                                 Reference updatedReference = Reference.prepend(new DependencyPath(Arrays.asList(new ID[]{projectDependency.getId()})), targetReference);
                                 dependencyUpdates.put(targetReference, updatedReference);
                                 existingItemsToUpdate.add(dependency.getSourceId());
                              }
                           }
                        }
                     }
                  }

                  // Read before the deletions below, while the source still holds the moved items.
                  Map<Reference, String> lastGoodStates = getLastGoodStates(srcTipContext, dependencyUpdates);
                  for (ProjectDependency projectDependency : dependencies.values())
                  {
                     // Only dependencies created above are ranked and saved; existing ones stay as
                     // they are.
                     if (projectDependency.isNew())
                     {
                        setRank(srcTipContext, projectDependency);
                        ProjectDependencyFactory.getInstance().save(srcTipContext, projectDependency);
                     }
                  }
                  for (ID id : idsToMove)
                  {
                     srcMutableSnapshotContext.delete((Collection) srcMutableSnapshotContext.getObjectTree(id));
                  }
                  VersionedAccess.get().getThreadMutableSnapshotContext().setLastGoodStates(lastGoodStates);

                  for (ID id : existingItemsToUpdate)
                  {
                     AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(id.getType());
                     AbstractLibraryPO po = (AbstractLibraryPO) factory.findByPrimaryKeyToModify(srcTipContext, id);
                     LibraryHandler handler = LibraryHandlerFactory.getInstance().getLibraryHandler(po.getId().getType());
                     handler.changeDeps(po, dependencyUpdates);
                     factory.save(srcTipContext, po);
                  }

                  return null;
               }
            });

            return createdDestSnapshotContext;
         }
      }, srcContext.getBranchId(), destContext.getBranchId());
   }

   /**
    * In the given context, reads each key reference's version summary XML and stores it under the
    * value reference. References without XML longer than one character are left out. When the map
    * rewrites references, as in the move, each state ends up under the rewritten reference.
    */
   private Map<Reference, String> getLastGoodStates(VersioningContext srcSnapContext, final Map<Reference, Reference> dependencyUpdates) throws AlraNoException
   {
      final Map<Reference, String> lastGoodStates = CollectionsFactory.newHashMapToFit(dependencyUpdates.size());
      VersionedAccess.get().readAccess(srcSnapContext, new AlraNoRunnable()
      {
         public void run() throws AlraNoException
         {
            for (Map.Entry<Reference, Reference> entry : dependencyUpdates.entrySet())
            {
               SnapshotContext snapCtx = VersionedAccess.get().getThreadSnapshotContext();
               POReference<?> poRef = snapCtx.getPOReference(entry.getKey());
               if (poRef != null && poRef.getVersionSummaryXML() != null && poRef.getVersionSummaryXML().length() > 1)
               {
                  lastGoodStates.put(entry.getValue(), poRef.getVersionSummaryXML());
               }
            }
         }
      });
      return lastGoodStates;
   }

   /**
    * Set rank for the project dependency.
    * If no dependency exists, assign a rank of 0.  Otherwise, assign a rank one higher than
    * the rank of the last existing dependency.
    */
   private void setRank(VersioningContext srcContext, ProjectDependency projectDependency)
   {
      // A rank that is already set is kept. Otherwise the rank is one above that of the last
      // dependency the lookup returns, or zero when there is none: ranks 0, 1 and 2 give 3.
      if (projectDependency.getRank() == null)
      {
         List<ProjectDependency> depList = contextDependenciesLookup.lookup(srcContext);
         if (depList.size() == 0) {
            projectDependency.setRank(BigDecimal.ZERO);
         }
         else
         {
            projectDependency.setRank(depList.get(depList.size() - 1).getRank().add(BigDecimal.ONE));
         }
      }
   }

   /**
    * Copies items from a snapshot into the tip of the same branch with new ids. It counts as a
    * duplication only when srcContext is already that tip.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public VersioningContext copyItemsToTip(VersioningContext srcContext, Collection<ID> ids) throws AlraNoException
   {
      if (log.isDebugEnabled())
      {
         log.debug("copyItemsToTip srcContext=" + srcContext + " ids=" + ids);
      }

      VersioningContext tipContext = VersioningContext.forTipOfBranch(srcContext.getBranchId());
      return VersionedAccess.get().writeAccess(tipContext, getCopyItemsWorker(srcContext, tipContext, ids));
   }
   
   /**
    * Retrieves a tree element for a broken reference from its last known version summary.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T extends POType.WithUUID<T>> TWTreeElement<T> getBrokenReference(VersioningContext context, final Reference<T> ref) throws AlraNoException
   {
      return VersionedAccess.get().readAccess(context, new AlraNoCallable<TWTreeElement<T>, AlraNoException>()
      {
         public TWTreeElement<T> call() throws AlraNoException
         {
            SnapshotContext snapCtx = VersionedAccess.get().getThreadSnapshotContext();
            POReference<T> poRef = snapCtx.getPOReference(ref);
            // Same test as getLastGoodStates: only XML longer than one character is turned into a
            // tree element; otherwise the result is null.
            if (poRef != null && poRef.getVersionSummaryXML() != null && poRef.getVersionSummaryXML().length() > 1)
            {
               return LibraryHandlerFactory.getInstance().getTreeElementFromVersionSummaryXML(poRef.getVersionSummaryXML());
            }
            return null;
         }
      });
   }

   /**
    * A null MIME type is guessed from the text after the last dot, lower-cased. "docs/Report.PDF"
    * gives application/pdf, "README" gets the generic binary type, and an unlisted extension such
    * as "docx" leaves it null. The file at localPath is attached before the asset is saved in the
    * context, and the asset's name is the whole original path.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public ManagedAsset createManagedAsset(VersioningContext context, String originalPath, ManagedAsset.AssetType assetType, String mimeType, String localPath, long localLastMod) throws AlraNoException
   {
      // guess mime type if not supplied
      if (mimeType == null) {
         String ext = "";
         int dotIndex = originalPath.lastIndexOf('.');
         if (dotIndex != -1) {
            ext = originalPath.substring(dotIndex+1);
         }
         ext = ext.toLowerCase();
         mimeType = ext2mime.get(ext);
      }
      
      // create the asset and upload file
      ManagedAsset result = ManagedAssetFactory.getInstance().create();
      result.setName(originalPath);
      result.setMimeType(mimeType);
      result.setAssetType(assetType);
      result.setLocalLastModification(localLastMod);
      ManagedAssetHelper.addFile(result, localPath);
      
      // save the asset
      ManagedAssetFactory.getInstance().save(context, result);
      
      return result;
   }

   /**
    * Makes the branch the project's default, clearing the flag on the previous default found by
    * the project's short name. Both branches are saved in one call, and the default message
    * routing cache is reset.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void setDefaultWorkspace(ID<POType.Branch> branchId) throws AlraNoException 
   {
      Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
      // get current default branch
      ID<POType.Project> projectId = branch.getProjectId();
      Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
      Branch currentDefaultBranch = BranchFactory.getInstance().findDefaultBranchInProject(project.getShortName());
      if (currentDefaultBranch != null) {
         currentDefaultBranch.setIsDefault(false);
      }
      // set new default branch
      branch.setIsDefault(true);

      // save it all
      List<Branch> branchList = CollectionsFactory.newArrayList();
      branchList.add(branch);
      if (currentDefaultBranch != null) {
         branchList.add(currentDefaultBranch);
      }
      BranchFactory.getInstance().save(branchList);
      // tell cache to update
      ServerCacheManager.getInstance();
      ServerCacheManager.resetCache("DefaultMessageRoutingCache");
   }

   /**
    * Clears the default flag on every snapshot of the project, across all its branches, and sets
    * it on the given snapshot. Unless this server is a repository, scheduled jobs of each previous
    * default are cancelled and those of the new default activated. The routing cache is reset
    * after the new default is saved.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void setDefaultSnapshot(ID<POType.Snapshot> id) throws AlraNoException {

      // get the snapshots within this workspace
      Snapshot newDefault = SnapshotFactory.getInstance().findByPrimaryKey(id);
      
      SortedFilter projectSortedFilter = new SortedFilter();
      projectSortedFilter.addExtraFilter(new FindByProjectIdFilter(newDefault.getProjectId()));
      List<Snapshot> snapshotsInProject = SnapshotFactory.getInstance().findByFilter(projectSortedFilter);
      
      // are we running on a repo?
      boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository(); 
      
      // unset the previous default
      for(Snapshot snapshot : snapshotsInProject)
      {
         if(snapshot.getIsDefault())
         {
            snapshot.setIsDefault(false);
            SnapshotFactory.getInstance().save(snapshot);
            
            // don't cancel jobs for snapshot if running on a repository
            
            if (!isRepository)
            {
               // cancel all existing timer in previous default
               UCASchedulerHelper.cancelScheduledUCAs(snapshot.getId());
            }
         }
      }

      // set new default
      Snapshot editedSnapshotToChange = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(id);
      editedSnapshotToChange.setIsDefault(true);
      SnapshotFactory.getInstance().save(editedSnapshotToChange);
      // tell cache to update: the message routing follows the default snapshot
      ServerCacheManager.resetCache("DefaultMessageRoutingCache");

      // don't set jobs for timers in snapshot if running on repository
      if (!isRepository)
      {
         // activate all timers in new default
         UCASchedulerHelper.activateScheduledUCAs(editedSnapshotToChange.getId());
      }
   }

   /**
    * Clones a project from a snapshot. A new name and short name are derived, the description
    * becomes "Cloned Process App of" plus the source name, and the branch keeps the source
    * branch's name. Every library item of the snapshot is copied with new ids by the copy worker,
    * run as the new branch's creation callback, with details built without initialization.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public Pair<Project, Branch> cloneProject(VersioningContext srcContext) throws AlraNoException {

      if (!srcContext.getType().equals(VersioningContext.Type.Snapshot))
      {
         throw new IllegalArgumentException("srcContext must be a snapshot context");
      }

      if (log.isDebugEnabled())
      {
         log.debug("cloneProject srcContext=" + srcContext);
      }

      ID<POType.Branch> srcBranchId = srcContext.getBranchId();
      final Branch srcBranch = BranchFactory.getInstance().findByPrimaryKey(srcBranchId);
      ID<POType.Project> srcProjectId = srcBranch.getProjectId();
      Project srcProject = ProjectFactory.getInstance().findByPrimaryKey(srcProjectId);

      ID<POType.Branch> destBranchId = TWUUID.newID(POType.Branch);
      
      // Generate an new name for the new PA
      String newProcessAppName = getNewProcessAppName(srcProject);
      
      // Generate a new Short name for the new PA
      String newShortName = getNewShortname(srcProject);
      
      BranchCreationDetails details = getBranchCreationDetailsForNewProject(newProcessAppName, destBranchId, srcBranch.getName(), newShortName, "Cloned Process App of " + srcProject.getName(), srcProject.getIsToolkit(), false);


      // Collects the ids of every PO of every library-item type present in the snapshot.
      final Collection<ID> ids = VersionedAccess.get().readAccess(srcContext, new AlraNoCallable<Collection<ID>, AlraNoException>() {
         public Collection<ID> call() throws AlraNoException
         {
            Collection<ID> ids = CollectionsFactory.newArrayList();
            SnapshotContext context = VersionedAccess.get().getThreadSnapshotContext();
            for (POType.WithUUID type : context.getPOTypes())
            {
               if (!type.isLibraryItem())
                  continue;

               for (POVersionSummary summary : context.getPOVersionSummaries(type))
               {
                  ids.add(summary.getId());
               }
            }
            return ids;
         }
      });
      final VersioningContext destContext = VersioningContext.forTipOfBranch(destBranchId);
      VersionedAccess.get().createNewBranch(details, getCopyItemsWorker(srcContext, destContext, ids));

      Branch branch = BranchFactory.getInstance().findByPrimaryKey(destBranchId);
      Project project = ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());
      return new Pair<Project, Branch>(project, branch);
   }


   /**
    * Splits off trailing digits and searches for a free short name of at most 7 characters. It
    * starts from the same number, or from 2 when there was none, counts up and wraps from 999999
    * to 1, cutting the base so base plus number fit. Example: "ABC5" tries "ABC5" and then "ABC6";
    * "ORDERPR" tries "ORDERP2".
    */
   private String getNewShortname(Project proj) throws AlraNoException
   {
      String shortName = proj.getShortName();
      int i = shortName.length() - 1;
      for (; i >= 0; i--)
      {
         if (!Character.isDigit(shortName.charAt(i)))
         {
            break;
         }
      }
      Integer numericSuffix;
      if (i == shortName.length() - 1)
      {
         numericSuffix = 2;
      }
      else
      {
         numericSuffix = Integer.valueOf(shortName.substring(i + 1, shortName.length()));
      }
      shortName = shortName.substring(0, i + 1);

      for (;;)
      {
         String newShortName = shortName + numericSuffix;
         int offset = newShortName.length() - 7;
         offset = (offset <= 0) ? 0 : offset;
         newShortName = shortName.substring(0, shortName.length() - offset) + numericSuffix;
         if (ProjectFactory.getInstance().findByShortName(newShortName) == null)
         {
            return newShortName;
         }
         else
         {
            if (numericSuffix == 999999)
            {
               numericSuffix = 1;
            }
            else
            {
               numericSuffix++;
            }
         }
      }
   }

   /**
    * Derives a free project name. A trailing number is incremented until the name is free ("Order
    * App 3" becomes "Order App 4"). A trailing "copy", in any case, gets " 2", " 3" and so on. Any
    * other name gets " Copy", or " Copy 2" and upward if that is taken. Tokens are split on runs
    * of spaces.
    */
   private String getNewProcessAppName(Project proj) throws AlraNoException
   {
      String newProjectName;

      String originalProjectName = proj.getName();

      String[] splitedOriginalName = originalProjectName.split("( )+");

      String lastToken = splitedOriginalName[splitedOriginalName.length-1];

      // If the project name end in numerics
      if(lastToken.matches("[0-9]+"))
      {
         Integer cloneCounter = Integer.valueOf(lastToken);
         // Keeps everything before the last occurrence of the number, trailing space included, so
         // "Order App 3" keeps "Order App ".
         String newName = originalProjectName.substring(0, originalProjectName.lastIndexOf(lastToken));
         do
         {
            // Check if their is any other name
            newProjectName = newName + (++cloneCounter);
         } while(ProjectFactory.getInstance().findByName(newProjectName) != null);
      }
      // If the project name doesn't end with a number
      else
      {
         // If the project name already ends in " Copy" don't append another " Copy" to the name
         if("copy".equalsIgnoreCase(lastToken))
         {
            newProjectName = originalProjectName;
         }
         // If the name doesn't end in a number or a " Copy" append " Copy" to the name
         else
         {
            newProjectName = originalProjectName.trim() + " Copy";
            if(ProjectFactory.getInstance().findByName(newProjectName) == null)
            {
               return newProjectName;
            }
         }

         int i = 2;
         do
         {
            String temp = newProjectName.trim() + " " + i;
            if(ProjectFactory.getInstance().findByName(temp) == null)
            {
               newProjectName = temp;
               break;
            }
            i++;
         } while(true);
      }
      return newProjectName;
   }

   /**
    * Delegates the query to the snapshot DAO.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Snapshot> getLastNSnapshots(ID<POType.Branch> branchId, int numberOfSnapshots) throws AlraNoException
   {
      return new SnapshotDAO().getLastNSnapshots(branchId, numberOfSnapshots);
   }

   /**
    * Reset time of the named snapshot cache for the branch.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public long getLastSnapshotCacheUpdate(ID<POType.Branch> branchId) throws AlraNoException
   {
      return NamedSnapshotCache.getInstance().getLastResetTime(branchId);
   }

   /**
    * A count of -1 makes getSnapshotRange return everything from index 0.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   @SuppressWarnings("unchecked")
   public List<Snapshot> getAllNamedSnapshots(ID<POType.Branch> branchId) throws AlraNoException
   {
      return getSnapshotRange(branchId, 0, -1);
   }

   /**
    * Pages through the cached named snapshots. A start past the end throws, and a start equal to
    * the size returns an empty list. A negative count, or one that runs past the end, is cut to
    * the end. Example: with 10 snapshots, start 8 and count 5 return the two at indexes 8 and 9,
    * in a new list.
    */
   @SuppressWarnings("unchecked")
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Snapshot> getSnapshotRange(ID<POType.Branch> branchId, int rangeStart, int numberOfSnapshots) throws AlraNoException
   {
      List<Snapshot> allNamedSnapshots = NamedSnapshotCache.getInstance().getCacheData(branchId);
      if (rangeStart > allNamedSnapshots.size())
      {
         throw new IllegalArgumentException("Cannot ask for a range of snapshots starting at an " +
                                            "index greater than the total number of named snapshots, number of snapshots = " + allNamedSnapshots.size() +
                                            ", rangeStart = " + rangeStart);
      }
      else if (numberOfSnapshots < 0 || (rangeStart + numberOfSnapshots) > allNamedSnapshots.size())
      {
         numberOfSnapshots = allNamedSnapshots.size() - rangeStart;
      }
      return CollectionsFactory.newArrayList(allNamedSnapshots.subList(rangeStart, rangeStart + numberOfSnapshots));
   }

   /**
    * The DAO takes the entry count before the start index, the reverse of this method's parameter
    * order.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<RepositoryHistory> getHistoryRange(ID<POType.Project> projectId, int rangeStart, int numberOfEntries) throws AlraNoException
   {
      return new RepositoryHistoryDAO().getHistoryRange(projectId, numberOfEntries, rangeStart);
   }

   /**
    * Reset time of the per-project history cache.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public long getLastRepositoryHistoryCacheUpdate(ID<POType.Project> projectId) throws AlraNoException
   {
      return RepositoryHistoryCache.getInstance().getLastResetTime(projectId);
   }

   /**
    * Served from the project cache, with no permission filter.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Project> getAllProjects(boolean getToolkits) throws AlraNoException
   {
      return getToolkits ? ProjectCache.getInstance().getToolkits() : ProjectCache.getInstance().getProcessApps();
   }

   /**
    * Collects the ids of projects on which the ACL entries for the user's memberships grant read,
    * then keeps the cached projects whose id is among them. The id list is filled as a side effect
    * of the first filter's predicate.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Project> getProjectReadableBy(ID<POType.User> userId, boolean getToolkits) throws AlraNoException
   {
      List<TWAclEntry> entryList = TWAclEntryFactory.getInstance().findByUserMembershipAndPOType(userId, POType.Project);
      final List<ID<POType.Project>> idList = CollectionsFactory.newArrayList();

      entryList = CollectionsFactory.filterCollection(entryList, new UnaryPredicate<TWAclEntry>() {
         public boolean execute(TWAclEntry entry)
         {
            boolean readable = entry.checkPermission(TWPermission.READ);
            if (readable)
               idList.add(ID.get(POType.Project, ID.getTWUUID(entry.getObjectId())));
            return readable;
         }
      });
      return CollectionsFactory.filterCollection(getAllProjects(getToolkits), new UnaryPredicate<Project>()
      {
         public boolean execute(Project project)
         {
            return idList.contains(project.getId());
         }
      });
   }

   /**
    * Filters the cached projects by the read permission of the current caller rather than of a
    * given user.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Project> getAllReadableProjects(boolean getToolkits) throws AlraNoException
   {
      List<Project> list = getToolkits ? ProjectCache.getInstance().getToolkits() : ProjectCache.getInstance().getProcessApps();
      List<Project> rc = CollectionsFactory.newArrayList(list.size());
      for (Project project : list)
      {
         if (AuthorizationUtils.checkProjectPermission(project.getId(), TWPermission.READ))
            rc.add(project);
      }
      return rc;
   }

   /**
    * Reset time of the project cache part for toolkits or for process apps.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public long getLastProjectCacheUpdate(boolean toolkits) throws AlraNoException
   {
      return toolkits ? ProjectCache.getInstance().getLastResetTime(ProjectCache.ProjectType.Toolkit) :
         ProjectCache.getInstance().getLastResetTime(ProjectCache.ProjectType.ProcessApp);
   }

   /**
    * Reset time of the snapshot deployment cache.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public long getLastSnapshotDeploymentCacheUpdate() throws AlraNoException
   {
      return SnapshotDeploymentCache.getInstance().getLastResetTime();
   }

   /**
    * Deployments of the snapshot, served from the snapshot deployment cache.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public List<Deployment> getDeployments(ID<POType.Snapshot> snapshotId) throws AlraNoException
   {
      return SnapshotDeploymentCache.getInstance().getCacheData(snapshotId);
   }

   /**
    * Reset time of the deployment cache entry for one server.
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public long getLastServerDeploymentCacheUpdate(ID<POType.Server> serverId) throws AlraNoException
   {
      return ServerDeploymentCache.getInstance().getLastResetTime(serverId);
   }

   /**
    * Returns the main branch id and each toolkit's branch id from the package descriptors, or a
    * fresh id for each when needNewId is set. Every toolkit reader and the main reader are closed
    * here, so the reader cannot be used after the call.
    */
   private Set<ID<POType.Branch>> generateBranchId(ExportImportPackageReader reader, boolean needNewId) throws AlraNoException
   {
      try
      {
         Set<ID<POType.Branch>> branchIdList = CollectionsFactory.newHashSet();
         ID<POType.Branch> mainBranch = needNewId ? TWUUID.newID(POType.Branch) : POType.Branch.cast(ID.fromExternalString(reader.getDescriptor().getTarget().getBranch().getId()));
         branchIdList.add(mainBranch);
         List<ExportImportPackageReader> toolkitReaders = reader.getAllToolkitReaders();
         for (ExportImportPackageReader toolkitReader : toolkitReaders)
         {
            try
            {
               branchIdList.add(needNewId ? TWUUID.newID(POType.Branch) : POType.Branch.cast(ID.fromExternalString(toolkitReader.getDescriptor().getTarget().getBranch().getId())));
            }
            finally
            {
               toolkitReader.close();
            }
         }
         return branchIdList;
      }
      finally
      {
         reader.close();
      }
   }
  
   /**
    * Creates the installation state machine for the snapshot, the instructions and the package,
    * and runs it toward the requested state.
    */
   @TransactionType(propagation = Propagation.NEVER)
   public void performInstallationAndMigration(ID<POType.Snapshot> snapshotId, List<MigrationInstruction> migrationInstructions, ExportImportPackage archive, InstallationStatus desiredInstallationState) throws AlraNoException {
      InstallmentStateMachine stateMachine = InstallmentStateMachine.createInstallmentStateMachine(snapshotId, migrationInstructions, archive);
      stateMachine.execute(desiredInstallationState);
   }
}
