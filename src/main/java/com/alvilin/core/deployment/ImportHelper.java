/*
 * Imports snapshots described by export/import package readers into the server's versioned
 * repository. importDeploymentPackage reads a deployment package descriptor and imports each
 * toolkit reader and then the root reader through importDeployedSnapshot, handing each one the
 * next branch id from an optional set. It then marks the root snapshot as default when it is the
 * only snapshot in its project. importSnapshot imports a single reader and, depending on what
 * already exists, creates a new project, a new branch or only a new snapshot. Each path runs a
 * runnable under VersionedAccess, which sets the thread's versioning context; inside it
 * addDependencies saves project dependencies before importSnapshotContents passes the reader to
 * ExportImportManager.
 */
package com.alvilin.core.deployment;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectDependencyFactory;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.security.LibraryAuthorizationImpl;
import com.alvilin.client.security.LibraryAuthorizationPolicy;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.core.util.MessageCache;
import com.alvilin.expimp.ExportImportManager;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.Branch;
import com.alvilin.schema.alrano.x700.xpackage.PackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.Project;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.core.cache.RepositoryDataCache;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.server.ejb.persistence.versioning.MutableSnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ImportHelper
{
    /**
     * Assigned in the static initializer at the end of the class; both import paths and
     * logImportStatus write to it.
     */
    private static final Logger log;

    /**
     * Imports the snapshots of the given deployment package, first its toolkit packages and then the root package.
     * Fails if the root snapshot is already installed on this server; toolkit snapshots that are already present are skipped.
     *
     * @return the versioning context of the imported root snapshot, or null if it was not imported
     */
    public static VersioningContext importDeploymentPackage(ExportImportPackage archive, boolean assignNewIds, Set<ID<POType.Branch>> generatedBranchIdSet)
            throws AlraNoException
    {
        // Stays null when importDeployedSnapshot returns without importing the root, for example
        // because the root snapshot already exists but was not installed, so a null return means
        // nothing new was created for the root.
        VersioningContext importedContext = null;
        // Set only when the package ids are kept (assignNewIds false); the default-snapshot step
        // after the readers are closed runs only when it is non-null.
        ID<POType.Snapshot> snapshotId = null;
        ExportImportPackageReader reader = archive.createReader();
        try
        {
            PackageDescriptor descriptor;

            // The instrumentation period covers only the descriptor read; ending it in finally
            // closes the period even when getDescriptor throws.
            int period = ProcessServerInstrumentations.prepareDeploymentPackage.begin();
            try
            {
                descriptor = reader.getDescriptor();
            }
            finally
            {
                ProcessServerInstrumentations.prepareDeploymentPackage.end(period);
            }
            // With preserved ids the root snapshot is checked before any toolkit reader is
            // touched, so an already installed root aborts the whole deployment before anything is
            // imported.
            if (!assignNewIds)
            {
                snapshotId = POType.Snapshot.cast(ID.fromExternalString(descriptor.getTarget().getSnapshot().getId()));
                // A snapshot that exists but is not installed passes this check;
                // importDeployedSnapshot later decides whether to flag it as installed.
                Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
                if (snapshot != null && snapshot.getIsInstalled())
                    throw new AlraNoException("The snapshot you are trying to import is already present on this server.");
            }

            //import dependencies in dependency order
            RepositoryDataCache.suspendResets();
            // The try/finally guarantees resumeResets is called after suspendResets, whether the
            // imports succeed or throw.
            try
            {
                // Without a generated id set the iterator stays null and every import gets a null
                // branch id. With a set, ids are consumed in iteration order, one per toolkit
                // reader and then one for the root, so the set needs at least toolkit count plus
                // one elements or next() throws NoSuchElementException.
                Iterator<ID<POType.Branch>> iter = null;
                if(generatedBranchIdSet != null)
                {
                    iter = generatedBranchIdSet.iterator();
                }
                List <ExportImportPackageReader> toolkitReaders = reader.getAllToolkitReaders();
                for(ExportImportPackageReader toolkitReader : toolkitReaders)
                {
                    try
                    {
                        // Example: with two toolkit readers, they receive the first and second ids
                        // from the set and the root receives the third.
                        ID<POType.Branch> branchId = iter != null ? iter.next() : null;
                        // Toolkits are imported with assignNewIds false and isToolkit true, so a
                        // toolkit snapshot already present on the server is skipped (the call
                        // returns null) instead of failing the deployment.
                        importDeployedSnapshot(toolkitReader, false, true, branchId);
                    }
                    finally
                    {
                        // Each toolkit reader is closed in its own finally, so a failing toolkit
                        // import still releases its reader before the exception leaves the loop.
                        toolkitReader.close();
                    }
                }
                //import root package
                //if importing a process app archive, use the generated branch id if one is present
                ID<POType.Branch> branchId = iter != null ? iter.next() : null;
                // The root uses the caller's assignNewIds and takes the toolkit flag from the
                // descriptor's project, so a toolkit deployed as the root is also skipped if its
                // snapshot already exists.
                importedContext = importDeployedSnapshot(reader, assignNewIds, descriptor.getTarget().getProject().getIsToolkit(), branchId);
            }
            finally
            {
                // Resets are resumed only after the root import has finished, so the cache is not
                // reset in between the toolkit imports and the root import.
                RepositoryDataCache.resumeResets();
            }
        }
        finally
        {
            // The outer reader is closed last, after every toolkit reader and the root import are
            // done, even on failure.
            reader.close();
        }

        // Skipped when new ids were assigned, because the generated root snapshot id is not
        // tracked in this method.
        if (snapshotId != null)
        {
            // The root snapshot exists here: either it was just imported under this id, or it was
            // already present and uninstalled, since an installed one was rejected earlier.
            Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
            ID<POType.Project> projectId = snapshot.getProjectId();
            //if this is the first snapshot in a process app, make sure it's default
            SortedFilter projectSortedFilter =  new SortedFilter();
            projectSortedFilter.addExtraFilter(new FindByProjectIdFilter(projectId));
            // VersioningContext.none() is used because the query spans all snapshots of the
            // project rather than one snapshot's contents.
            List<Snapshot> snapshotsInProject = getPersistenceDelegate().findByFilter(VersioningContext.none(), POType.Snapshot, projectSortedFilter);
            // Exactly one snapshot means the project was just created by this import; with two or
            // more, the existing default is left as it is.
            if (snapshotsInProject.size() == 1)
            {
                snapshot.setIsDefault(true);
                SnapshotFactory.getInstance().save(snapshot);
            }
        }

        return importedContext;
    }


    /**
     * Returns null when a matching snapshot already exists and is skipped or flagged installed.
     * Otherwise it builds branch-creation details, for a new project or for a new branch in the
     * existing one, and runs the import, participant group creation, exposure and
     * tracking-definition steps inside createNewBranch. It then returns a context for the snapshot
     * id.
     */
    private static VersioningContext importDeployedSnapshot(final ExportImportPackageReader reader,
                                                 final boolean assignNewIds,
                                                 final boolean isToolkit,
                                                 /*can be null if no new branch should be assigned*/final ID<POType.Branch> branchId)
            throws AlraNoException
    {
        // The descriptor is read again on each use instead of being cached in a local variable.
        final com.alvilin.schema.alrano.x700.xpackage.Snapshot xmlSnapshot = reader.getDescriptor().getTarget().getSnapshot();
        final Project xmlProject = reader.getDescriptor().getTarget().getProject();
        final String snapshotName = xmlSnapshot.getName();
        // An unset description becomes null rather than an empty string.
        final String snapshotDescription = xmlSnapshot.isSetDescription() ? xmlSnapshot.getDescription() : null;
        final ID<POType.Snapshot> snapshotId;

        // With preserved ids an existing snapshot is handled without creating a branch: toolkits
        // are skipped, uninstalled snapshots may be flagged installed, and an installed
        // non-toolkit snapshot is an error.
        if (! assignNewIds)
        {
            snapshotId = POType.Snapshot.cast(ID.fromExternalString(xmlSnapshot.getId()));
            Snapshot foundSnapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
            if (foundSnapshot != null)
            {
                if (isToolkit)
                {
                    // Ignore case of toolkit snapshot already installed.
                    return null;
                }
                else if (! foundSnapshot.getIsInstalled())
                {
                    // The installation record for the snapshot decides whether an interrupted
                    // earlier install counts as complete.
                    Installation installationStatus = InstallationFactory.getInstance().findBySnapshotId(snapshotId);

                    // Only set the isInstalled flag of the snapshot if there is no installation entry or
                    // the resume is successful.
                    if (installationStatus == null ||
                        InstallationStatus.InstalledSuccessfully.getStatusCode() == installationStatus.getStatus().intValue())
                    {
                        foundSnapshot.setIsInstalled(true);
                        foundSnapshot.setIsActive(true);
                        SnapshotFactory.getInstance().save(foundSnapshot);
                    }

                    // Both outcomes return null, so the caller treats this snapshot as not newly
                    // imported.
                    return null;
                }
                else
                {
                    throw new AlraNoException("A snapshot with id " + ID.toExternalString(snapshotId) + " is already present on this server");
                }
            }
        }
        else
        {
            // A fresh id is generated and no existence check is made for it, so the package's own
            // snapshot id is never compared against stored snapshots on this path.
            snapshotId = TWUUID.newID(POType.Snapshot);
        }

        final ID<POType.Project> projectId = POType.Project.cast(ID.fromExternalString(xmlProject.getId()));
        final String  projectName = xmlProject.getName();
        String  projectShortName = xmlProject.getShortName();
        final String  projectDescription = xmlProject.isSetDescription() ? xmlProject.getDescription() : null;
        // The package's original branch id is later stored as the snapshot's repository branch id;
        // it is separate from branchId, which names the branch being created and may be null.
        final ID<POType.Branch> originalBranchId = POType.Branch.cast(ID.fromExternalString(reader.getDescriptor().getTarget().getBranch().getId()));
        // isHidden and isSystem default to false when the package does not set them.
        boolean isHidden = false;
        if( xmlProject.isSetIsHidden() )
        {
            isHidden = xmlProject.getIsHidden();
        }
        boolean isSystem = false;
        if( xmlProject.isSetIsSystem() )
        {
            isSystem = xmlProject.getIsSystem();
        }

        final com.alvilin.client.persistence.Project project = ProjectFactory.getInstance().findQuietlyByPrimaryKey(projectId, false);

        BranchCreationDetails details;
        // A missing project is created together with its first branch and snapshot, with an empty
        // description and the current user from the security context as the principal.
        if (project == null)
        {
            /*-----------------------------------------------------------------
             * Creating a new Project (ProcessApp or Toolkit)
             *-----------------------------------------------------------------*/
            details =
                    BranchCreationDetails.forNewProjectWithInitialSnapshotId(projectId, projectName,projectShortName,"",
                                                                             isToolkit,isHidden,isSystem, branchId, snapshotName,
                                                                             null, snapshotId,new UserPrincipal(
                            Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT).getCurrentUserId(),
                            Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT).getCurrentUsername()))    ;
        }
        else
        {
            // For an existing project, values from the package overwrite stored values only where
            // they differ, and the project is saved only if at least one value changed.
            boolean projectModified = false;
            if( ! projectName.equals( project.getName() ) )
            {
                project.setName( projectName );
                projectModified = true;
            }
            // A new short name is applied only if no project already uses it; otherwise the stored
            // short name is kept without an error.
            if( ! projectShortName.equals( project.getShortName() ) )
            {
                //Check whether shortname is unique or not
                com.alvilin.client.persistence.Project projectTemp= ProjectFactory.getInstance().findByShortName(projectShortName);
                if(null==projectTemp)
                {
                    project.setShortName(projectShortName);
                    projectModified = true;
                }

            }
            if( isToolkit != project.getIsToolkit() )
            {
                project.setIsToolkit(isToolkit);
                projectModified = true;
            }
            if( isHidden != project.getIsHidden() )
            {
                project.setIsHidden(isHidden);
                projectModified = true;
            }
            if( isSystem != project.getIsSystem() )
            {
                project.setIsSystem(isSystem);
                projectModified = true;
            }
            // Branching is switched on because this path adds a new branch to a project that
            // already exists.
            if (! project.getIsBranchingEnabled() )
            {
                project.setIsBranchingEnabled(true);
                projectModified = true;
            }
            // The project is saved before the branch is created, so the branch is created under
            // the updated project.
            if (projectModified)
                ProjectFactory.getInstance().internalSave(project);

            /*-----------------------------------------------------------------
             * Creating a new Branch within the existing Project.
             *-----------------------------------------------------------------*/
            details = BranchCreationDetails.forBaselessBranchWithInitialSnapshotId(project.getId(), snapshotName,
                                                                                   snapshotId, branchId);
        }
        // Everything inside the runnable runs within the new branch's versioning context. A
        // AlraNoException thrown from any step leaves createNewBranch, so later steps do not
        // run.
        VersionedAccess.get().createNewBranch(details,new AlraNoRunnable() {
            // Runs in the versioning context of the newly created branch; the thread context and
            // mutable snapshot context read below are the ones set up by createNewBranch.
            public void run() throws AlraNoException
            {
                VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
                MutableSnapshotContext snapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
                // Name, description, repository branch id and original creation date from the
                // package are set on the snapshot context before any contents are imported.
                snapshotContext.setSnapshotName(snapshotName);
                snapshotContext.setSnapshotDescription(snapshotDescription);
                snapshotContext.setSnapshotRepositoryBranchID(originalBranchId);
                snapshotContext.setOriginalSnapshotCreationDate(UtilityAllCore.toTimestamp(xmlSnapshot.getOriginalCreationDate()));

                //Add the dependencies from this new snapshot to other already deployed snapshots.
                addDependencies(context, reader.getDescriptor().getDependencies());

                // Runs after the dependencies have been saved in the same context, so they are
                // already recorded when the package contents are imported.
                importSnapshotContents(context, reader);

                int period = ProcessServerInstrumentations.participantGroupCreation.begin();
                try
                {
                    // Participant groups are created for the new snapshot. On failure the cached
                    // message is logged and rethrown with the cause's message appended, which also
                    // stops the exposure and tracking steps.
                    ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(VersioningContext.forSnapshot(snapshotContext.getSnapshotId()));
                }
                catch(AlraNoException e)
                {
                    String msg = MessageCache.getInstance().getMessage("server.ejb.runtime.deploy.createParticipantGroupsFailed");
                    log.error(msg,e);
                    throw new AlraNoException(msg + " Details: " + e.getMessage(),e);
                }
                finally
                {
                    ProcessServerInstrumentations.participantGroupCreation.end(period);
                }

                period = ProcessServerInstrumentations.exposingSnapshot.begin();
                try
                {
                    // The snapshot is exposed only after its participant groups exist; failures
                    // are wrapped in the same way as the previous step.
                    RuntimeServicesDelegateFactory.getInstance().newInstance().expose(VersioningContext.forSnapshot(snapshotContext.getSnapshotId()));
                }
                catch(AlraNoException e)
                {
                    String msg = MessageCache.getInstance().getMessage("server.ejb.runtime.deploy.exposeSnapshotFailed");
                    log.error(msg,e);
                    throw new AlraNoException(msg + " Details: " + e.getMessage(),e);
                }
                finally
                {
                    ProcessServerInstrumentations.exposingSnapshot.end(period);
                }

                period = ProcessServerInstrumentations.sendTrackingDefnition.begin();
                try
                {
                    // Tracking definitions are sent last, with a new tracking UUID from
                    // TrackingUUID for this deployment.
                    ClientServicesDelegateFactory.getInstance().newInstance().sendTrackingDefinitions(
                            VersioningContext.forSnapshot( snapshotContext.getSnapshotId() ), TrackingUUID.getNextTrackingUUID() );
                }
                catch(AlraNoException e)
                {
                    String msg = MessageCache.getInstance().getMessage("server.ejb.runtime.deploy.sendTrackingDefinitionsFailed");
                    log.error(msg,e);
                    throw new AlraNoException(msg + " Details: " + e.getMessage(),e);
                }
                finally
                {
                    ProcessServerInstrumentations.sendTrackingDefnition.end(period);
                }
            }
        });

        // The context is built from the local snapshot id rather than read back from the
        // repository.
        return VersioningContext.forSnapshot(snapshotId);
    }

    /**
     * Import a snapshot from a package reader.
     * @param reader the reader to pull the package from.
     * @param isRoot whether or not this snapshot is the root snapshot of the package
     * reader passed in.
     * @returns the VersioningContext for the snapshot thats imported.
     * @throws AlraNoException
     */
    public static VersioningContext importSnapshot(final ExportImportPackageReader reader, final boolean isRoot) throws AlraNoException
    {
        //Extract contents
        final ID<POType.Snapshot> snapshotId;
        final String snapshotName;
        final String snapshotDescription;
        final String branchName;
        final String branchDescription;

        final ID<POType.Project> projectId;
        final String projectName;
        String projectShortName;
        final String projectDescription;

        final ID<POType.Branch> branchId;

        final Project xmlProject = reader.getDescriptor().getTarget().getProject();
        final Branch xmlBranch = reader.getDescriptor().getTarget().getBranch();
        final com.alvilin.schema.alrano.x700.xpackage.Snapshot xmlSnapshot = reader.getDescriptor().getTarget().getSnapshot();

        // The package's snapshot id is always kept here; this path has no option to assign new
        // ids.
        snapshotId = POType.Snapshot.cast(ID.fromExternalString(xmlSnapshot.getId()));
        snapshotName = xmlSnapshot.getName();
        snapshotDescription = xmlSnapshot.isSetDescription() ? xmlSnapshot.getDescription() : null;

        {
            // Any existing snapshot with this id, installed or not, ends the import: nothing is
            // changed and its context is returned, so importing the same package again has no
            // effect.
            Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);

            if( snapshot != null )
            {
                log.info("A snapshot with id " + ID.toExternalString(snapshotId) + " is already present on this server");
                return VersioningContext.forSnapshot(snapshotId);
            }
        }

        // Import Project - obtain info from XML
        projectId = POType.Project.cast(ID.fromExternalString(xmlProject.getId()));
        projectName = xmlProject.getName();
        projectShortName = xmlProject.getShortName();
        projectDescription = xmlProject.isSetDescription() ? xmlProject.getDescription() : null;
        // Each flag is true only if the package sets it and its value is true; a missing flag
        // counts as false.
        boolean isToolkit = xmlProject.isSetIsToolkit() && xmlProject.getIsToolkit();
        boolean isHidden = xmlProject.isSetIsHidden() && xmlProject.getIsHidden();
        boolean isSystem = xmlProject.isSetIsSystem() && xmlProject.getIsSystem();

        // Update project based on currently existing project and this update        
        com.alvilin.client.persistence.Project project = ProjectFactory.getInstance().findQuietlyByPrimaryKey( projectId, false );

        boolean projectModified = false;
        // Changes to an existing project apply only for the root snapshot; dependency imports with
        // isRoot false leave the project unchanged. The description is updated only when the
        // package carries one.
        if( project != null )
        {
        	if( isRoot && !projectName.equals( project.getName() ) )
            {
                projectModified = true;
                project.setName( projectName );
            }
            // As in the deployment path, the short name changes only if no other project uses the
            // new one.
            if (isRoot && ! projectShortName.equals( project.getShortName()))
            {
            	com.alvilin.client.persistence.Project projectTemp= ProjectFactory.getInstance().findByShortName(projectShortName);
                if(null==projectTemp)
                {
                project.setShortName(projectShortName);;
                projectModified = true;
                }
            }
            if( isRoot && projectDescription != null && !projectDescription.equals( project.getDescription() ) )
            {
                projectModified = true;
                project.setDescription(projectDescription);
            }
            if( isRoot && isToolkit != project.getIsToolkit() )
            {
                projectModified = true;
                project.setIsToolkit(isToolkit);
            }
            if( isRoot && isHidden != project.getIsHidden() )
            {
                projectModified = true;
                project.setIsHidden(isHidden);
            }
            if( isRoot && isSystem != project.getIsSystem() )
            {
                projectModified = true;
                project.setIsSystem(isSystem);
            }
        }
        else
        {
        	// For a new project, a short name that is already taken receives a numeric suffix.
        	// Example: if "Acro" and "Acro2" are both taken, the loop tries "Acro3" next and uses
        	// it if it is free.
        	com.alvilin.client.persistence.Project projectTemp= ProjectFactory.getInstance().findByShortName(projectShortName);
            if(null!=projectTemp)
            {
                log.info("A different process app with acronym " + projectShortName + " is already present on this server");
                //append an incremental number till we find a free slot for short name
                int adder = 2;
                String newShortName = projectShortName + String.valueOf(adder);//eg Acro2
                while(ProjectFactory.getInstance().findByShortName(newShortName) != null)
                {
                    newShortName = projectShortName + String.valueOf(++adder);
                }
                projectShortName = newShortName;
            }
        }

        // Import Branch - obtain info from XML
        branchId = POType.Branch.cast(ID.fromExternalString(xmlBranch.getId()));
        // Branch name and description are taken from the package; an existing branch is updated
        // only for the root snapshot.
        branchName = xmlBranch.getName();
         						 
        // Update branch based on currently existing branch and this update
        com.alvilin.client.persistence.Branch branch = BranchFactory.getInstance().findQuietlyByPrimaryKey(branchId, false);
        
        // Set only when the root import changes the stored branch's name or description; the
        // branch is saved later, only in the existing-branch case.
        boolean branchModified = false;
        branchDescription = xmlBranch.isSetDescription() ? xmlBranch.getDescription() : null;
        if( branch != null ) {
        	if( isRoot && !branchName.equals( branch.getName()))
        	{
        		branchModified = true;
        		branch.setName(branchName);
        	}        	
        	if( isRoot && branchDescription != null && !branchDescription.equals( branch.getDescription() ) )
        	{
        		branchModified = true;
        		branch.setDescription(branchDescription);
        	}
        }

        // projectShortName may be reassigned above, so the anonymous runnables capture this final
        // copy instead.
        final String sn = projectShortName;
        // Shared by the new-project and new-branch cases. It logs the start, sets the snapshot
        // metadata, saves the dependencies, imports the contents and logs the finish, in that
        // order.
        final AlraNoRunnable importAction = new AlraNoRunnable() {
			public void run() throws AlraNoException {

				logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_STARTING);

				VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
				MutableSnapshotContext mutableSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
				mutableSnapshotContext.setSnapshotName( snapshotName);
				mutableSnapshotContext.setSnapshotDescription(snapshotDescription);
				// Unlike the deployment path, the repository branch id recorded here is the same
				// package branch id under which the branch is created.
				mutableSnapshotContext.setSnapshotRepositoryBranchID(branchId);
				mutableSnapshotContext.setOriginalSnapshotCreationDate(UtilityAllCore.toTimestamp(xmlSnapshot.getOriginalCreationDate()));				

				//Add the dependencies from this new snapshot to other already deployed snapshots.
                addDependencies(context, reader.getDescriptor().getDependencies());

				importSnapshotContents(context, reader);

				logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_FINISHED);
			}
		};

        // Three cases follow: no project yet, a project without this branch, or an existing branch
        // that receives a new snapshot.
        if( project == null )
        {
        	/*-----------------------------------------------------------------
        	 * Creating a new Project (ProcessApp or Toolkit)
        	 *-----------------------------------------------------------------*/
        	SecurityContext context = Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT);
        	// The current user from the security context becomes the principal for the new
        	// project.
        	UserPrincipal principal = new UserPrincipal( context.getCurrentUserId(), context.getCurrentUsername());
            BranchCreationDetails branchDetails = BranchCreationDetails.forNewProjectWithInitialSnapshotId(
                    projectId, projectName,projectShortName,projectDescription, isToolkit, isHidden, isSystem, branchId, branchName, branchDescription, snapshotId,
                    principal);
            // A failure is logged with FAILED status and then rethrown unchanged to the caller.
            try
            {
            	// The cast requires the runnable to also be a AlraNoCallable; createNewBranch
            	// is called with that type.
            	VersionedAccess.get().createNewBranch(branchDetails, (AlraNoCallable) importAction);
            }
            catch(AlraNoException e)
            {
                logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_FAILED);
                throw e;
            }
            // The project was just created, so it is fetched with findByPrimaryKey, and branching
            // is switched off on it. A later import of another branch into this project switches
            // it back on.
            project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
            project.setIsBranchingEnabled(false);
            ProjectFactory.getInstance().internalSave(project);
        }
        else if ( branch == null )
        {
        	/*-----------------------------------------------------------------
        	 * Creating a new Branch within existing Project.
        	 *-----------------------------------------------------------------*/
        	getAuthorizationPolicy().assertEditProject(projectId);
        	// Adding a second branch to an existing project requires branching, so it is switched
        	// on here. The save below also writes any root updates made earlier.
        	if (! project.getIsBranchingEnabled())
        	{
        		project.setIsBranchingEnabled(true);
        		projectModified = true;
        	}
        	if (projectModified)
                ProjectFactory.getInstance().internalSave(project);

            // Built from the stored project's id, the package branch id, the branch name and the
            // package snapshot id.
            BranchCreationDetails branchDetails = BranchCreationDetails.forBaselessBranchWithInitialSnapshotId(
                    project.getId(), branchId, branchName, snapshotId);
            try
            {
                VersionedAccess.get().createNewBranch(branchDetails, (AlraNoCallable) importAction);
            }
            catch(AlraNoException e)
            {
                logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_FAILED);
                throw e;
            }
        }
        else
        {
        	/*-----------------------------------------------------------------
        	 * Creating a new Snapshot within existing Project + Branch
        	 *-----------------------------------------------------------------*/
        	getAuthorizationPolicy().assertEditBranch(branchId);
        	if (projectModified)
        		ProjectFactory.getInstance().internalSave(project);
        	if (branchModified)
        		BranchFactory.getInstance().internalSave(branch);
            try
            {
                // A new snapshot on an existing branch starts from the branch's current objects;
                // the runnable removes them first so the snapshot holds only the package contents.
                VersionedAccess.get().createNewSnapshot(branchId, snapshotId, new AlraNoRunnable(){
                    public void run() throws AlraNoException
                    {
                        logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_STARTING);
                        VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
                        MutableSnapshotContext mutableSnapshotContext = VersionedAccess.get().getThreadMutableSnapshotContext();
                        mutableSnapshotContext.setSnapshotName(snapshotName);
                        mutableSnapshotContext.setSnapshotDescription(snapshotDescription);
                        mutableSnapshotContext.setSnapshotRepositoryBranchID(branchId);
                        mutableSnapshotContext.setOriginalSnapshotCreationDate(UtilityAllCore.toTimestamp(xmlSnapshot.getOriginalCreationDate()));

                        // Remove all POs carried over into the new snapshot before importing the package contents
                        for (POType.WithUUID type : mutableSnapshotContext.getPOTypes())
                        {

                            // For each object type, the version summaries are mapped to their ids
                            // and those ids are deleted from the new snapshot.
                            Collection<POVersionSummary> summaryCollection = mutableSnapshotContext.getPOVersionSummaries(type);
                            // transformCollection applies the function to each summary and
                            // collects the ids it returns.
                            Collection toDelete = CollectionsFactory.transformCollection(summaryCollection,
                                                                      new UnaryFunction< POVersionSummary, ID, AlraNoRuntimeException>()
                                                                      {
                                                                          @Override
                                                                          public ID execute(POVersionSummary o) throws AlraNoRuntimeException
                                                                          {
                                                                              return o.getId();
                                                                          }
                                                                      });
                            // The deletions happen before the dependencies and contents are added,
                            // so objects that were carried over cannot be mixed with imported
                            // ones.
                            mutableSnapshotContext.delete(toDelete);
                        }

                        //Add the dependencies from this new snapshot to other already deployed snapshots.
                        addDependencies(context, reader.getDescriptor().getDependencies());

                        importSnapshotContents(context, reader);

                        logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_FINISHED);
                    }
                });
            }
            catch(AlraNoException e)
            {
                logImportStatus(snapshotName, projectName, sn, IMPORT_SNAPSHOT_FAILED);
                throw e;
            }
        }

        // Set that this snapshot is the default snapshot of the system process app (when applicable)
        if( isRoot && isSystem )
        {
        	// The system project's default snapshot is set only when a root import comes from a
        	// project flagged as system.
        	SystemToolkit.setDefaultSnapshotForSystemProject(project.getId(), snapshotId);
        }

        // Mark the project as immutable if it was originally persisted as a toolkit.
        if( isToolkit )
        {
        	// The project is fetched again by id so that the immutable flag is saved on top of the
        	// stored state left by the branch or snapshot creation.
        	project = ProjectFactory.getInstance().findByPrimaryKey( projectId );
        	project.setIsImmutable(true);
        	ProjectFactory.getInstance().internalSave(project);
        }
        // These steps run after the versioned runnable has finished. Unlike
        // importDeployedSnapshot, failures here are not logged or wrapped, and no tracking
        // definitions are sent.
        VersioningContext context = VersioningContext.forSnapshot(snapshotId);
        ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(context );
        RuntimeServicesDelegateFactory.getInstance().newInstance().expose(context);
        
        return context;
    }

    /**
     * Performs the actual direct import of the snapshot given the reader. Passes directly through to
     * {@link ExportImportManager}.
     */
    private static ImportResult importSnapshotContents(VersioningContext context, ExportImportPackageReader reader) throws AlraNoException
    {
        // The instrumentation period ends in the outer finally, after any exception has been
        // converted.
        int period = ProcessServerInstrumentations.importSnapshotContents.begin();
        try
        {
            try
            {
                // A new manager is obtained for each call, with a fresh random UUID string as its
                // second argument.
                ExportImportManager manager = ExportImportManager.getManagerForImport(context, UUID.randomUUID().toString());

                ImportResult result = manager.importModel(context, reader);
                // The result is logged only when info logging is enabled, which avoids building
                // the string otherwise.
                if( log.isInfoEnabled() ) log.info("END: importModel, result = " + result);
                return result;
            }
            catch(Exception e)
            {
                // Any exception, checked or runtime, is rethrown as a AlraNoException, while
                // the finally block still records the instrumentation period.
                throw AlraNoException.asAlraNoException(e);
            }
        }
        finally
        {
            ProcessServerInstrumentations.importSnapshotContents.end(period);
        }
    }
  
    

	/**
	 * Builds one ProjectDependency per package dependency, keeping its id, its target snapshot and
	 * its system flag. Package ranks are used only if every dependency has one; otherwise all of
	 * them are sorted and ranked again. The list is saved in the given context.
	 */
	private static void addDependencies(VersioningContext context, ArrayOfPackageDependency dependencies) throws AlraNoException {
		List<ProjectDependency> depList = CollectionsFactory.newArrayList();
		boolean isRanked = true;
		for(PackageDependency xmlDependency : dependencies.getDependencyList())
		{
			ProjectDependency dependency = ProjectDependencyFactory.getInstance().createProjectDependency();
		    VersioningContext snapshotVersionContext = VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(xmlDependency.getSnapshot().getId())));
		    // Once one dependency lacks a rank, isRanked stays false for the rest. Example: ranks
		    // "5", "3", then a missing one give the first two ranks 5 and 3, which the re-ranking
		    // below replaces with 0, 1 and 2.
		    isRanked = isRanked && xmlDependency.getRank() != null;

		    if(isRanked) {
		    	// The rank string is parsed with the BigDecimal(String) constructor, which throws
		    	// NumberFormatException for text that is not a number.
		    	BigDecimal rank = new BigDecimal(xmlDependency.getRank());
		    	dependency.setRank(rank);
		    }

		    Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotVersionContext.getSnapshotId());
			dependency.setTargetSnapshot(snapshot);
			// The dependency keeps the id given in the package rather than receiving a new one.
			dependency.setId(POType.ProjectDependency.cast(ID.fromExternalString(xmlDependency.getId())));
			// An unset system flag on the dependency's project counts as false.
			if(xmlDependency.getProject().isSetIsSystem())
				dependency.setIsSystem(xmlDependency.getProject().getIsSystem());
			else
				dependency.setIsSystem(false);
			depList.add(dependency);
		}

		// Example: a system dependency named "beta" followed by non-system "gamma" and "Alpha"
		// sorts to beta, Alpha, gamma, which receive ranks 0, 1 and 2.
		if(!isRanked) {
			// System dependencies first, the rest by name
			Collections.sort(depList,new Comparator<ProjectDependency>(){
				@Override
				public int compare(ProjectDependency o1, ProjectDependency o2) {
					// A system dependency comes before a non-system one; otherwise names are
					// compared without regard to case.
					if( o1.getIsSystem() != o2.getIsSystem() )
						return o1.getIsSystem() ? -1 : 1;
					else
						return o1.getName().compareToIgnoreCase(o2.getName());
				}});
			for(int i = 0; i < depList.size(); i++)
			{
				depList.get(i).setRank(BigDecimal.valueOf(i));
			}
		}

		// A package with no dependencies saves nothing.
		if(!depList.isEmpty())
		{
			ProjectDependencyFactory.getInstance().save(context,depList);
		}

	}

	/******************************************************************************
	 * 	Logging
	 ******************************************************************************/

	private final static int IMPORT_SNAPSHOT_FAILED 	= -1;
	/**
	 * Status codes passed to logImportStatus; -1 stands for failure.
	 */
	private final static int IMPORT_SNAPSHOT_STARTING 	=  0;
	private final static int IMPORT_SNAPSHOT_FINISHED 	=  1;

	/**
	 * Builds a single info line. Example: ("S1", "App", "APP", 1) logs "Importing snapshot S1 from
	 * process app App (APP) : FINISHED SUCCESSFULLY"; any other code leaves the text after the
	 * colon empty.
	 */
	private static void logImportStatus( String snapshotName, String projectName, String projectAcronym, int status )
	{
		String message = "Importing snapshot "+snapshotName+" from process app "+projectName+" ("+projectAcronym+") : ";
		if( status == IMPORT_SNAPSHOT_FAILED )
		{
			message += "FAILED";
		}
		else if( status == IMPORT_SNAPSHOT_STARTING )
		{
			message += "STARTING";
		}
		else if( status == IMPORT_SNAPSHOT_FINISHED )
		{
			message += "FINISHED SUCCESSFULLY";
		}
		log.info(message);
	}

    /**
     * A new policy object is created on each call; it is used for the edit checks before an
     * existing project or branch is changed.
     */
    private static LibraryAuthorizationPolicy getAuthorizationPolicy()
    {
        return new LibraryAuthorizationImpl();
    }

    /**
     * A new delegate is created on each call; it is used for the snapshot-per-project query.
     */
    private static PersistenceServicesDelegate getPersistenceDelegate()
    {
        return PersistenceServicesDelegateFactory.getInstance().newInstance();
    }

    /**
     * Initializes the logger when the class is loaded, before any static method can use it.
     */
    static
    {
        log = Logger.getLogger(ImportHelper.class);
    }
}
