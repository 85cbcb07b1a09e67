/*
 * Callbacks through which TrackingDefinitionTraverser hands each definition element, paired with
 * its matching persisted object or null, to the code that acts on it. For one element the calls go
 * visit, then its children, then postVisit. Persisted objects that no element matched arrive
 * through delete once their siblings have been walked. Several visit methods return an object that
 * the traverser uses in place of the one it passed for that element's later calls.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.api.tracking.definition.End;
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
import com.alvilin.client.persistence.tracking.Snapshot;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.loader.LoaderException;

public interface TrackingDefinitionVisitor
{
    void visit(TrackingDefinition trackingDefinition)
        throws AlraNoException, LoaderException;

    void postVisit(TrackingDefinition trackingDefinition)
        throws AlraNoException, LoaderException;

    /**
     * The snapshot argument is the result of a primary-key lookup for the definition's snapshot
     * ID.
     */
    Snapshot visit(SnapshotDef snapshotDefinition, Snapshot snapshot)
        throws AlraNoException, LoaderException;

    /**
     * systemDef is the persisted definition with the same name, or null; the returned one is used
     * for the system's groups, intervals and postVisit.
     */
    SystemDefinition visit(SystemDef systemDefinition, SystemDefinition systemDef)
        throws AlraNoException, LoaderException;

    SystemDefinition postVisit(SystemDef systemDef, SystemDefinition existingSystemDef)
        throws AlraNoException, LoaderException;

    /**
     * Receives the group matched by (snapshot ID, euid), or null; the result is the group whose
     * fields are reconciled.
     */
    TrackingGroup visit(Group groupDefinition, TrackingGroup trackingGroup)
        throws AlraNoException, LoaderException;

    /**
     * Called for the system's groups that no Group element matched, after all Group elements have
     * been walked.
     */
    void delete(TrackingGroup trackingGroup) throws AlraNoException, LoaderException;

    /**
     * Called once fields have been visited, deleted and post-deleted; the returned group is used
     * to look up existing points and for postVisit.
     */
    TrackingGroup afterVariables(Group group, TrackingGroup trackingGroup)
        throws AlraNoException, LoaderException;

    TrackingGroup postVisit(Group groupDefinition, TrackingGroup trackingGroup)
        throws AlraNoException, LoaderException;

    /**
     * Receives the group's field with the same euid, or null; the result comes back later through
     * postDelete.
     */
    TrackedField visit(Field fieldDefinition, TrackedField trackedField)
        throws AlraNoException, LoaderException;

    void delete(TrackedField trackedField) throws AlraNoException, LoaderException;

    /**
     * Called for each Field element after every unmatched field is deleted, with the object visit
     * returned for it.
     */
    void postDelete(Field fieldDefinition, TrackedField trackedField)
        throws AlraNoException, LoaderException;

    /**
     * A non-null result is cached by the traverser so interval bounds can resolve the point.
     */
    TrackingPoint visit(Point trackingPointDefinition, TrackingPoint trackingPoint)
        throws AlraNoException, LoaderException;

    void delete(TrackingPoint trackingPoint) throws AlraNoException, LoaderException;

    TrackingPoint postVisit(Point trackingPointDefinition, TrackingPoint trackingPoint)
        throws AlraNoException, LoaderException;

    /**
     * trackedField is the group field the reference names and trackedFieldUse is the point's
     * existing use of it; either may be null.
     */
    TrackedFieldUse visit(FieldRef variableRef, TrackedFieldUse trackedFieldUse, TrackedField trackedField)
        throws AlraNoException, LoaderException;

    void delete(TrackedFieldUse trackedFieldUse) throws AlraNoException, LoaderException;

    TimingInterval visit(Interval intervalDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    void delete(TimingInterval interval)
        throws AlraNoException, LoaderException;

    TimingInterval postVisit(Interval intervalDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    /**
     * The interval may be null when the visitor returned none for its Interval.
     */
    void visit(Start startDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    void postVisit(Start startDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    void visit(End endDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    void postVisit(End endDefinition, TimingInterval interval)
        throws AlraNoException, LoaderException;

    /**
     * type is TimingIntervalBound.INTERVAL_START or INTERVAL_END; bound is the existing bound for
     * the referenced point and trackingPoint is the point resolved from cache or by external id,
     * and either may be null.
     */
    TimingIntervalBound visit(Integer type, PointRef pointRef,
                              TimingIntervalBound bound, TrackingPoint trackingPoint)
        throws AlraNoException, LoaderException;

    /**
     * Called with the same type for existing bounds whose point no reference names.
     */
    void delete(Integer type, TimingIntervalBound bound)
        throws AlraNoException, LoaderException;
}
