/*
 * Declares the remote business methods of a runtime-services EJB, obtained through
 * RuntimeServicesHome.create(), covering versioning-context lookup, snapshot installation and
 * instance migration, installation status, time and holiday schedules, exposed items and
 * favorites, and expression evaluation. Context-scoped calls take a VersioningContext, which the
 * getter methods at the top of the interface return, while snapshot-scoped calls take an
 * ID<POType.Snapshot> instead. Arguments and results cross the remote boundary by value, so a
 * change a caller makes to a returned object stays local until it is passed back through another
 * call.
 */
package com.alvilin.server.ejb.runtime;

import com.gartaro.langutil.templates.UnaryPredicate;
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

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

/**
 * Remote EJB view of the runtime services; every call may fail with RemoteException, so callers
 * must handle transport failure separately from AlraNoException.
 */
public interface RuntimeServices extends EJBObject {

    /**
     * Each of these four no-argument getters returns a VersioningContext that can then be passed
     * to the context-scoped methods below.
     */
    VersioningContext getTestingVersioningContext() throws RemoteException, AlraNoException;

    VersioningContext getLegacyPortalVersioningContext() throws RemoteException, AlraNoException;

    VersioningContext getLegacyAdhocVersioningContext() throws RemoteException, AlraNoException;

    VersioningContext getLegacyDefaultVersioningContext() throws RemoteException, AlraNoException;

    /**
     * Looks the context up by a String name instead of through one of the fixed getters above.
     */
    VersioningContext getVersioningContextByName(String name) throws RemoteException, AlraNoException;

    void expose(VersioningContext vc) throws RemoteException, AlraNoException;

    /**
     * Takes the same List<MigrationInstruction> type as migrateInstances and migrateGlobalData, so
     * one instruction list can be built once and handed to each of them.
     */
    void installSnapshot(VersioningContext vc, List<MigrationInstruction> migrationInstructions) throws RemoteException,
        AlraNoException;

    /**
     * The activeOnly flag narrows the result, while the SortedFilter is passed through to the
     * remote side along with it.
     */
    List<InstalledSnapshot> getInstalledSnapshots(SortedFilter filter, boolean activeOnly) throws RemoteException,
        AlraNoException;

    /**
     * Takes the same SortedFilter as getInstalledSnapshots plus one snapshot ID, and it still
     * returns a List rather than a single InstalledSnapshot.
     */
    List<InstalledSnapshot> getSpecificInstalledSnapshot(SortedFilter filter, ID<POType.Snapshot> snapshotId, boolean b)
        throws RemoteException, AlraNoException;

    /**
     * Returns the instances as plain Strings rather than IDs, so callers must not treat them as
     * typed identifiers.
     */
    List<String> getInstanceRunningInSnapshot(ID<POType.Snapshot> oldSnapshotId) throws RemoteException,
        AlraNoException;

    /**
     * Takes two snapshot IDs and no instruction list, unlike migrateInstances, which takes one
     * snapshot ID plus explicit MigrationInstruction entries.
     */
    void migrate(ID<POType.Snapshot> oldSnapshotId, ID<POType.Snapshot> newSnapshotId) throws RemoteException,
        AlraNoException;

    void deleteInstance(ID<POType.Snapshot> snapshotID) throws RemoteException, AlraNoException;

    void migrateInstances(ID<POType.Snapshot> snapshotId, List<MigrationInstruction> migrationInstructions)
        throws RemoteException, AlraNoException;

    /**
     * Forms a pair with changeInstallationStatus, which takes the same context plus the new
     * InstallationStatus value.
     */
    InstallationStatus getInstallationStatus(VersioningContext vc) throws RemoteException, AlraNoException;

    void changeInstallationStatus(VersioningContext vc, InstallationStatus updateStatus) throws RemoteException,
        AlraNoException;

    /**
     * Returns a Set, so each snapshot ID appears at most once, however many instances it is
     * migrating.
     */
    Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(VersioningContext vc) throws RemoteException,
        AlraNoException;

    /**
     * Returns one EJBWorkflowManagerResult, whereas executeInstallationService returns a List of
     * them for the same context argument.
     */
    EJBWorkflowManagerResult executeSingleInstallationService(VersioningContext vc) throws RemoteException,
        AlraNoException;

    List<EJBWorkflowManagerResult> executeInstallationService(VersioningContext vc) throws RemoteException,
        AlraNoException;

    /**
     * Time-period membership is keyed by both the period ID and the schedule ID, and
     * removeTimePeriod needs the same pair.
     */
    void addTimePeriodToTimeSchedule(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws RemoteException, AlraNoException;

    List<ID<POType.TimePeriod>> listTimePeriod(ID<POType.TimeSchedule> timeScheduleId) throws RemoteException,
        AlraNoException;

    void removeTimePeriod(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws RemoteException, AlraNoException;

    /**
     * These three no-argument getters return the defaults. The time zone comes back as a String,
     * not as a time-zone object.
     */
    TimeSchedule getDefaultTimeSchedule() throws RemoteException, AlraNoException;

    HolidaySchedule getDefaultHolidaySchedule() throws RemoteException, AlraNoException;

    String getDefaultTimeZone() throws RemoteException, AlraNoException;

    /**
     * One overload takes a snapshot ID with an explicit boolean. The other, below, takes a context
     * and a raw Reference and has no status flag.
     */
    void setActiveStatus(ID<POType.Snapshot> itemId, boolean snapshotStatus) throws RemoteException,
        AlraNoException;

    void setActiveStatus(VersioningContext vc, Reference itemReference) throws RemoteException, AlraNoException;

    List<ExposedItem> getExposedItems(ID<POType.Snapshot> snapshotId, boolean activeOnly) throws RemoteException,
        AlraNoException;

    /**
     * The three booleans pick which groups of settings are copied from the source snapshot to the
     * target. getSyncSnapshotPreview takes the same two IDs.
     */
    void syncSnapshotSettings(ID<POType.Snapshot> sourceSnapshotId, ID<POType.Snapshot> targetSnapshotId,
                              boolean exposedItems, boolean startServices, boolean timers) throws RemoteException,
        AlraNoException;

    SyncSnapshotPreview getSyncSnapshotPreview(ID<POType.Snapshot> sourceSnapshotId,
                                               ID<POType.Snapshot> targetSnapshotId) throws RemoteException,
        AlraNoException;

    /**
     * The four getActiveFavoriteOfServiceExposeType and getFavoriteOfServiceExposeType overloads
     * differ only by the Active prefix and an optional user ID.
     */
    List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType exposeType) throws RemoteException,
        AlraNoException;

    List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType exposeType, ID<POType.User> userId)
        throws RemoteException, AlraNoException;

    List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposeType) throws RemoteException,
        AlraNoException;

    List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposeType, ID<POType.User> userId)
        throws RemoteException, AlraNoException;

    /**
     * The predicate is sent to the remote side as a call argument, so under RMI it must be
     * serializable. The other overloads add the Active prefix and an optional user ID.
     */
    List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws RemoteException,
        AlraNoException;

    List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws RemoteException,
        AlraNoException;

    List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId)
        throws RemoteException, AlraNoException;

    List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId)
        throws RemoteException, AlraNoException;

    /**
     * Uses Reference<?>, which accepts a reference of any type, and checks it against one user
     * within one versioning context.
     */
    boolean itemIsExposedToUser(Reference<?> itemReference, ID<POType.User> userId, VersioningContext vc)
        throws RemoteException, AlraNoException;

    /**
     * A javax.ejb.Handle is a serializable reference to an EJB object, so a client can pass one
     * bean to this call.
     */
    String evaluateExpression(Handle ejbHandle, String rawExpression) throws RemoteException, AlraNoException;

    /**
     * This method and isWebServiceFavoriteEnabled both answer per snapshot, so the same UCA or web
     * service can give different results in different snapshots.
     */
    boolean isUCAFavoriteEnabled(ID<POType.UCA> ucaId, ID<POType.Snapshot> snapshotId) throws RemoteException,
        AlraNoException;

    boolean isWebServiceFavoriteEnabled(ID<POType.WebService> webServiceId, ID<POType.Snapshot> snapshotId)
        throws RemoteException, AlraNoException;

    void migrateGlobalData(VersioningContext currentVC, List<MigrationInstruction> instructions)
        throws RemoteException, AlraNoException;

    /**
     * Works by snapshot ID alone, with no versioning context.
     */
    void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws RemoteException, AlraNoException;

    <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames(List<X> ambiguousWebServices)
        throws RemoteException, AlraNoException;
}
