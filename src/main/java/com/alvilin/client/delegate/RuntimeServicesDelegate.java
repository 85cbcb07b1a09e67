package com.alvilin.client.delegate;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Handle;

/**
 * Delegate contract for the runtime services bean; the annotation names the JNDI constant and the
 * remote interface the delegate stands in for, so method signatures here need to stay in step with
 * that remote interface.
 */
@DelegateBean(jndiConstant = "EJB_RUNTIME_SERVICES",
        remoteInterfaceName = "com.alvilin.server.ejb.runtime.RuntimeServices")
public interface RuntimeServicesDelegate extends AbstractDelegate {

    /**
     * Returns a consistent VersioningContext for a "trunk" testing or production server,
     * For any current and future use that is not a branch of testing or production,
     * use the respective default versioning context.
     * @return ctx the instantiated versioning context
     * @throws AlraNoException
     */
    public VersioningContext getTestingVersioningContext() throws AlraNoException;

    /**
     * Returns the legacy portal versioning context; like the other getters it yields a context
     * object rather than taking one.
     */
    public VersioningContext getLegacyPortalVersioningContext() throws AlraNoException;

    public VersioningContext getLegacyAdhocVersioningContext() throws AlraNoException;

    public VersioningContext getLegacyDefaultVersioningContext() throws AlraNoException;

    /**
     * Returns the VersioningContext with the given name.
     * @param contextName the name of the versioning context
     * @return ctx the instantiated versioning context
     * @throws AlraNoException
     */
    public VersioningContext getVersioningContextByName(String contextName) throws AlraNoException;

    /**
     * Exposes the items of the given versioning context; declared void, so callers learn of
     * failure only through AlraNoException.
     */
    public void expose(VersioningContext versioningContext) throws AlraNoException;

    /**
     * Installs a snapshot into the target context, applying the given migration instructions as
     * part of the install.
     */
    public void installSnapshot(VersioningContext targetContext, List<MigrationInstruction> migrationInstructions)
            throws AlraNoException;

    /**
     * Lists installed snapshots selected and ordered by the sorted filter; the flag asks for
     * per-type counts to be filled in as well.
     */
    public List<InstalledSnapshot> getInstalledSnapshots(SortedFilter sortedFilter, boolean includeTypeCounts)
            throws AlraNoException;

    /**
     * Same as getInstalledSnapshots but narrowed to one snapshot id, and still returned as a list.
     */
    public List<InstalledSnapshot> getSpecificInstalledSnapshot(SortedFilter sortedFilter, ID<POType.Snapshot> snapshotId, boolean includeTypeCounts)
            throws AlraNoException;

    /**
     * Returns a list of strings for instances running in the given source snapshot, so a caller
     * can check before migrating or deleting.
     */
    public List<String> getInstanceRunningInSnapshot(ID<POType.Snapshot> sourceSnapshotId) throws AlraNoException;

    /**
     * Migrates from the source snapshot to the target snapshot; argument order is source first,
     * target second.
     */
    public void migrate(ID<POType.Snapshot> sourceId, ID<POType.Snapshot> targetId) throws AlraNoException;

    public void deleteInstance(ID<POType.Snapshot> snapshotId) throws AlraNoException;

    /**
     * Migrates instances into the target snapshot under the given instructions; unlike migrate,
     * the target comes first here.
     */
    public void migrateInstances(ID<POType.Snapshot> targetSnapshotId, List<MigrationInstruction> migrationInstructions) throws AlraNoException;

    public InstallationStatus getInstallationStatus(VersioningContext versioningContext) throws AlraNoException;

    public void changeInstallationStatus(VersioningContext versioningContext, InstallationStatus status) throws AlraNoException;

    /**
     * Returns the ids of snapshots whose instances are migrating into the given target context; a
     * set, so each id appears once.
     */
    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(VersioningContext targetVersioningContext) throws AlraNoException;

    /**
     * Runs an installation service for the context and returns one result, while
     * executeInstallationService returns a list of results.
     */
    public EJBWorkflowManagerResult executeSingleInstallationService(VersioningContext versioningContext) throws AlraNoException;

    public List<EJBWorkflowManagerResult> executeInstallationService(VersioningContext versioningContext) throws AlraNoException;

    /**
     * Time period and time schedule ids are passed in that order to add, remove and pair them;
     * swapping them still compiles only because both are ID types with different POType
     * parameters.
     */
    public void addTimePeriodToTimeSchedule(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException;

    public List<ID<POType.TimePeriod>> listTimePeriod(ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException;

    public void removeTimePeriod(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId) throws AlraNoException;

    public TimeSchedule getDefaultTimeSchedule() throws AlraNoException;

    public HolidaySchedule getDefaultHolidaySchedule() throws AlraNoException;

    /**
     * Returns the current time zone used in the jvm.
     */
    public String getDefaultTimeZone() throws AlraNoException;

    /**
     * Sets the status of the exposed service in the specified versioning context
     * to active or inactive.
     */
    public void setActiveStatus(ID<POType.Snapshot> snapshotId, boolean active)
            throws AlraNoException;

    /**
     * Sets the status of the exposed service in the specified versioning context
     * to active or inactive.
     */
    public void setActiveStatus(VersioningContext versioningContext,
                                 Reference serviceRef)
            throws AlraNoException;

    /**
     * The flag chooses whether common items are included alongside the snapshot's own exposed
     * items.
     */
    public List<ExposedItem> getExposedItems(ID<POType.Snapshot> snapshotId, boolean viewCommon) throws AlraNoException;

    /**
     * Synchronizes the security and other common settings from the source to the target snapshot.
     * @param sourceSnapshotId
     * @param targetSnapshotId
     * @param security
     * @param scoreboards
     * @param recourceScheduling
     * @throws AlraNoException
     */
    public void syncSnapshotSettings(ID<POType.Snapshot> sourceSnapshotId,
                                     ID<POType.Snapshot> targetSnapshotId,
                                     boolean security,
                                     boolean scoreboards,
                                     boolean recourceScheduling)
            throws AlraNoException;

    /**
     * Previews what syncSnapshotSettings would change between the same source and target
     * snapshots.
     */
    public SyncSnapshotPreview getSyncSnapshotPreview(ID<POType.Snapshot> sourceSnapshotId,
                                                      ID<POType.Snapshot> targetSnapshotId)
            throws AlraNoException ;

    /**
     * Overloads without a user id act for the caller; the Active variants return only active
     * favorites of the given exposure type.
     */
    public List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType type) throws AlraNoException;

    public List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType type, ID<POType.User> user) throws AlraNoException;

    public List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType type) throws AlraNoException;

    public List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType type, ID<POType.User> user) throws AlraNoException;

    /**
     * @param predicate Predicate to filter favorites.
     */
    public List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> predicate) throws AlraNoException;

    /**
     * Like getFavoritesWithFilter, but limited to active favorites before the predicate applies.
     */
    public List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> predicate) throws AlraNoException;

    /**
     * The requestForUser overloads evaluate favorites on behalf of the named user instead of the
     * caller.
     */
    public List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> predicate, ID<POType.User> requestForUser)
            throws AlraNoException;

    public List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> predicate, ID<POType.User> requestForUser)
            throws AlraNoException;

    /**
     * Checks whether the referenced item is exposed to the given user within the given versioning
     * context.
     */
    public boolean itemIsExposedToUser(Reference<?> reference, ID<POType.User> requestForUser,
                                       VersioningContext context) throws AlraNoException;

    /**
     * Evaluates the expression with the handle
     * @param handle
     * @param expression
     * @return string result of expression evaluation
     * @throws AlraNoException
     */
    public String evaluateExpression(Handle handle, String expression) throws AlraNoException;

    /**
     * Whether the favorite is enabled for the given snapshot
     * @param ucaId the UCA ID
     * @param context the snapshot context on which favorite enablement has to be checked.
     */
    public boolean isUCAFavoriteEnabled(ID<POType.UCA> ucaId, ID<POType.Snapshot> context)
            throws AlraNoException;
    
    /**
     * Whether the favorite is enabled for the given snapshot
     * @param webServiceId the webServiceId ID
     * @param context the snapshot context on which favorite enablement has to be checked.
     */
    public boolean isWebServiceFavoriteEnabled(ID<POType.WebService> webServiceId, ID<POType.Snapshot> context)
            throws AlraNoException;

    /**
     * Migrates global data out of fromContext using the given migration instructions.
     */
    public void migrateGlobalData(VersioningContext fromContext, List<MigrationInstruction> migrationInstructions) throws AlraNoException;

    /**
     * Activate all scheduled UCAs in the specified versioning context.
     * @param versioningContext The context in which to activate UCAs.
     */
    public void activateScheduledUCAs(ID<POType.Snapshot> versioningContext) throws AlraNoException;

    /**
     * Accepts a list of AbstractLibraryPO objects, and it will return a map
     * that associates the reference of the COE with a name that is not ambiguous
     * for that object.
     * @param abstractLibraryPOList
     * @throws AlraNoException
     */
    public <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames(List<X> abstractLibraryPOList) throws AlraNoException;

}
