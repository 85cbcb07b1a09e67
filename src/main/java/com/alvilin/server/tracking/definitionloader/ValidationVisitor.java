/*
 * Checks a parsed tracking definition for structural errors and throws a ValidationException
 * carrying a message key at the first problem found. Each visit method validates one element's
 * snapshot id, external id, name and description, then returns the persistence object it was given
 * unchanged. The postVisit methods that return objects give back null, and the delete hooks do
 * nothing. The only shared state is three per-group column counters: visit(Group) clears them,
 * each visit(Field) raises one of them, afterVariables compares them with configured maximums, and
 * postVisit(Group) clears them again. A group's field visits must therefore come between its visit
 * and its afterVariables call.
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
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.tracking.Snapshot;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.core.StringUtils;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.PerformanceServerConfig;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.loader.ValidationException;
import com.alvilin.server.tracking.loader.ValidationVisitorBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *
 * Visitor for validating a tracking definition.
 * Detects errors in the xml itself (e.g. missing snapshotId) and groups with
 * too many columns of one type.
 */
public class ValidationVisitor extends ValidationVisitorBase implements TrackingDefinitionVisitor {

    private static final Logger log = Logger.getLogger(ValidationVisitor.class);
    /**
     * Count of string columns in the group currently being validated; like the two counters below,
     * it is meaningful only between visit(Group) and postVisit(Group).
     */
    private int stringFieldCount = 0;
    private int numericFieldCount = 0;
    private int dateFieldCount = 0;

    /**
     * A null definition is rejected first, then one with zero system definitions, and only then
     * the top-level snapshot id. A definition lacking both system data and a snapshot id reports
     * the missing system data.
     */
    public void visit(TrackingDefinition trackingDefinition) throws AlraNoException, LoaderException {
        if (trackingDefinition == null) {
            throw new ValidationException("NULL_TRACKING_DEFINITION");
        }
        if (trackingDefinition.getSystemDefCount() == 0) {
            throw new ValidationException("TRACKING_DEFINITION_CONTAINS_NO_SYSTEM_DATA");
        }
        validateSnapshotId(trackingDefinition.getSnapshotId(),
                "TRACKING_DEFINITION_HAS_NO_SNAPSHOT_ID", "TrackingDefinition.SnapshotId");
    }

    public void postVisit(TrackingDefinition trackingDefinition) throws AlraNoException, LoaderException {
    }

    public Snapshot visit(SnapshotDef snapshotDef, Snapshot existingSnapshot) throws AlraNoException,
        LoaderException {
        // A snapshot's short name goes through validateName, so its limit is 64 characters, not
        // the 30 of validateShortName.
        validateSnapshotId(snapshotDef.getSnapshotId(),
                "SNAPSHOT_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Snapshot.SnapshotId");
        validateName(snapshotDef.getShortName(), "SNAPSHOT_HAS_NO_SHORT_NAME", "SystemDefinition.Snapshot.ShortName");
        return existingSnapshot;
    }

    public SystemDefinition visit(SystemDef systemDef, SystemDefinition existingSystemDefinition) throws AlraNoException, LoaderException {
        validateName(systemDef.getName(), "SYSTEM_DEFINITION_HAS_NO_NAME", "SystemDefinition.Name");
        // This runs after validateName, so the name is already known to be non-blank and at most
        // 64 characters. The rejected name is passed as the message argument.
        if(!StringUtils.isValidJavaIdentifier(systemDef.getName()))
            throw new ValidationException("SYSTEM_DEFINITION_INVALID_NAME", new String[]{systemDef.getName()});
        validateDescription(systemDef.getDescription(), "SystemDefinition.Description");
        return existingSystemDefinition;
    }

    public SystemDefinition postVisit(SystemDef systemDef, SystemDefinition createdSystemDefinition) throws AlraNoException, LoaderException {
        // Returns null instead of the created definition passed in; this visitor builds nothing.
        return null;
    }

    public TrackingGroup visit(Group group, TrackingGroup existingGroup) throws AlraNoException, LoaderException {
        // Group checks happen in the order snapshot id, external id, name, description, duplicate
        // fields. The first failure stops the rest.
        validateSnapshotId(group.getSnapshotId(),
                "GROUP_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Group.SnapshotId");
        // validateExternalUniqueId takes two keys: one for a missing id and one for an id that is
        // too long.
        validateExternalUniqueId(group.getEuid(), "GROUP_HAS_NO_EXTERNAL_ID", "GROUP_EXTERNAL_ID_TOO_LONG");
        validateShortName(group.getName(), "GROUP_HAS_NO_NAME", "SystemDefinition.Group.Name");
        validateDescription(group.getDescription(), "SystemDefinition.Group.Description");

        //check for duplicate variable names in same group
        checkForDuplicateFieldNames(group);

        // Clears the counters so the column limits in afterVariables count only this group's
        // fields, even if a previous group ended without postVisit.
        stringFieldCount = 0;
        numericFieldCount = 0;
        dateFieldCount = 0;
        return existingGroup;
    }

    /**
     * Gathers all duplicate names before throwing, so one error lists them all. For fields named
     * a, b, a, a, the first a enters allFields and the later two land in duplicateFields, giving
     * the argument "a". This runs before the fields' own names are validated, so two null names
     * also count as a duplicate and are listed as "null".
     */
    private void checkForDuplicateFieldNames(Group group) throws LoaderException {
        Field [] trackedFields = group.getField();
        // Both sets are sized to the field count, the most distinct names there can be.
        Set allFields = new HashSet(trackedFields.length); // set of all field names
        Set duplicateFields = new HashSet(trackedFields.length); // set of duplicate field names
        for (int i = 0; i < trackedFields.length; i++) {
            Field trackedField = trackedFields[i];
            String name = trackedField.getName();
            if(allFields.contains(name)) {
                duplicateFields.add(name);
                continue;
            }
            allFields.add(name);
        }
        // The names are joined in HashSet iteration order, which need not match their order in the
        // group.
        if(!duplicateFields.isEmpty()) {
            StringBuffer fieldNames = new StringBuffer();
            Iterator iterator = duplicateFields.iterator();
            while(iterator.hasNext()) {
                String name = (String) iterator.next();
                // A separator is added only before the second and later names, so b and c give "b,
                // c".
                if(fieldNames.length() > 0)
                    fieldNames.append(", ");
                fieldNames.append(name);
            }
            throw new ValidationException("DUPLICATE_TRACKING_FIELDS", 
                new String[]{group.getName(), fieldNames.toString()});
        }
    }

    public void delete(TrackingGroup existingTrackingGroup) throws AlraNoException, LoaderException {
    }

    public TrackingGroup afterVariables(Group group, TrackingGroup existingTrackingGroup) throws AlraNoException, LoaderException {
        // Reads the limits from configuration on every call. Each check uses strictly greater, so
        // with a string maximum of 20, a group with 20 string fields passes and one with 21 fails.
        // Strings are checked first, then numbers, then dates, and only the first exceeded limit
        // is reported.
        PerformanceServerConfig config = TWConfiguration.getInstance().getPerformanceServer();
        if(this.stringFieldCount > config.getMaxNumberOfStringColumns()) {
            throw new ValidationException("TRACKING_GROUP_CONTAINS_TOO_MANY_STRING_COLUMNS", new String[]{
                group.getName(), String.valueOf(this.stringFieldCount),
                String.valueOf(config.getMaxNumberOfStringColumns())});
        }
        if(this.numericFieldCount > config.getMaxNumberOfNumberColumns()) {
            throw new ValidationException("TRACKING_GROUP_CONTAINS_TOO_MANY_NUMBER_COLUMNS", new String[]{
                group.getName(), String.valueOf(this.numericFieldCount),
                String.valueOf(config.getMaxNumberOfNumberColumns())});
        }
        if(this.dateFieldCount > config.getMaxNumberOfDatetimeColumns()) {
            throw new ValidationException("TRACKING_GROUP_CONTAINS_TOO_MANY_DATE_COLUMNS", new String[]{
                group.getName(), String.valueOf(this.dateFieldCount),
                String.valueOf(config.getMaxNumberOfDatetimeColumns())});
        }
        return existingTrackingGroup;
    }

    public TrackingGroup postVisit(Group group, TrackingGroup existingTrackingGroup) throws AlraNoException, LoaderException {
        // Resets the counters once the group is finished, so fields visited outside a group are
        // not charged to the previous one.
        this.stringFieldCount = 0;
        this.numericFieldCount = 0;
        this.dateFieldCount = 0;
        return null;
    }

    /**
     * Each field is validated and then counted toward its group's column limits. The short-name
     * rule caps field names at 30 characters.
     */
    public TrackedField visit(Field field, TrackedField existingTrackedField) throws AlraNoException, LoaderException {
        validateSnapshotId(field.getSnapshotId(),
                "VARIABLE_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Group.Variable.SnapshotId");
        validateExternalUniqueId(field.getEuid(), "VARIABLE_HAS_NO_EXTERNAL_ID", "VARIABLE_EXTERNAL_ID_TOO_LONG");
        validateShortName(field.getName(), "VARIABLE_HAS_NO_NAME", "SystemDefinition.Group.Variable.Name");
        validateDescription(field.getDescription(), "SystemDefinition.Group.Variable.Description");
        //validate field type
        validateVariableType(field.getType(), field.getEuid());
        
        // The field type is mapped through TrackedField.getVariableType. NUMBER_TYPE and
        // KPI_NUMBER_TYPE share the numeric counter, and a type matching none of the four branches
        // raises no counter.
        if(TrackedField.getVariableType(field.getType()).equals(TrackedField.STRING_TYPE))
            this.stringFieldCount++;
        else if(TrackedField.getVariableType(field.getType()).equals(TrackedField.NUMBER_TYPE) ||
            TrackedField.getVariableType(field.getType()).equals(TrackedField.KPI_NUMBER_TYPE))
            this.numericFieldCount++;
        else if(TrackedField.getVariableType(field.getType()).equals(TrackedField.DATETIME_TYPE))
            this.dateFieldCount++;
        
        return existingTrackedField;
    }

    public void delete(TrackedField trackedField) throws AlraNoException, LoaderException {
    }

    public void postDelete(Field field, TrackedField trackedField) throws AlraNoException, LoaderException {
    }

    /**
     * Point names may be up to 600 characters, far longer than group or field names.
     */
    public TrackingPoint visit(Point point, TrackingPoint existingPoint) throws AlraNoException, LoaderException {
        validateSnapshotId(point.getSnapshotId(),
                "POINT_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Group.Point.SnapshotId");
        validateExternalUniqueId(point.getEuid(), "POINT_HAS_NO_EXTERNAL_ID", "POINT_EXTERNAL_ID_TOO_LONG");
        validatePointName(point.getName(), "POINT_HAS_NO_NAME", "SystemDefinition.Group.Point.Name");
        validateDescription(point.getDescription(), "SystemDefinition.Group.Point.Description");

        return existingPoint;
    }

    public void delete(TrackingPoint trackingPoint) throws AlraNoException, LoaderException {
    }

    public TrackingPoint postVisit(Point point, TrackingPoint createdPoint) throws AlraNoException, LoaderException {
        return null;
    }

    public TrackedFieldUse visit(FieldRef variableRef, TrackedFieldUse trackedFieldUse, TrackedField field)
        throws AlraNoException, LoaderException {
        // A field reference is checked only for its snapshot id and external id. The referenced
        // TrackedField is not examined.
        validateSnapshotId(variableRef.getSnapshotId(),
                "VARIABLE_REF_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Group.Point.VariableRef.SnapshotId");
        validateExternalUniqueId(variableRef.getEuid(), "VARIABLE_REF_HAS_NO_EXTERNAL_ID", "VARIABLE_REF_EXTERNAL_ID_TOO_LONG");

        return trackedFieldUse;
    }

    public void delete(TrackedFieldUse existingTrackedFieldUse) throws AlraNoException, LoaderException {
    }

    /**
     * Interval names may be up to 800 characters. The start and end elements must both be present,
     * with start checked first.
     */
    public TimingInterval visit(Interval interval, TimingInterval existingInterval) throws AlraNoException, LoaderException {
        validateSnapshotId(interval.getSnapshotId(),
                "INTERVAL_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Interval.SnapshotId");
        validateExternalUniqueId(interval.getEuid(), "INTERVAL_HAS_NO_EXTERNAL_ID", "INTERVAL_EXTERNAL_ID_TOO_LONG");
        validateIntervalName(interval.getName(), "INTERVAL_HAS_NO_NAME", "SystemDefinition.Interval.Name");
        validateDescription(interval.getDescription(), "SystemDefinition.Interval.Description");
        if(interval.getStart() == null) {
            throw new ValidationException("NULL_TIMING_INTERVAL_START");
        }
        if(interval.getEnd() == null) {
            throw new ValidationException("NULL_TIMING_INTERVAL_END");
        }
        return existingInterval;
    }

    public void delete(TimingInterval existingTimingInterval) throws AlraNoException, LoaderException {
    }

    public TimingInterval postVisit(Interval interval, TimingInterval createdTimingInterval) throws AlraNoException, LoaderException {
        return null;
    }

    public void visit(Start start, TimingInterval timingInterval) throws AlraNoException, LoaderException {
        // A start bound needs at least one point reference. Its choose text is trimmed and must be
        // accepted by TimingInterval.getBoundType.
        if(start.getPointRefCount() == 0)
            throw new ValidationException("NO_POINT_REFS_FOR_START");
        // Any RuntimeException is caught here, including the NullPointerException from a null
        // choose value, since trim() runs inside the try. Either way the untrimmed value, possibly
        // null, is reported as an unknown bound type.
        try {
            TimingInterval.getBoundType(start.getChoose().trim());
        } catch(RuntimeException ex) {
            throw new ValidationException("UNKNOWN_TIMING_INTERVAL_BOUND_TYPE", new String[]{start.getChoose()});
        }
    }

    public void postVisit(Start start, TimingInterval existingInterval) throws AlraNoException, LoaderException {
    }

    /**
     * Applies the same rules as the start bound, differing only in the key for a missing point
     * reference.
     */
    public void visit(End end, TimingInterval existingInterval) throws AlraNoException, LoaderException {
        if(end.getPointRefCount() == 0)
            throw new ValidationException("NO_POINT_REFS_FOR_END");
        try {
            TimingInterval.getBoundType(end.getChoose().trim());
        } catch(RuntimeException ex) {
            throw new ValidationException("UNKNOWN_TIMING_INTERVAL_BOUND_TYPE", new String[]{end.getChoose()});
        }
    }

    public void postVisit(End end, TimingInterval existingInterval) throws AlraNoException, LoaderException {
    }

    /**
     * Only the reference's own ids are checked. The ordinal and the existing point are not
     * examined.
     */
    public TimingIntervalBound visit(Integer ordinal, PointRef pointRef, TimingIntervalBound timingIntervalBound, TrackingPoint existingPoint) throws AlraNoException, LoaderException {
        validateSnapshotId(pointRef.getSnapshotId(),
                "POINT_REF_HAS_NO_SNAPSHOT_ID", "SystemDefinition.Interval.PointRef.SnapshotId");
        validateExternalUniqueId(pointRef.getEuid(), "POINT_REF_HAS_NO_EXTERNAL_ID", "POINT_REF_EXTERNAL_ID_TOO_LONG");
        return timingIntervalBound;
    }

    public void delete(Integer ordinal, TimingIntervalBound timingIntervalBound) throws AlraNoException, LoaderException {
    }

    /**
     * A null or whitespace-only id fails with the caller's key. Otherwise the untrimmed string
     * must parse through ID.fromExternalString. Only IllegalArgumentException is turned into
     * SNAPSHOT_ID_INVALID with the field path as argument; any other exception from parsing
     * propagates unchanged.
     */
    private void validateSnapshotId(String snapshotId, String nullErrorMessageKey, String fieldName) throws ValidationException {
        if (snapshotId == null || snapshotId.trim().length() == 0) {
            throw new ValidationException(nullErrorMessageKey);
        }
        try {
            ID.fromExternalString(snapshotId);
        } catch (IllegalArgumentException ex) {
            throw new ValidationException("SNAPSHOT_ID_INVALID", new String[]{fieldName});
        }
    }

    /**
     * Blankness is judged on the trimmed name, but the 64-character limit applies to the untrimmed
     * length. A 62-character name padded with three spaces therefore fails at 65.
     */
    private void validateName(String name, String nullErrorMessageKey, String fieldName) throws ValidationException {
        if (name == null || name.trim().length() == 0) {
            throw new ValidationException(nullErrorMessageKey);
        }
        if (name.length() > 64) {
            throw new ValidationException("NAME_LENGTH_WRONG", new String[]{fieldName});
        }
    }

    /**
     * Unlike validateName, the error carries the actual and maximum lengths. A 650-character name
     * gives the arguments (field path, "650", "600").
     */
    private void validatePointName(String name, String nullErrorMessageKey, String fieldName) throws ValidationException {
        if (name == null || name.trim().length() == 0) {
            throw new ValidationException(nullErrorMessageKey);
        }
        if (name.length() > 600) {
            throw new ValidationException("POINT_NAME_LENGTH_WRONG", new String[]{
                fieldName, String.valueOf(name.length()), String.valueOf(600)});
        }
    }

    /**
     * Works like validatePointName with a limit of 800. An 801-character name yields (field path,
     * "801", "800").
     */
    private void validateIntervalName(String name, String nullErrorMessageKey, String fieldName) throws ValidationException {
        if (name == null || name.trim().length() == 0) {
            throw new ValidationException(nullErrorMessageKey);
        }
        if (name.length() > 800) {
            throw new ValidationException("INTERVAL_NAME_LENGTH_WRONG", new String[]{
                fieldName, String.valueOf(name.length()), String.valueOf(800)});
        }
    }

    /**
     * Used for group and field names. A name of 31 or more untrimmed characters fails, and the
     * message names only the field path.
     */
    private void validateShortName(String name, String nullErrorMessageKey, String fieldName) throws ValidationException {
        if (name == null || name.trim().length() == 0) {
            throw new ValidationException(nullErrorMessageKey);
        }
        if (name.length() > 30) {
            throw new ValidationException("SHORT_NAME_LENGTH_WRONG", new String[]{fieldName});
        }
    }

    private void validateDescription(String description, String fieldName) throws ValidationException {
        // A description is optional: null or empty passes, and only a length above 4000 characters
        // is rejected.
        if (description != null && description.length() > 4000) {
            throw new ValidationException("DESCRIPTION_LENGTH_WRONG", new String[]{fieldName});
        }
    }
}
