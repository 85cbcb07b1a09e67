/*
 * Holds one tracked-field record as a property object with ten named properties, each with a
 * getter and a setter that hands the old and new value to firePropertyChange, which records the
 * property name in changedProperties unless the two values are equal. Generic access goes through
 * the PROPERTY_ name constants in getPropertyNames, getPropertyValue and setPropertyValue, each
 * handling its own names and passing any other name to the superclass; toString and toXML walk the
 * same properties in the same order. setParent and getParentId keep the parent TrackingGroup and
 * the trackingGroupId key together, and clonePO builds a new copy without the id through the
 * setters. Two static getVariableType overloads convert between field type numbers and type names.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * A field tracked by a tracking group, stored in one column of the group's table.<BR>
 * Unversioned: one current row in LSW_TRACKED_FIELD, read and written by the tracking TrackedFieldDAO.
 * <strong>Parent PO:</strong> {@link TrackingGroup}(trackingGroupId)
 */
public class TrackedField extends AbstractPO<POType.Perf.TrackedField> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * These names are the keys shared by getPropertyNames, getPropertyValue, setPropertyValue, the
     * modified-property set, toString and the element names written by toXML, so renaming one
     * changes all of them at once.
     */
    public static final String PROPERTY_TRACKED_FIELD_ID = "trackedFieldId";
    public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String PROPERTY_COLUMN_ID = "columnId";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_FIELD_TYPE = "fieldType";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_ALLOCATED = "allocated";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    /**
     * Primary key, also returned by getId; clonePO leaves it unset on the copy.
     */
    protected ID<POType.Perf.TrackedField> trackedFieldId;
    /**
     * Foreign key to the parent group; setParent overwrites it with the parent's id, but it can
     * also be set alone, for example by setPropertyValue.
     */
    protected ID<POType.Perf.TrackingGroup> trackingGroupId;
    protected ID<POType.Perf.Column> columnId;
    protected String externalUniqueId;
    protected String name;
    protected String description;
    protected Integer fieldType;
    protected Timestamp archived;
    protected Timestamp allocated;
    protected ID<POType.Snapshot> snapshotId;
    /** the parent TrackingGroup */
    protected TrackingGroup parent;
    /**
     * Names of properties changed since the last clearLocalModificationState; stays null until the
     * first change or clear, and the methods that use it treat null as empty.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every property and the parent null and marks nothing as modified.
     */
    public TrackedField()
    {
    }

    /**
     * Goes through setParent, so trackingGroupId takes the parent's id and is marked modified.
     */
    public TrackedField(TrackingGroup parent)
    {
        setParent(parent);
    }

    public TrackingGroup getParent()
    {
        return parent;
    }

    /**
     * Sets the parent and the trackingGroupId foreign key to its id (null without a parent).
     */
    public void setParent(TrackingGroup parent)
    {
        this.parent = parent;
        // Passing null clears the key as well, and the key is marked modified either way, because
        // firePropertyChange treats any null old or new value as a change.
        setTrackingGroupId(parent == null ? null : parent.getId());
    }

    /**
     * The id of the parent: taken from the parent if there is one, else the stored foreign key.
     */
    public ID<POType.Perf.TrackingGroup> getParentId()
    {
        // The parent's current id wins over the stored key, so a parent that got its id after
        // setParent is still reported with that id.
        return parent == null ? getTrackingGroupId() : parent.getId();
    }

    /** field types, as stored in FIELD_TYPE */
    public static final Integer STRING_TYPE = Integer.valueOf(0);
    /**
     * Each type value is the index of its name in VARIABLE_TYPE_NAMES, which is how both
     * getVariableType overloads map between them; reordering the array or these constants breaks
     * that mapping.
     */
    public static final Integer NUMBER_TYPE = Integer.valueOf(1);
    public static final Integer DATETIME_TYPE = Integer.valueOf(2);
    public static final Integer KPI_NUMBER_TYPE = Integer.valueOf(3);

    /** the names of the field types in tracking definitions and data, by type */
    private static final String[] VARIABLE_TYPE_NAMES = { "string", "number", "datetime", "kpinum" };

    /**
     * The field type of a type name ("string", "number", "datetime", "kpinum"), or null for an
     * unknown name.
     */
    public static Integer getVariableType(String typeName)
    {
        if (typeName == null)
            return null;
        // Only surrounding blanks are ignored and the match is case-sensitive: " kpinum " trims to
        // "kpinum", found at index 3, giving KPI_NUMBER_TYPE, while "Number" gives null.
        String name = typeName.trim();
        for (int i = 0; i < VARIABLE_TYPE_NAMES.length; i++)
            if (VARIABLE_TYPE_NAMES[i].equals(name))
                return Integer.valueOf(i);
        return null;
    }

    /**
     * The name of a field type, or null for an unknown type.
     */
    public static String getVariableType(Integer fieldType)
    {
        // The range check keeps the array access in bounds: with four names, 3 gives "kpinum"
        // while 4, -1 or null give null.
        if (fieldType == null || fieldType.intValue() < 0 || fieldType.intValue() >= VARIABLE_TYPE_NAMES.length)
            return null;
        return VARIABLE_TYPE_NAMES[fieldType.intValue()];
    }

    /**
     * Reads and writes the same field as the trackedFieldId property, so setId also marks that
     * property modified.
     */
    public ID<POType.Perf.TrackedField> getId()
    {
        return getTrackedFieldId();
    }

    public void setId(ID<POType.Perf.TrackedField> newValue)
    {
        setTrackedFieldId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TrackedField;
    }

    public Collection<String> getPropertyNames()
    {
        // Appends to the collection returned by the superclass, after its names.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TRACKED_FIELD_ID);
        result.add(PROPERTY_TRACKING_GROUP_ID);
        result.add(PROPERTY_COLUMN_ID);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_FIELD_TYPE);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_ALLOCATED);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Returns the fields directly; a name not matched here falls through to the superclass.
        if (PROPERTY_TRACKED_FIELD_ID.equals(propertyName))
            return trackedFieldId;
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
            return trackingGroupId;
        if (PROPERTY_COLUMN_ID.equals(propertyName))
            return columnId;
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
            return externalUniqueId;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_DESCRIPTION.equals(propertyName))
            return description;
        if (PROPERTY_FIELD_TYPE.equals(propertyName))
            return fieldType;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_ALLOCATED.equals(propertyName))
            return allocated;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        return super.getPropertyValue(propertyName);
    }

    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true once a name is handled here, else the superclass's answer; a value of the
        // wrong class fails with ClassCastException at the cast, and setting through a setter
        // marks the property modified.
        if (PROPERTY_TRACKED_FIELD_ID.equals(propertyName))
        {
            setTrackedFieldId((ID<POType.Perf.TrackedField>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_GROUP_ID.equals(propertyName))
        {
            setTrackingGroupId((ID<POType.Perf.TrackingGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_COLUMN_ID.equals(propertyName))
        {
            setColumnId((ID<POType.Perf.Column>) propertyValue);
            return true;
        }
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
        {
            setExternalUniqueId((String) propertyValue);
            return true;
        }
        if (PROPERTY_NAME.equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        if (PROPERTY_DESCRIPTION.equals(propertyName))
        {
            setDescription((String) propertyValue);
            return true;
        }
        if (PROPERTY_FIELD_TYPE.equals(propertyName))
        {
            setFieldType((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_ARCHIVED.equals(propertyName))
        {
            setArchived((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_ALLOCATED.equals(propertyName))
        {
            setAllocated((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the set instead of clearing it, so every isPropertyModified call is false until
        // the next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Equal values are not recorded, so setting "a" over "a" leaves the name unmarked; because
        // null counts as unequal, "a" to null, null to "a" and even null to null all mark it.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Created lazily so that a setter called before any clear still has a set to record into.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        // Passing false removes the name, undoing the record of a change for that property.
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // A set still null means nothing has been recorded, so the answer is false.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TrackedField> getTrackedFieldId()
    {
        return trackedFieldId;
    }

    /**
     * Each setter keeps this order: read the old value, assign the new one, then fire, so
     * firePropertyChange sees both values and records the name when they differ.
     */
    public void setTrackedFieldId(ID<POType.Perf.TrackedField> newValue)
    {
        ID<POType.Perf.TrackedField> oldValue = trackedFieldId;
        trackedFieldId = newValue;
        firePropertyChange(PROPERTY_TRACKED_FIELD_ID, oldValue, newValue);
    }

    public ID<POType.Perf.TrackingGroup> getTrackingGroupId()
    {
        return trackingGroupId;
    }

    public void setTrackingGroupId(ID<POType.Perf.TrackingGroup> newValue)
    {
        ID<POType.Perf.TrackingGroup> oldValue = trackingGroupId;
        trackingGroupId = newValue;
        firePropertyChange(PROPERTY_TRACKING_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.Perf.Column> getColumnId()
    {
        return columnId;
    }

    public void setColumnId(ID<POType.Perf.Column> newValue)
    {
        ID<POType.Perf.Column> oldValue = columnId;
        columnId = newValue;
        firePropertyChange(PROPERTY_COLUMN_ID, oldValue, newValue);
    }

    public String getExternalUniqueId()
    {
        return externalUniqueId;
    }

    public void setExternalUniqueId(String newValue)
    {
        String oldValue = externalUniqueId;
        externalUniqueId = newValue;
        firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        String oldValue = name;
        name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = description;
        description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    public Integer getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(Integer newValue)
    {
        Integer oldValue = fieldType;
        fieldType = newValue;
        firePropertyChange(PROPERTY_FIELD_TYPE, oldValue, newValue);
    }

    public Timestamp getArchived()
    {
        return archived;
    }

    public void setArchived(Timestamp newValue)
    {
        Timestamp oldValue = archived;
        archived = newValue;
        firePropertyChange(PROPERTY_ARCHIVED, oldValue, newValue);
    }

    public Timestamp getAllocated()
    {
        return allocated;
    }

    public void setAllocated(Timestamp newValue)
    {
        Timestamp oldValue = allocated;
        allocated = newValue;
        firePropertyChange(PROPERTY_ALLOCATED, oldValue, newValue);
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID<POType.Snapshot> oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each property prints with its modified flag in parentheses, for example name(true) =
        // Total, followed by the superclass's text.
        buf.append(PROPERTY_TRACKED_FIELD_ID + "(" + isPropertyModified(PROPERTY_TRACKED_FIELD_ID) + ") = " + trackedFieldId);
        buf.append(", " + PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
        buf.append(", " + PROPERTY_COLUMN_ID + "(" + isPropertyModified(PROPERTY_COLUMN_ID) + ") = " + columnId);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_FIELD_TYPE + "(" + isPropertyModified(PROPERTY_FIELD_TYPE) + ") = " + fieldType);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_ALLOCATED + "(" + isPropertyModified(PROPERTY_ALLOCATED) + ") = " + allocated);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // One element per property in the same order as getPropertyNames, then the superclass's
        // elements.
        root.addContent(createElementWithContent(PROPERTY_TRACKED_FIELD_ID, trackedFieldId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_ID, trackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_COLUMN_ID, columnId));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_FIELD_TYPE, fieldType));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_ALLOCATED, allocated));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.TrackedField> clonePO() throws AlraNoException
    {
        // The copy starts empty, so every setter below sees a null old value and marks its
        // property modified; the id is never copied.
        TrackedField cloning = new TrackedField();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setColumnId(this.columnId);
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setFieldType(this.fieldType);
        cloning.setArchived(this.archived);
        cloning.setAllocated(this.allocated);
        cloning.setSnapshotId(this.snapshotId);
        // setParent with a null parent clears trackingGroupId, which is why the key is set again
        // on the next line from this object's getParentId, the parent's id or else the stored key;
        // swapping the two lines would lose the key when there is no parent.
        cloning.setParent(this.parent);
        cloning.setTrackingGroupId(getParentId());
        // Set last so the copy ends in the new record state whatever the setters above did.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
