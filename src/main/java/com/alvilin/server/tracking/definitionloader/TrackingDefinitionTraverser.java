/*
 * Reconciles an incoming tracking definition with persisted tracking data. It walks the definition
 * tree and hands each element, with its matching persisted object or null, to a
 * TrackingDefinitionVisitor. At each level, existing objects are loaded into a map keyed by
 * external unique id, usually paired with a snapshot ID. Each definition element is matched and
 * removed from that map, and whatever is left is passed to the visitor's delete callbacks. Groups,
 * with their fields and points, are walked before timing intervals, so points found along the way
 * fill two instance caches that interval bounds later resolve against. Nothing clears those caches
 * between calls.
 */
package com.alvilin.server.tracking.definitionloader;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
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
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Snapshot;
import com.alvilin.client.persistence.tracking.SnapshotFactory;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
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
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.tracking.loader.LoaderException;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Create an instance and call the public traverse; each private overload descends one level, from
 * system definitions down to field references and interval bounds.
 */
public class TrackingDefinitionTraverser
{
    private static final Logger log = Logger.getLogger(TrackingDefinitionTraverser.class);

    /**
     * Set by the public traverse before any callback and read by every private overload.
     */
    private TrackingDefinitionVisitor visitor;

    /**
     * The system definition handed to the system-level traverse; getTrackingPointByEuid queries
     * points within its system, and while it is null that lookup can only hit the cache.
     */
    private SystemDefinition currentSystemDefinition;
    /**
     * Tracking points keyed by (snapshot ID, point ID), filled when a point is visited and on
     * lookups; interval bounds resolve their points through it. Entries carry over to later
     * traversals with the same instance.
     */
    private Map<Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackingPoint>>,TrackingPoint> trackingPointsById =
        CollectionsFactory.newHashMap();
    /**
     * Companion cache keyed by (snapshot ID, external unique id); for non-null points,
     * getTrackingPointById and getTrackingPointByEuid each keep both caches in step.
     */
    private Map<Pair<ID<POType.Snapshot>,String>,TrackingPoint> trackingPointsByEuid =
        CollectionsFactory.newHashMap();

    /**
     * Brackets the whole walk with visit and postVisit on the root definition; the visitor is
     * stored first because every nested overload reads it from the field.
     */
    public void traverse(TrackingDefinition definition, TrackingDefinitionVisitor visitor)
        throws LoaderException, AlraNoException
    {
        this.visitor = visitor;
        visitor.visit(definition);
        this.traverse(definition);
        visitor.postVisit(definition);
    }

    /**
     * Handles the top level: all snapshot definitions first, then each system definition, matched
     * by name against every persisted system definition.
     */
    private void traverse(TrackingDefinition definition) throws LoaderException, AlraNoException
    {
        Collection<SystemDefinition> allSystemDefinitions = SystemDefinitionFactory.getInstance().findAll();
        Map<String,SystemDefinition> definitionsByName = CollectionsFactory.newHashMap();

        for (SystemDefinition systemDefinition : allSystemDefinitions)
        {
            if (log.isDebugEnabled())
                log.debug("traverse - adding definition \"" + systemDefinition.getName() + "\"");

            // Names are the matching key, so if two persisted definitions share a name, the one
            // found later in findAll wins.
            definitionsByName.put(systemDefinition.getName(), systemDefinition);
        }

        SnapshotDef[] snapshotDefs = definition.getSnapshotDef();
        for (SnapshotDef snapshotDef : snapshotDefs)
        {
            // The external snapshot string is parsed, cast to a snapshot ID and re-wrapped under
            // POType.Perf.Snapshot from its UUID so it can serve as the Snapshot primary key.
            Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(
                ID.get(POType.Perf.Snapshot,
                    ID.getUUID(POType.Snapshot.cast(ID.fromExternalString(snapshotDef.getSnapshotId())))));

            if (log.isDebugEnabled())
                log.debug("traverse - retrieving snapshot \"" + snapshotDef.getSnapshotId());

            if (log.isDebugEnabled())
                log.debug("traverse - visitor is " + this.visitor);

            snapshot = visitor.visit(snapshotDef, snapshot);
        }

        SystemDef[] systemDefs = definition.getSystemDef();
        for (SystemDef systemDef : systemDefs)
        {
            // Null when no persisted definition has this name; the visitor then receives null.
            SystemDefinition systemDefinition = definitionsByName.get(systemDef.getName());

            if (log.isDebugEnabled())
                log.debug("traverse - retrieving definition \"" + systemDef.getName() + "\" " + systemDefinition);

            if (log.isDebugEnabled())
                log.debug("traverse - visitor is " + this.visitor);

            // The visitor's result replaces the looked-up definition, so a newly created one is
            // the definition whose groups and intervals are reconciled below.
            systemDefinition = visitor.visit(systemDef, systemDefinition);

            // The snapshot ID here comes from the root definition; the groups, points and
            // references below key on their own snapshot IDs through getSnapshotID.
            this.traverse(POType.Snapshot.cast(ID.fromExternalString(definition.getSnapshotId())), systemDef, systemDefinition);

            // After removal, a later SystemDef with the same name gets null instead of the same
            // persisted definition.
            definitionsByName.remove(systemDef.getName());

            // postVisit runs only after all groups and intervals of this system are done.
            visitor.postVisit(systemDef, systemDefinition);
        }
    }

    /**
     * Reconciles one system's groups and then its timing intervals. Groups go first because
     * visiting their points fills the tracking point caches that interval bounds look up.
     */
    private void traverse(ID<POType.Snapshot> snapshotId, SystemDef systemDef, SystemDefinition systemDefinition)
        throws LoaderException, AlraNoException
    {
        // Recorded for getTrackingPointByEuid, which searches within this system when a point
        // reference misses the cache.
        this.currentSystemDefinition = systemDefinition;
        // first groups

        Map<Pair<ID<POType.Snapshot>,String>,TrackingGroup> groupsByEuid = CollectionsFactory.newHashMap();

        // A null system definition means there is nothing persisted to match, so every group is
        // visited with null and none is deleted.
        if (systemDefinition != null)
        {
            Collection<TrackingGroup> allTrackingGroups = TrackingGroupFactory.getInstance().findAll(systemDefinition.getSystemId());
            for (TrackingGroup trackingGroup : allTrackingGroups)
            {
                // Keying on (snapshot ID, euid) makes the same euid under different snapshots map
                // to different groups.
                Pair<ID<POType.Snapshot>,String> key = Pair.create(trackingGroup.getSnapshotId(), trackingGroup.getExternalUniqueId());
                groupsByEuid.put(key, trackingGroup);
            }
        }

        Group[] groups = systemDef.getGroup();
        for (Group group : groups)
        {
            // getSnapshotID throws if the group has no snapshot ID, which aborts the whole walk.
            Pair<ID<POType.Snapshot>,String> key = Pair.create(getSnapshotID(group), group.getEuid());

            TrackingGroup trackingGroup = groupsByEuid.get(key);

            // Example: with persisted groups A and B and definition groups B and C, B is visited
            // with its persisted group, C with null, and A stays in the map and is deleted below.
            trackingGroup = visitor.visit(group, trackingGroup);

            // The nested traverse returns the group as replaced by afterVariables, and that is the
            // one postVisit receives.
            trackingGroup = traverse(group, trackingGroup);

            // Removing the key means a duplicate key later in the definition is visited with null.
            groupsByEuid.remove(key);

            trackingGroup = visitor.postVisit(group, trackingGroup);
        }

        // Only groups that no definition entry matched remain here.
        for (TrackingGroup trackingGroup : groupsByEuid.values())
        {
            visitor.delete(trackingGroup);
        }

        // Timing Intervals

        Map<String,TimingInterval> intervalsByEuid = CollectionsFactory.newHashMap();

        // Intervals are keyed by euid alone, without a snapshot ID, unlike groups and points.
        if (systemDefinition != null)
        {
            Collection<TimingInterval> allIntervals = TimingIntervalFactory.getInstance().findAll(systemDefinition.getSystemId());
            for (TimingInterval timingInterval : allIntervals)
            {
                intervalsByEuid.put(timingInterval.getExternalUniqueId(), timingInterval);
            }
        }

        Interval[] intervals = systemDef.getInterval();
        for (Interval interval : intervals)
        {
            TimingInterval timingInterval = intervalsByEuid.get(interval.getEuid());

            // The visitor's result is the interval whose start and end bounds are reconciled next.
            timingInterval = visitor.visit(interval, timingInterval);

            this.traverse(interval, timingInterval);

            intervalsByEuid.remove(interval.getEuid());

            visitor.postVisit(interval, timingInterval);
        }

        // Intervals of this system that the definition no longer lists.
        for (TimingInterval timingInterval : intervalsByEuid.values())
        {
            visitor.delete(timingInterval);
        }
    }

    /**
     * Reconciles a group's fields and then its points, returning the group as replaced by
     * afterVariables. Fields come first because the point traversal reads the group's tracked
     * fields to match field references.
     */
    private TrackingGroup traverse(Group group, TrackingGroup trackingGroup) throws LoaderException, AlraNoException
    {
        // then variables

        Map<String,TrackedField> fieldsByEuid = CollectionsFactory.newHashMap();

        // With a null group there are no persisted fields, so each field is visited with null.
        if (trackingGroup != null)
        {
            for (TrackedField trackedVariable : trackingGroup.getTrackedFields())
                fieldsByEuid.put(trackedVariable.getExternalUniqueId(), trackedVariable);
        }

        Map<String,TrackedField> fieldsToPostVisit = CollectionsFactory.newHashMap();

        Field[] fields = group.getField();
        for (Field variable : fields)
        {
            TrackedField trackedField = fieldsByEuid.get(variable.getEuid());

            // The visitor's result is kept by euid for the postDelete pass; with duplicate euids,
            // the later field's result overwrites the earlier one.
            fieldsToPostVisit.put(variable.getEuid(), visitor.visit(variable, trackedField));

            fieldsByEuid.remove(variable.getEuid());
        }

        // Fields the definition no longer lists are deleted before any postDelete call.
        for (TrackedField trackedVariable : fieldsByEuid.values())
            visitor.delete(trackedVariable);

        // Second pass in definition order: postDelete receives each field together with the object
        // its visit returned.
        for (Field variable : fields)
        {
            TrackedField trackedField = fieldsToPostVisit.get(variable.getEuid());

            visitor.postDelete(variable, trackedField);
        }

        // The returned group may differ from the one passed in; it is used to look up existing
        // points and is what the caller gets back.
        trackingGroup = visitor.afterVariables(group, trackingGroup);

        // then tracking points

        Map<Pair<ID<POType.Snapshot>,String>,TrackingPoint> pointsByEuid = CollectionsFactory.newHashMap();

        // Persisted points come from the factory by group ID rather than from the group object.
        if (trackingGroup != null)
        {
            Collection<TrackingPoint> allTrackingPoints = TrackingPointFactory.getInstance().findAll(trackingGroup.getTrackingGroupId());
            for (TrackingPoint trackingPoint : allTrackingPoints)
            {
                Pair<ID<POType.Snapshot>,String> key = Pair.create(trackingPoint.getSnapshotId(), trackingPoint.getExternalUniqueId());

                pointsByEuid.put(key, trackingPoint);
            }
        }

        Point[] points = group.getPoint();
        for (Point point : points)
        {
            Pair<ID<POType.Snapshot>,String> key = Pair.create(getSnapshotID(point), point.getEuid());
            TrackingPoint trackingPoint = pointsByEuid.get(key);

            // A non-null result is cached under its own (snapshot, id) and under the definition's
            // (snapshot, euid), so interval bounds processed later resolve it without another
            // query.
            trackingPoint = visitor.visit(point, trackingPoint);
            if (trackingPoint != null)
            {
                Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackingPoint>> idKey =
                    Pair.create(trackingPoint.getSnapshotId(), trackingPoint.getId());

                trackingPointsById.put(idKey, trackingPoint);
                trackingPointsByEuid.put(key, trackingPoint);
            }

            // Field references are reconciled against this group's fields and the point's existing
            // field uses; a null point has no uses.
            this.traverse(point, trackingGroup, trackingPoint);

            pointsByEuid.remove(key);

            visitor.postVisit(point, trackingPoint);
        }

        // Points left over are not listed in the group definition.
        for (TrackingPoint trackingPoint : pointsByEuid.values())
        {
            visitor.delete(trackingPoint);
        }

        return trackingGroup;
    }

    /**
     * Matches a point's field references to its existing field uses. A use links to a reference
     * through its field: the use's (snapshot, field ID) finds the field, whose (snapshot, euid) is
     * the reference's key.
     */
    private void traverse(Point point, TrackingGroup trackingGroup, TrackingPoint trackingPoint)
        throws LoaderException, AlraNoException
    {
        Map<Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackedField>>,TrackedField> trackedFieldsById =
            CollectionsFactory.newHashMap();
        Map<Pair<ID<POType.Snapshot>,String>,TrackedField> trackedFieldsByEuid =
            CollectionsFactory.newHashMap();

        if (trackingGroup != null)
        {
            // Both indexes cover the same fields: the ID index resolves existing uses, and the
            // euid index finds the field a reference names.
            Collection<TrackedField> allFields = trackingGroup.getTrackedFields();

            for (TrackedField trackedField : allFields)
            {
                Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackedField>> idKey =
                    Pair.create(trackedField.getSnapshotId(),
                        trackedField.getId());
                Pair<ID<POType.Snapshot>,String> key =
                    Pair.create(trackedField.getSnapshotId(),
                        trackedField.getExternalUniqueId());

                trackedFieldsById.put(idKey, trackedField);
                trackedFieldsByEuid.put(key, trackedField);
            }
        }

        Map<Pair<ID<POType.Snapshot>,String>,TrackedFieldUse> trackedFieldUsesByEuid =
            CollectionsFactory.newHashMap();

        if (trackingPoint != null)
        {
            Collection<TrackedFieldUse> allFieldUses = trackingPoint.getTrackedFieldUses();
            for (TrackedFieldUse trackedFieldUse : allFieldUses)
            {
                Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackedField>> idKey =
                    Pair.create(trackedFieldUse.getSnapshotId(),
                        trackedFieldUse.getTrackedFieldId());

                TrackedField trackedField = trackedFieldsById.get(idKey);
                // A use whose field is not among the group's fields gets no key, so it is neither
                // matched nor passed to delete.
                if (trackedField != null)
                {
                    Pair<ID<POType.Snapshot>,String> key =
                        Pair.create(trackedField.getSnapshotId(),
                            trackedField.getExternalUniqueId());

                    trackedFieldUsesByEuid.put(key, trackedFieldUse);
                }
            }
        }

        FieldRef[] refs = point.getFieldRef();

        for (FieldRef ref : refs)
        {
            Pair<ID<POType.Snapshot>,String> key = Pair.create(getSnapshotID(ref), ref.getEuid());

            // Either lookup may be null: no use means the point had none for that field, and no
            // field means the euid names nothing in this group.
            TrackedFieldUse trackedFieldUse = trackedFieldUsesByEuid.get(key);

            TrackedField trackedField = trackedFieldsByEuid.get(key);

            visitor.visit(ref, trackedFieldUse, trackedField);

            // Removal leaves only the uses that no reference matched; those are deleted below.
            trackedFieldUsesByEuid.remove(key);
        }

        for (TrackedFieldUse trackedVariableUse : trackedFieldUsesByEuid.values())
        {
            visitor.delete(trackedVariableUse);
        }
    }

    /**
     * Walks the interval's start and then its end, each bracketed by visit and postVisit, passing
     * the same timing interval to both.
     */
    private void traverse(Interval interval, TimingInterval timingInterval)
        throws LoaderException, AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("traverse(" + interval + ", " + timingInterval + ")");

        Start start = interval.getStart();

        visitor.visit(start, timingInterval);

        this.traverse(start, timingInterval);

        visitor.postVisit(start, timingInterval);

        End end = interval.getEnd();

        visitor.visit(end, timingInterval);

        this.traverse(end, timingInterval);

        visitor.postVisit(end, timingInterval);
    }

    /**
     * Reconciles start bounds; a null interval gives an empty map, so every point reference is
     * visited with a null bound.
     */
    private void traverse(Start start, TimingInterval timingInterval) throws LoaderException, AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("traverse(" + start + ", " + timingInterval + ")");

        PointRef[] refs = start.getPointRef();

        Map<ID,TimingIntervalBound> bounds;

        if (timingInterval != null)
        {
            bounds = timingInterval.getStartBounds();
        }
        else
        {
            bounds = Collections.emptyMap();
        }

        // This type tag goes to every visitor call for these bounds and tells start bounds apart
        // from end bounds.
        Integer type = TimingIntervalBound.INTERVAL_START;

        this.traverseBounds(bounds, refs, type);
    }

    /**
     * Mirrors the start case, using end bounds and INTERVAL_END.
     */
    private void traverse(End end, TimingInterval timingInterval) throws LoaderException, AlraNoException
    {
        PointRef[] refs = end.getPointRef();

        Map<ID,TimingIntervalBound> bounds;

        if (timingInterval != null)
        {
            bounds = timingInterval.getEndBounds();
        }
        else
        {
            bounds = Collections.emptyMap();
        }

        Integer type = TimingIntervalBound.INTERVAL_END;

        this.traverseBounds(bounds, refs, type);
    }

    /**
     * Bounds reference points by ID while PointRefs name them by (snapshot, euid). Each existing
     * bound is therefore re-keyed through its resolved tracking point and then matched against the
     * references. Unmatched bounds are deleted with the same type.
     */
    private void traverseBounds(Map<ID,TimingIntervalBound> bounds, PointRef[] refs, Integer type)
        throws AlraNoException, LoaderException
    {
        Map<Pair<ID<POType.Snapshot>,String>,TimingIntervalBound> timingIntervalBoundsByEuid =
            CollectionsFactory.newHashMap();

        for (TimingIntervalBound timingIntervalBound : bounds.values())
        {
            Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackingPoint>> idKey =
                Pair.create(timingIntervalBound.getSnapshotId(),
                    timingIntervalBound.getTrackingPointId());

            // Served from the cache filled during group traversal, with a primary-key query as
            // fallback; the key below is built from the point's own snapshot and euid.
            TrackingPoint trackingPoint = this.getTrackingPointById(idKey);

            Pair<ID<POType.Snapshot>,String> key =
                Pair.create(trackingPoint.getSnapshotId(),
                    trackingPoint.getExternalUniqueId());

            timingIntervalBoundsByEuid.put(key, timingIntervalBound);
            // Caching the point under its euid lets getTrackingPointByEuid below find it without a
            // query.
            trackingPointsByEuid.put(key, trackingPoint);
        }

        for (PointRef ref : refs)
        {
            Pair<ID<POType.Snapshot>,String> key = Pair.create(getSnapshotID(ref), ref.getEuid());

            TimingIntervalBound timingIntervalBound = timingIntervalBoundsByEuid.get(key);

            // Example: a reference (S1, "p") whose point was visited in a group is served from the
            // cache; otherwise it is searched for within the current system and is null if none
            // exists.
            TrackingPoint trackingPoint = this.getTrackingPointByEuid(key);

            visitor.visit(type, ref, timingIntervalBound, trackingPoint);

            timingIntervalBoundsByEuid.remove(key);
        }

        // Bounds whose point no reference names.
        for (TimingIntervalBound timingIntervalBound : timingIntervalBoundsByEuid.values())
        {
            visitor.delete(type, timingIntervalBound);
        }
    }

    /**
     * Looks up the cache by (snapshot ID, point ID). On a miss, it fetches the point by primary
     * key using the pair's second part and stores it in both caches.
     */
    private TrackingPoint getTrackingPointById(Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackingPoint>> trackingPointIdKey)
        throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("getTrackingPoint(" + trackingPointIdKey + ")");

        TrackingPoint trackingPoint = this.trackingPointsById.get(trackingPointIdKey);

        if (trackingPoint == null)
        {
            trackingPoint = TrackingPointFactory.getInstance().findByPrimaryKey(trackingPointIdKey.getSecond());
            this.trackingPointsById.put(trackingPointIdKey, trackingPoint);
            if (trackingPoint != null)
            {
                Pair<ID<POType.Snapshot>,String> key =
                    Pair.create(trackingPoint.getSnapshotId(), trackingPoint.getExternalUniqueId());

                this.trackingPointsByEuid.put(key, trackingPoint);
            }
        }

        return trackingPoint;
    }

    /**
     * Looks up the cache by (snapshot ID, euid). On a miss, it queries within
     * currentSystemDefinition's system, and returns null without querying when no system
     * definition is set.
     */
    private TrackingPoint getTrackingPointByEuid(Pair<ID<POType.Snapshot>,String> externalUniqueIdKey)
        throws AlraNoException
    {
        TrackingPoint trackingPoint = trackingPointsByEuid.get(externalUniqueIdKey);
        if (trackingPoint == null)
        {
            if (currentSystemDefinition != null)
            {
                trackingPoint =
                    TrackingPointFactory.getInstance().findByExternalId(
                        currentSystemDefinition.getSystemId(),
                        externalUniqueIdKey.getFirst(),
                        externalUniqueIdKey.getSecond());
                trackingPointsByEuid.put(externalUniqueIdKey, trackingPoint);
            }

            if (trackingPoint != null)
            {
                Pair<ID<POType.Snapshot>,ID<POType.Perf.TrackingPoint>> idKey =
                    Pair.create(trackingPoint.getSnapshotId(), trackingPoint.getId());

                // Indexing by ID as well keeps the two caches consistent for later
                // getTrackingPointById calls.
                this.trackingPointsById.put(idKey, trackingPoint);
            }
        }
        return trackingPoint;
    }

    /**
     * Parses an element's external snapshot string into a snapshot ID. A missing one throws an
     * unchecked exception naming the element's class and euid, since every key built from elements
     * needs a snapshot.
     */
    private ID<POType.Snapshot> getSnapshotID(ExternallyIdentifiedType obj)
    {
        if (obj.getSnapshotId() == null)
        {
            throw new AlraNoRuntimeException("Definition object did not specify a snapshot ID.  Class: " +
                obj.getClass().getName() + " euid:" + obj.getEuid());
        }

        return POType.Snapshot.cast(ID.fromExternalString(obj.getSnapshotId()));
    }
}
