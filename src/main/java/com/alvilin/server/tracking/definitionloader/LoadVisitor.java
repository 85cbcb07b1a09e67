/*
 * Compares each element of a tracking definition with its stored persistent object, copies over
 * only the attributes that differ, clears any archived flag, and saves an object only when
 * something changed. The visits run in nesting order, each child using state its parent left
 * behind: the system visit sets currentSystemDefinition for groups, points and intervals,
 * visit(Group) sets currentGroup for its fields, each point sets currentTrackingPoint for its
 * field references, and each interval sets currentTimingInterval for its bounds. Children that are
 * saved with their parent raise a flag (fieldsModified, fieldUsesModified, boundsModified) instead
 * of saving themselves. The parent's afterVariables or postVisit then saves the parent once. After
 * a group's fields are handled, afterVariables also brings the group's table and columns up to
 * date through a RepresentationManager.
 */
package com.alvilin.server.tracking.definitionloader;

import com.gartaro.langutil.StringUtilities;
import com.alvilin.api.tracking.definition.End;
import com.alvilin.api.tracking.definition.ExternallyIdentifiedType;
import com.alvilin.api.tracking.definition.Field;
import com.alvilin.api.tracking.definition.FieldRef;
import com.alvilin.api.tracking.definition.Group;
import com.alvilin.api.tracking.definition.Interval;
import com.alvilin.api.tracking.definition.Point;
import com.alvilin.api.tracking.definition.PointRef;
import com.alvilin.api.tracking.definition.SnapshotDef;
import com.alvilin.api.tracking.definition.Start;
import com.alvilin.api.tracking.definition.SystemDef;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Snapshot;
import com.alvilin.client.persistence.tracking.SnapshotFactory;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.TableFactory;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.client.persistence.tracking.TimingIntervalFactory;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingGroupFactory;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.client.persistence.tracking.TrackingPointFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.loader.LoadVisitorBase;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.loader.LockHolder;
import com.alvilin.server.tracking.representationmanager.RepresentationManager;

import java.math.BigDecimal;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Loads a tracking definition, saving its systems, groups, fields, points and intervals as persistent objects.
 *
 */
public class LoadVisitor extends LoadVisitorBase implements TrackingDefinitionVisitor
{
   /**
    * Every use is wrapped in an isDebugEnabled check, so the message strings are only built when
    * debug logging is on.
    */
   private static final Logger log = Logger.getLogger(LoadVisitor.class);

   private BigDecimal userid;
   /**
    * Set by visit(Interval) and read by the bound visit, which appends new bounds to it; a bound
    * visit before any interval visit would find it null.
    */
   private TimingInterval currentTimingInterval;

   /**
    * Reset at the start of each visit(Group) and raised by visit(Field), so afterVariables only
    * saves a group when one of its own fields changed.
    */
   private boolean fieldsModified;
   /**
    * Reset at the end of each point visit and raised by visit(FieldRef); postVisit(Point) reads it
    * to decide whether the point must be saved again.
    */
   private boolean fieldUsesModified;
   /**
    * Raised by the bound visit and read by postVisit(Interval), which saves the interval that
    * holds the bounds.
    */
   private boolean boundsModified;
   /**
    * The stored group handed to visit(Group) before it was cloned; null when the group came from
    * LockHolder. It lets an unchanged group be returned as the original instance instead of the
    * clone.
    */
   private TrackingGroup oldTrackingGroup;

   private ID<POType.Snapshot> snapshotId;

   /** Names the new tables and columns of the groups of this load. */
   private RepresentationManager representationManager;

   public LoadVisitor( BigDecimal userid, ID<POType.Snapshot> snapshotId )
   {
      this.userid = userid;
      this.snapshotId = snapshotId;
   }

   /**
    * Only logs; the definition root has no persistent object of its own.
    */
   public void visit(TrackingDefinition trackingDefinition) throws AlraNoException, LoaderException
   {
      if( log.isDebugEnabled() )
         log.debug("visit()");
   }

   public void postVisit(TrackingDefinition trackingDefinition) throws AlraNoException, LoaderException
   {
   }

   /**
    * Creates the snapshot when none is stored, then overwrites name, description and short name
    * from the definition. A stored null counts as a change even when the definition value is also
    * null. For example, a null short name on both sides still sets it and marks the snapshot as
    * modified.
    */
   public Snapshot visit(SnapshotDef snapshotDef, Snapshot snapshot) throws AlraNoException, LoaderException
   {
      boolean modified = false;

      if (snapshot == null) {
         // create a snapshot whose id matches the one in the definition
         snapshot = SnapshotFactory.getInstance().create();

         // The new snapshot's id is built from the UUID inside the definition's external snapshot
         // id string, retyped as a POType.Perf.Snapshot id. This way the stored snapshot shares
         // the UUID the definition names.
         snapshot.setId( ID.get(POType.Perf.Snapshot, ID.getUUID(POType.Snapshot.cast(ID.fromExternalString(snapshotDef.getSnapshotId())))) );
         modified = true;
      }

      // the definition always overwrites existing snapshot attributes

      String oldName = snapshot.getName();
      if (oldName == null || !oldName.equals(snapshotDef.getName())) {
         snapshot.setName(snapshotDef.getName());
         modified = true;
      }

      String oldDescription = snapshot.getDescription();
      if (oldDescription == null || !oldDescription.equals(snapshotDef.getDescription())) {
         snapshot.setDescription(snapshotDef.getDescription());
         modified = true;
      }

      String oldShortName = snapshot.getShortName();
      if (oldShortName == null || !oldShortName.equals(snapshotDef.getShortName())) {
         snapshot.setShortName(snapshotDef.getShortName());
         modified = true;
      }

      // A snapshot with no differing attribute is returned as given, with no save.
      if (modified) {
         SnapshotFactory.getInstance().save(snapshot);
      }

      return snapshot;
   }

   /**
    * Save the system.
    */
   public SystemDefinition visit(SystemDef system, SystemDefinition systemDefinition) throws AlraNoException, LoaderException
   {
      // The returned object becomes currentSystemDefinition, which every later group, point and
      // interval visit reads for its system id, so a system must be visited before any of them.
      if( log.isDebugEnabled() )
         log.debug("visit(" + system + ", " + systemDefinition + ")");

      // With no stored system, LockHolder looks the system up by name and gets a freshly created
      // one to use when none exists. A given system is locked by id instead, so both paths hold
      // the system's lock before it is changed.
      if( systemDefinition == null )
      {
         // Load existing or insert new
         currentSystemDefinition = LockHolder.getSystemDefinition(system.getName(), SystemDefinitionFactory.getInstance().createSystemDefinition());
      }
      else
      {
         // Lock the existing system definition
         currentSystemDefinition = systemDefinition;
         LockHolder.lockSystemDefinition(currentSystemDefinition.getSystemId());
      }

      // Only the name, the description and the archived flag are updated.
      boolean modified = false;
      String oldName = currentSystemDefinition.getName();
      if (oldName == null || !oldName.equals(system.getName())) {
         currentSystemDefinition.setName(system.getName());
         modified = true;
      }

      String oldDescription = currentSystemDefinition.getDescription();
      if (oldDescription == null || !oldDescription.equals(system.getDescription())) {
         currentSystemDefinition.setDescription(system.getDescription());
         modified = true;
      }

      // Any system named in the definition is un-archived, and clearing the flag alone is enough
      // to cause a save.
      if (currentSystemDefinition.getArchived() != null) {
         currentSystemDefinition.setArchived(null);
         modified = true;
      }

      if (modified) {
         SystemDefinitionFactory.getInstance().save(currentSystemDefinition);
      }

      return currentSystemDefinition;
   }

   /**
    * Nothing is left to do once the system's children are loaded, so the system is passed back
    * unchanged.
    */
   public SystemDefinition postVisit(SystemDef system, SystemDefinition systemDefinition) throws AlraNoException, LoaderException
   {
      return systemDefinition;
   }

   public TrackingGroup visit(final Group group, TrackingGroup trackingGroup) throws AlraNoException, LoaderException
   {
      // The snapshot id comes from the group element's own snapshot id string, not from the
      // snapshot id given to the constructor.
      ID<POType.Snapshot> newSnapshotId = getSnapshotID(group);

      // The LockHolder lookup is keyed by the current system's id and the group's external id and
      // receives the new snapshot id.
      if( trackingGroup == null ) {
         // Load existing or insert new
         currentGroup = LockHolder.getTrackingGroup(currentSystemDefinition.getSystemId(), group.getEuid(),
               TrackingGroupFactory.getInstance().createTrackingGroup(), newSnapshotId);
         oldTrackingGroup = null;
      }
      else {
         // Work on a clone; the original group is returned if nothing changes
         currentGroup = (TrackingGroup)trackingGroup.clonePO();
         oldTrackingGroup = trackingGroup;
      }

      // Only the snapshot, system, external id, name, a non-empty description and the archived flag are updated.
      boolean modified = false;

      // Each attribute is compared on currentGroup, which at this point is either the looked-up
      // group or the clone.
      ID<POType.Snapshot> oldSnapshotId = currentGroup.getSnapshotId();
      if (oldSnapshotId == null || !oldSnapshotId.equals(newSnapshotId)) {
         currentGroup.setSnapshotId( newSnapshotId );
         modified = true;
      }

      ID<POType.Perf.SystemDefinition> oldSystemId = currentGroup.getSystemId();
      if( oldSystemId == null || !oldSystemId.equals( currentSystemDefinition.getSystemId() )) {
         currentGroup.setSystemId( currentSystemDefinition.getSystemId() );
         modified = true;
      }

      String oldExternalUniqueId = currentGroup.getExternalUniqueId();
      if (oldExternalUniqueId == null || !oldExternalUniqueId.equals(group.getEuid())) {
         currentGroup.setExternalUniqueId(group.getEuid());
         modified = true;
      }

      String oldName = currentGroup.getName();
      if (oldName == null || !oldName.equals(group.getName())) {
         currentGroup.setName(group.getName());
         modified = true;
      }

      // Unlike the other attributes, an empty or null description in the definition never clears a
      // stored one. For example, stored "A" with an empty definition description keeps "A", while
      // a stored empty description with definition "B" becomes "B".
      String oldDescription = currentGroup.getDescription();
      if (!StringUtilities.isEmpty(group.getDescription()) &&
            (StringUtilities.isEmpty(oldDescription) || !oldDescription.equals(group.getDescription()))) {
         currentGroup.setDescription(group.getDescription());
         modified = true;
      }

      if (currentGroup.getArchived() != null) {
         currentGroup.setArchived(null);
         modified = true;
      }

      // If the group was modified, save it right away and reload it, so that the tracked fields visited next
      // are attached to the persisted instance. Changed fields are saved with the group in afterVariables.
      if (modified) {

         // The group is saved through the generic persistence delegate with no versioning context.
         // The instance returned to the caller is the one reloaded by primary key, not the one
         // just saved.
         PersistenceServicesDelegate persistenceServices = PersistenceServicesDelegateFactory.getInstance().newInstance();
         persistenceServices.save(VersioningContext.none(), currentGroup);

         // reload the saved group so that child tracked fields are added to it
         currentGroup = (TrackingGroup) persistenceServices.findByPrimaryKey(VersioningContext.none(), currentGroup.getTrackingGroupId());
      }
      else if (oldTrackingGroup != null) {
         // Nothing changed, so the clone is dropped and the caller gets back the very instance it
         // passed in.
         currentGroup = oldTrackingGroup;
      }

      // Cleared here so the flag only reflects the fields visited under this group.
      fieldsModified = false;

      // the caller adds tracked fields to the returned group
      return currentGroup;
   }

   // save the group if any of its fields were modified, then bring its table up to date
   public TrackingGroup afterVariables(Group group, TrackingGroup trackingGroup_dbVersion) throws AlraNoException, LoaderException
   {
      // see the comment in visit(Group, TrackingGroup)
      if( fieldsModified ) {
         // The group passed in is saved, but it is reloaded by currentGroup's id. The argument is
         // therefore expected to be the group last returned from visit(Group).
         PersistenceServicesDelegate persistenceServices = PersistenceServicesDelegateFactory.getInstance().newInstance();
         persistenceServices.save( VersioningContext.none(), trackingGroup_dbVersion );
         // now refresh the reference
         trackingGroup_dbVersion = (TrackingGroup)persistenceServices.findByPrimaryKey(VersioningContext.none(), currentGroup.getTrackingGroupId());
      }
      // The table update runs whether or not any field changed, so a group whose table or columns
      // are missing gets them on every load.
      return updateTable(trackingGroup_dbVersion);
   }

   /**
    * The table of a group (one per system and group euid, shared by the group's snapshots) gets a
    * column for each of the group's fields; the representation manager marks what its physical
    * table needs, which it makes when it processes the pending actions. The group and its fields
    * then name their table and columns.
    */
   private TrackingGroup updateTable(TrackingGroup trackingGroup) throws AlraNoException
   {
      // A null group yields null without reading or writing any table.
      if (trackingGroup == null)
         return null;
      // oldTable is the stored state handed to the representation manager for comparison, while
      // the table read below is the copy that receives the changes.
      Table oldTable = findTable(trackingGroup);
      // the table as it is stored (oldTable) and the one brought up to date, read a second time
      Table table = oldTable == null ? TableFactory.getInstance().create()
         : TableFactory.getInstance().findByPrimaryKey(oldTable.getId(), false);
      // The table mirrors the group's system, external id and name, and is un-archived along with
      // the group.
      table.setSystemId(trackingGroup.getSystemId());
      table.setExternalUniqueId(trackingGroup.getExternalUniqueId());
      table.setTrackingGroupName(trackingGroup.getName());
      table.setArchived(null);
      // Archived fields are skipped, so they get no new column and their existing column's name
      // and type are left as stored.
      for (TrackedField field : trackingGroup.getTrackedFields()) {
         if (field.getArchived() != null)
            continue;
         Column column = table.findColumnForField(field);
         if (column == null) {
            // A field with no matching column gets a new one keyed by its external id. Name and
            // type are then refreshed for new and existing columns alike.
            column = table.addColumn();
            column.setExternalUniqueId(field.getExternalUniqueId());
         }
         column.setTrackedFieldName(field.getName());
         column.setFieldType(field.getFieldType());
      }
      // Created once, on the first group that reaches this point, and reused for every later group
      // of this load.
      if (representationManager == null)
         representationManager = RepresentationManager.newInstance(null);
      // update is called before the oldTable test, so the representation manager still sees a
      // brand new table. Either a reported change or a new table causes a save, and the reload
      // makes the ids read below come from the saved table.
      if (representationManager.update(table, oldTable) || oldTable == null) {
         TableFactory.getInstance().save(table);
         table = TableFactory.getInstance().findByPrimaryKey(table.getId(), false);
      }

      // A group with no table id counts as changed, since equals(null) is false. So does a group
      // whose table was found through the same group in another snapshot.
      boolean modified = !table.getId().equals(trackingGroup.getTableId());
      trackingGroup.setTableId(table.getId());
      // This loop includes archived fields, which are only linked when a column for them already
      // exists.
      for (TrackedField field : trackingGroup.getTrackedFields()) {
         Column column = table.findColumnForField(field);
         if (column != null && !column.getId().equals(field.getColumnId())) {
            field.setColumnId(column.getId());
            modified = true;
         }
      }
      // When the table and every column link already matched, the group is returned without a
      // save; otherwise it is saved and the reloaded copy is returned.
      if (!modified)
         return trackingGroup;
      PersistenceServicesDelegate persistenceServices = PersistenceServicesDelegateFactory.getInstance().newInstance();
      persistenceServices.save(VersioningContext.none(), trackingGroup);
      return (TrackingGroup) persistenceServices.findByPrimaryKey(VersioningContext.none(), trackingGroup.getTrackingGroupId());
   }

   /** The table of the group, or of the same group in another snapshot; null when it has none. */
   private Table findTable(TrackingGroup trackingGroup) throws AlraNoException
   {
      // A group that already names a table uses it directly, and its snapshot siblings are not
      // searched.
      ID<POType.Perf.Table> tableId = trackingGroup.getTableId();
      if (tableId == null) {
         // Among groups with the same system and external id, the last one in the result that has
         // a table id wins.
         for (TrackingGroup sameGroup : TrackingGroupFactory.getInstance().findByExternalIds(trackingGroup.getSystemId(),
               Collections.singleton(trackingGroup.getExternalUniqueId())))
            if (sameGroup.getTableId() != null)
               tableId = sameGroup.getTableId();
      }
      return tableId == null ? null : TableFactory.getInstance().findByPrimaryKey(tableId, false);
   }

   /**
    * Removing a group is a no-op here, so groups missing from the definition keep their stored
    * state.
    */
   public void delete(TrackingGroup trackingGroup) throws AlraNoException, LoaderException
   {
   }

   public TrackingGroup postVisit(Group group, TrackingGroup trackingGroup) throws AlraNoException, LoaderException
   {
      return trackingGroup;
   }

   public TrackedField visit(final Field field, TrackedField trackedField) throws AlraNoException, LoaderException
   {
      // currentField holds the stored values to compare against, while newField receives the
      // changes. They are different objects whenever a stored field exists.
      final TrackedField currentField;
      TrackedField newField;

      if (trackedField != null) {
         currentField = trackedField;
         // The clone only stays in use when currentGroup has no field with the same external id.
         // In that case changes land on an object that is not part of the group.
         newField = (TrackedField)trackedField.clonePO();
         // must resolve the 'new' object to the field in the group, after all the loading from the database,
         // not the one that came with the external parameters; then when we save the field, the group version
         // will get properly updated as well
         for (int nIdx = 0; nIdx < this.currentGroup.getTrackedFields().size(); nIdx++) {
            TrackedField tty = this.currentGroup.getTrackedFields().get(nIdx);
            // Every field already in the group needs a non-null external id, or this comparison
            // throws.
            if (tty.getExternalUniqueId().equals(newField.getExternalUniqueId())) {
               newField = tty;
               break;
            }
         }
      } else {
         // For a new field, currentField is a blank object, so each compared attribute reads as
         // changed, while the real new field is appended to currentGroup.
         currentField = new TrackedField();
         newField = this.currentGroup.addTrackedField();
      }

      boolean modified = false;

      // a newly added field has no snapshot id yet, so it always counts as modified
      ID<POType.Snapshot> newSnapshotId = getSnapshotID(field);
      ID<POType.Snapshot> oldSnapshotId = currentField.getSnapshotId();
      if (oldSnapshotId == null || !oldSnapshotId.equals(newSnapshotId)) {
         newField.setSnapshotId(newSnapshotId);
         modified = true;
      }

      String oldExternalUniqueId = currentField.getExternalUniqueId();
      if (oldExternalUniqueId == null || !oldExternalUniqueId.equals(field.getEuid())) {
         newField.setExternalUniqueId(field.getEuid());
         modified = true;
      }

      String oldName = currentField.getName();
      if (oldName == null || !oldName.equals(field.getName())) {
         newField.setName(field.getName());
         modified = true;
      }

      String oldDescription = currentField.getDescription();
      // A null description in the definition keeps the stored one, but an empty string does
      // overwrite it, unlike the group's emptiness check.
      if (field.getDescription() != null &&
            (oldDescription == null || !oldDescription.equals(field.getDescription())) ) {
         newField.setDescription(field.getDescription());
         modified = true;
      }

      Integer oldVariableType = currentField.getFieldType();
      // One getVariableType overload converts the definition's type into the integer code stored
      // on the field; the other turns the old code back into a type name for the log message.
      if (oldVariableType == null || !oldVariableType.equals(TrackedField.getVariableType(field.getType()))) {
         newField.setFieldType(TrackedField.getVariableType(field.getType()));
         modified = true;

         if (log.isDebugEnabled()) {
            String type = null;
            if (oldVariableType != null)
               type = TrackedField.getVariableType(oldVariableType);
            log.debug("Field type changed for field " + currentField.getName() + " on group " + currentGroup.getName() + ", was " + type + ", now " + field.getType() + ".");
         }
      }

      // The archived flag is read from the stored field but cleared on the field that will be
      // saved.
      if (currentField.getArchived() != null) {
         newField.setArchived(null);
         modified = true;
      }

      // the group is saved in afterVariables when a field was modified
      if( modified )
         this.fieldsModified = true;
      else
         newField = trackedField;

      // An unchanged field is reported as the caller's original instance; a changed one is the
      // group's own instance, which the group save in afterVariables persists.
      return newField;
   }

   /**
    * Removing a field is a no-op here, so fields missing from the definition keep their stored
    * state.
    */
   public void delete(TrackedField trackedField) throws AlraNoException, LoaderException
   {
   }

   public void postDelete(Field field, TrackedField trackedField) throws AlraNoException, LoaderException
   {
   }

   /**
    * Reads currentSystemDefinition and currentGroup, so a system and a group must have been
    * visited before any point.
    */
   public TrackingPoint visit(Point point, TrackingPoint trackingPoint) throws AlraNoException, LoaderException
   {
      ID<POType.Snapshot> newSnapshotId = getSnapshotID(point);

      if (log.isDebugEnabled())
         log.debug("visit(" + point + ", " + trackingPoint + ") point.getEuid() " + point.getEuid());

      // Without a known tracking point, look it up by external id within the current system.
      if (trackingPoint == null) {
         // Load existing or insert new
         currentTrackingPoint = LockHolder.getTrackingPoint(currentSystemDefinition.getSystemId(), point.getEuid(),
               TrackingPointFactory.getInstance().createTrackingPoint(), newSnapshotId);
      }
      else {
         currentTrackingPoint = trackingPoint;
      }

      boolean modified = false;

      ID<POType.Snapshot> oldSnapshotId = currentTrackingPoint.getSnapshotId();
      if (oldSnapshotId == null || !oldSnapshotId.equals(newSnapshotId)) {
         currentTrackingPoint.setSnapshotId( newSnapshotId );
         modified = true;
      }

      ID<POType.Perf.TrackingGroup> oldGroupId = currentTrackingPoint.getTrackingGroupId();
      // The group link is only rewritten when the current group has an id; otherwise any stored
      // group id is kept.
      if (currentGroup.getTrackingGroupId() != null
            && (oldGroupId == null || !oldGroupId.equals(currentGroup.getTrackingGroupId()))) {
         currentTrackingPoint.setTrackingGroupId(currentGroup.getTrackingGroupId());
         modified = true;
      }

      ID<POType.Perf.SystemDefinition> oldSystemId = currentTrackingPoint.getSystemId();
      if( oldSystemId == null || !oldSystemId.equals( currentSystemDefinition.getSystemId() )) {
         currentTrackingPoint.setSystemId( currentSystemDefinition.getSystemId() );
         modified = true;
      }

      String oldExternalUniqueId = currentTrackingPoint.getExternalUniqueId();
      if (oldExternalUniqueId == null || !oldExternalUniqueId.equals(point.getEuid())) {
         currentTrackingPoint.setExternalUniqueId(point.getEuid());
         modified = true;
      }

      String oldName = currentTrackingPoint.getName();
      if (oldName == null || !oldName.equals(point.getName())) {
         currentTrackingPoint.setName(point.getName());
         modified = true;
      }

      String oldDescription = currentTrackingPoint.getDescription();
      // Unlike groups and fields, a null description in the definition does replace a stored one.
      if (oldDescription == null || !oldDescription.equals(point.getDescription())) {
         currentTrackingPoint.setDescription(point.getDescription());
         modified = true;
      }

      String oldType = currentTrackingPoint.getType();
      if (oldType == null || !oldType.equals(point.getType())) {
         currentTrackingPoint.setType(point.getType());
         modified = true;
      }

      String oldLocalProcessGuid = currentTrackingPoint.getLocalProcessGuid();
      if (oldLocalProcessGuid == null || !oldLocalProcessGuid.equals(point.getLocalProcessGuid())) {
         currentTrackingPoint.setLocalProcessGuid(point.getLocalProcessGuid());
         modified = true;
      }

      String oldProcessItemId = currentTrackingPoint.getProcessItemId();
      if (oldProcessItemId == null || !oldProcessItemId.equals(point.getProcessItemId())) {
         currentTrackingPoint.setProcessItemId(point.getProcessItemId());
         modified = true;
      }

      if (currentTrackingPoint.getArchived() != null) {
         currentTrackingPoint.setArchived(null);
         modified = true;
      }

      // The point is saved now so the field references visited next attach to a saved point;
      // postVisit saves it again if they change.
      if (modified) {
         TrackingPointFactory.getInstance().save(currentTrackingPoint);
      }

      // Cleared after the point's own save so the flag tracks only this point's field references.
      fieldUsesModified = false;

      return currentTrackingPoint;
   }

   public void delete(TrackingPoint trackingPoint) throws AlraNoException, LoaderException
   {
   }

   public TrackingPoint postVisit(Point point, TrackingPoint trackingPoint) throws AlraNoException, LoaderException
   {
      // Field uses are appended to currentTrackingPoint and never saved on their own, so this save
      // is what persists their changes.
      if( fieldUsesModified )
         TrackingPointFactory.getInstance().save( trackingPoint );
      return trackingPoint;
   }

   public TrackedFieldUse visit(FieldRef fieldRef, TrackedFieldUse trackedFieldUse, TrackedField trackedField)
         throws AlraNoException, LoaderException
   {
      // A reference whose field could not be resolved aborts the load with this message key and
      // the reference's external id.
      if (trackedField == null) {
         throw new LoaderException("FIELD_REF_TO_NON_EXISTENT_FIELD", new String[]{fieldRef.getEuid()});
      }

      final TrackedFieldUse currentFieldUse;
      if (trackedFieldUse == null) {
         // A new use is appended to the point currently being loaded, which is why this visit must
         // follow that point's visit.
         currentFieldUse = this.currentTrackingPoint.addTrackedFieldUse();
      } else {
         currentFieldUse = trackedFieldUse;
      }

      boolean modified = false;

      ID<POType.Snapshot> newSnapshotId = getSnapshotID(fieldRef);
      ID<POType.Snapshot> oldSnapshotId = currentFieldUse.getSnapshotId();
      if (oldSnapshotId == null || !oldSnapshotId.equals(newSnapshotId)) {
         currentFieldUse.setSnapshotId(newSnapshotId);
         modified = true;
      }

      ID<POType.Perf.TrackedField> oldFieldId = currentFieldUse.getTrackedFieldId();
      // The field id is copied only once the field has one; a field without an id leaves any
      // stored link in place.
      if (trackedField.getTrackedFieldId() != null
            && (oldFieldId == null || !oldFieldId.equals(trackedField.getTrackedFieldId()))) {
         currentFieldUse.setTrackedFieldId(trackedField.getTrackedFieldId());
         modified = true;
      }

      ID<POType.Perf.TrackingGroup> oldTrackingGroupId = currentFieldUse.getTrackingGroupId();
      // The group id is copied from the point, not from currentGroup, so the use follows whatever
      // group the point was linked to.
      if (oldTrackingGroupId == null || !oldTrackingGroupId.equals(currentTrackingPoint.getTrackingGroupId())) {
         currentFieldUse.setTrackingGroupId( currentTrackingPoint.getTrackingGroupId() );
         modified = true;
      }

      if (currentFieldUse.getArchived() != null) {
         currentFieldUse.setArchived(null);
         modified = true;
      }

      if( modified )
         fieldUsesModified = true;

      return currentFieldUse;
   }

   public void delete(TrackedFieldUse trackedFieldUse) throws AlraNoException, LoaderException
   {
   }

   public TimingInterval visit(Interval interval, TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
      if( log.isDebugEnabled() )
         log.debug("visit(" + interval + ", " + timingInterval + ")");

      if( timingInterval == null ) {
         // Create a new one
         currentTimingInterval = TimingIntervalFactory.getInstance().createTimingInterval();
      }
      else
         currentTimingInterval = timingInterval;

      if( log.isDebugEnabled() ) {
         log.debug("visit - currentTimingInterval " + currentTimingInterval);
      }

      boolean modified = false;

      ID<POType.Perf.SystemDefinition> oldSystemId = currentTimingInterval.getSystemId();
      if( oldSystemId == null || !oldSystemId.equals( currentSystemDefinition.getSystemId() )) {
         currentTimingInterval.setSystemId( currentSystemDefinition.getSystemId() );
         modified = true;
      }

      ID<POType.Snapshot> newSnapshotId = getSnapshotID(interval);

      String oldExternalUniqueId = currentTimingInterval.getExternalUniqueId();
      if (oldExternalUniqueId == null || !oldExternalUniqueId.equals(interval.getEuid())) {
         currentTimingInterval.setExternalUniqueId(interval.getEuid());
         modified = true;
      }

      // isAuto has no null check, so a new interval sets it unconditionally, and an existing one
      // only when the flag differs.
      boolean oldIsAuto = currentTimingInterval.getIsAuto();
      if (timingInterval == null || (oldIsAuto != interval.getIsAuto())) {
         currentTimingInterval.setIsAuto(interval.getIsAuto());
         modified = true;
      }

      String oldName = currentTimingInterval.getName();
      if (oldName == null || !oldName.equals(interval.getName())) {
         currentTimingInterval.setName(interval.getName());
         modified = true;
      }

      String oldDescription = currentTimingInterval.getDescription();
      if (oldDescription == null || !oldDescription.equals(interval.getDescription())) {
         currentTimingInterval.setDescription(interval.getDescription());
         modified = true;
      }

         // The start and end choose strings are trimmed and mapped to bound codes by
         // TimingInterval.getBoundType. Both Start and End must be present in the definition.
         Integer oldStartBoundType = currentTimingInterval.getStartBound();
         if (oldStartBoundType == null || !oldStartBoundType.equals(TimingInterval.getBoundType(interval.getStart().getChoose().trim()))) {
            currentTimingInterval.setStartBound(TimingInterval.getBoundType(interval.getStart().getChoose().trim()));
            modified = true;
         }

         Integer oldEndBoundType = currentTimingInterval.getEndBound();
         if (oldEndBoundType == null || !oldEndBoundType.equals(TimingInterval.getBoundType(interval.getEnd().getChoose().trim()))) {
            currentTimingInterval.setEndBound(TimingInterval.getBoundType(interval.getEnd().getChoose().trim()));
            modified = true;
         }

      if (currentTimingInterval.getArchived() != null) {
         currentTimingInterval.setArchived(null);
         modified = true;
      }

      if( log.isDebugEnabled() ) {
         log.debug("visit - currentTimingInterval now " + currentTimingInterval);
      }

      // The interval is saved before its bounds are visited, so the bounds attach to a saved
      // interval; postVisit saves it again when a bound changes.
      if (modified) {
         TimingIntervalFactory.getInstance().save(currentTimingInterval);
      }

      return currentTimingInterval;
   }

   public void delete(TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
   }

   public TimingInterval postVisit(Interval interval, TimingInterval timingInterval)
         throws AlraNoException, LoaderException
   {
      // Bounds are appended to the interval and never saved on their own, so this save persists
      // their changes.
      if( boundsModified )
         TimingIntervalFactory.getInstance().save(timingInterval);
      return timingInterval;
   }

   /**
    * The Start and End elements need no work of their own, because their choose values are already
    * read in visit(Interval).
    */
   public void visit(Start start, TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
   }

   public void postVisit(Start start, TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
   }

   public void visit(End end, TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
   }

   public void postVisit(End end, TimingInterval timingInterval) throws AlraNoException, LoaderException
   {
   }

   /**
    * type is the bound kind chosen by the caller and is stored as is. trackingPoint must already
    * be resolved, since its id is read without a check.
    */
   public TimingIntervalBound visit(final Integer type, final PointRef pointRef, TimingIntervalBound timingIntervalBound, TrackingPoint trackingPoint)
         throws AlraNoException, LoaderException
   {
      if( log.isDebugEnabled() ) {
         log.debug("visit(" + type + ", " + pointRef + ", " + timingIntervalBound + ", " + trackingPoint + ")");
      }

      final TimingIntervalBound currentTimingIntervalBound;
      if (timingIntervalBound == null) {
         // A new bound is appended to the interval from the most recent visit(Interval).
         currentTimingIntervalBound = this.currentTimingInterval.addTimingIntervalBound();
      } else {
         currentTimingIntervalBound = timingIntervalBound;
      }

      boolean modified = false;

      ID<POType.Snapshot> newSnapshotId = getSnapshotID(pointRef);
      ID<POType.Snapshot> oldSnapshotId = currentTimingIntervalBound.getSnapshotId();
      if (oldSnapshotId == null || !oldSnapshotId.equals(newSnapshotId)) {
         currentTimingIntervalBound.setSnapshotId(newSnapshotId);
         modified = true;
      }

      ID<POType.Perf.TrackingPoint> oldTrackingPointId = currentTimingIntervalBound.getTrackingPointId();
      // The bound is re-pointed at the given point whenever the stored point id differs.
      if (oldTrackingPointId == null || !oldTrackingPointId.equals(trackingPoint.getTrackingPointId())) {
         currentTimingIntervalBound.setTrackingPointId(trackingPoint.getTrackingPointId());
         modified = true;
      }

      Integer oldType = currentTimingIntervalBound.getBound();
      if (oldType == null || !oldType.equals(type)) {
         currentTimingIntervalBound.setBound(type);
         modified = true;
      }

      if (currentTimingIntervalBound.getArchived() != null) {
         currentTimingIntervalBound.setArchived(null);
         modified = true;
      }

      if( modified )
         boundsModified = true;

      // the bound is saved with its interval in postVisit
      return currentTimingIntervalBound;
   }

   /**
    * Removing a bound is a no-op here, so bounds missing from the definition keep their stored
    * state.
    */
   public void delete(Integer type, TimingIntervalBound bound) throws AlraNoException, LoaderException
   {
   }

   /**
    * Every visited element carries its own snapshot id string. This parses it into a typed
    * snapshot id, so each saved object records the snapshot of its own element.
    */
   private ID<POType.Snapshot> getSnapshotID(ExternallyIdentifiedType obj) {
      return POType.Snapshot.cast( ID.fromExternalString( obj.getSnapshotId() ) );
   }

}
