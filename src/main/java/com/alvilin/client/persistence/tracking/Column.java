/*
 * Holds one tracking-table column as a persistent object: ten properties, each with a typed getter
 * and setter, plus name-keyed access through getPropertyValue and setPropertyValue, and rendering
 * by toString and toXML. Every setter passes the old and new value to firePropertyChange, which
 * notifies through the superclass and then records the property name in changedProperties;
 * isPropertyModified reads that set and clearLocalModificationState empties it. The parent Table
 * and the tableId key are kept in step by setParent, while getParentId prefers the live parent.
 * clonePO rebuilds a copy through the setters, without the id.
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
 * A column of a tracking table: the database column a tracked field is stored in.<BR>
 * Unversioned: one current row in LSW_COLUMN, read and written by the tracking ColumnDAO.
 * <strong>Parent PO:</strong> {@link Table}(tableId)
 */
public class Column extends AbstractPO<POType.Perf.Column> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * These names are the keys for getPropertyValue and setPropertyValue, the entries of
     * changedProperties, the labels in toString and the XML element names in toXML, so renaming
     * one changes all four.
     */
    public static final String PROPERTY_COLUMN_ID = "columnId";
    public static final String PROPERTY_TABLE_ID = "tableId";
    public static final String PROPERTY_TRACKED_FIELD_NAME = "trackedFieldName";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_FIELD_TYPE = "fieldType";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_COLUMN_NAME = "columnName";
    public static final String PROPERTY_ALLOCATED = "allocated";
    public static final String PROPERTY_NEW_COLUMN_NAME = "newColumnName";
    public static final String PROPERTY_NEW_FIELD_TYPE = "newFieldType";

    /**
     * Within this class each field is written only through its setter, so every change fires an
     * event and is tracked; getPropertyValue, toString and toXML read the fields directly.
     */
    protected ID<POType.Perf.Column> columnId;
    protected ID<POType.Perf.Table> tableId;
    protected String trackedFieldName;
    protected String externalUniqueId;
    protected Integer fieldType;
    protected Timestamp archived;
    protected String columnName;
    protected Timestamp allocated;
    protected String newColumnName;
    protected Integer newFieldType;
    /** the parent Table */
    protected Table parent;
    /**
     * Null until the first property change or clearLocalModificationState; a null set reads as
     * nothing modified.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every field, the parent and the change set null; clonePO starts from this.
     */
    public Column()
    {
    }

    public Column(Table parent)
    {
        // Going through setParent also fills tableId from the parent and marks it modified,
        // because the old tableId is null.
        setParent(parent);
    }

    public Table getParent()
    {
        return parent;
    }

    /**
     * Sets the parent and the tableId foreign key to its id (null without a parent).
     */
    public void setParent(Table parent)
    {
        this.parent = parent;
        // A null parent clears tableId rather than keeping the old key; the change runs through
        // setTableId, so it fires an event and is tracked.
        setTableId(parent == null ? null : parent.getId());
    }

    /**
     * The id of the parent: taken from the parent if there is one, else the stored foreign key.
     */
    public ID<POType.Perf.Table> getParentId()
    {
        // This can differ from getTableId, for example when setTableId was called after setParent
        // or the parent's id changed after setParent copied it; the parent's current id then wins.
        return parent == null ? getTableId() : parent.getId();
    }

    public ID<POType.Perf.Column> getId()
    {
        return getColumnId();
    }

    public void setId(ID<POType.Perf.Column> newValue)
    {
        setColumnId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.Column;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds the ten column properties to whatever the superclass returns, so that collection
        // must accept additions.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_COLUMN_ID);
        result.add(PROPERTY_TABLE_ID);
        result.add(PROPERTY_TRACKED_FIELD_NAME);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_FIELD_TYPE);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_COLUMN_NAME);
        result.add(PROPERTY_ALLOCATED);
        result.add(PROPERTY_NEW_COLUMN_NAME);
        result.add(PROPERTY_NEW_FIELD_TYPE);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Names are compared with equals in this order; a null or unknown name falls through to
        // the superclass.
        if (PROPERTY_COLUMN_ID.equals(propertyName))
            return columnId;
        if (PROPERTY_TABLE_ID.equals(propertyName))
            return tableId;
        if (PROPERTY_TRACKED_FIELD_NAME.equals(propertyName))
            return trackedFieldName;
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
            return externalUniqueId;
        if (PROPERTY_FIELD_TYPE.equals(propertyName))
            return fieldType;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_COLUMN_NAME.equals(propertyName))
            return columnName;
        if (PROPERTY_ALLOCATED.equals(propertyName))
            return allocated;
        if (PROPERTY_NEW_COLUMN_NAME.equals(propertyName))
            return newColumnName;
        if (PROPERTY_NEW_FIELD_TYPE.equals(propertyName))
            return newFieldType;
        return super.getPropertyValue(propertyName);
    }

    /**
     * The ID casts are unchecked because of generic erasure, so they only test for the raw ID
     * class; a wrong String, Integer or Timestamp value throws ClassCastException here. Each known
     * name returns true, and other names return the superclass result.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_COLUMN_ID.equals(propertyName))
        {
            setColumnId((ID<POType.Perf.Column>) propertyValue);
            return true;
        }
        if (PROPERTY_TABLE_ID.equals(propertyName))
        {
            setTableId((ID<POType.Perf.Table>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKED_FIELD_NAME.equals(propertyName))
        {
            setTrackedFieldName((String) propertyValue);
            return true;
        }
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
        {
            setExternalUniqueId((String) propertyValue);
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
        if (PROPERTY_COLUMN_NAME.equals(propertyName))
        {
            setColumnName((String) propertyValue);
            return true;
        }
        if (PROPERTY_ALLOCATED.equals(propertyName))
        {
            setAllocated((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_NEW_COLUMN_NAME.equals(propertyName))
        {
            setNewColumnName((String) propertyValue);
            return true;
        }
        if (PROPERTY_NEW_FIELD_TYPE.equals(propertyName))
        {
            setNewFieldType((Integer) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        // The superclass reset runs first; a fresh empty set then makes every property read as
        // unmodified.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // The superclass notification always runs first. The property is then marked modified
        // unless both values are non-null and equal: setting 5 over 5 leaves it unmarked, but
        // setting null over null marks it, because either side being null counts as a change.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // The set is created lazily because changes can arrive before any clear, for example from
        // the Column(Table) constructor through setParent.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // Only true for names recorded since the last clear; a null set means no property has
        // changed.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.Column> getColumnId()
    {
        return columnId;
    }

    public void setColumnId(ID<POType.Perf.Column> newValue)
    {
        // Every setter follows this order: keep the old value, assign, then fire, so listeners and
        // change tracking see both values and the field already holds the new one.
        ID<POType.Perf.Column> oldValue = columnId;
        columnId = newValue;
        firePropertyChange(PROPERTY_COLUMN_ID, oldValue, newValue);
    }

    public ID<POType.Perf.Table> getTableId()
    {
        return tableId;
    }

    public void setTableId(ID<POType.Perf.Table> newValue)
    {
        ID<POType.Perf.Table> oldValue = tableId;
        tableId = newValue;
        firePropertyChange(PROPERTY_TABLE_ID, oldValue, newValue);
    }

    public String getTrackedFieldName()
    {
        return trackedFieldName;
    }

    public void setTrackedFieldName(String newValue)
    {
        String oldValue = trackedFieldName;
        trackedFieldName = newValue;
        firePropertyChange(PROPERTY_TRACKED_FIELD_NAME, oldValue, newValue);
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

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String newValue)
    {
        String oldValue = columnName;
        columnName = newValue;
        firePropertyChange(PROPERTY_COLUMN_NAME, oldValue, newValue);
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

    public String getNewColumnName()
    {
        return newColumnName;
    }

    public void setNewColumnName(String newValue)
    {
        String oldValue = newColumnName;
        newColumnName = newValue;
        firePropertyChange(PROPERTY_NEW_COLUMN_NAME, oldValue, newValue);
    }

    public Integer getNewFieldType()
    {
        return newFieldType;
    }

    public void setNewFieldType(Integer newValue)
    {
        Integer oldValue = newFieldType;
        newFieldType = newValue;
        firePropertyChange(PROPERTY_NEW_FIELD_TYPE, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each property prints with its modified flag, as in columnName(true) = X, and the
        // superclass text comes last.
        buf.append(PROPERTY_COLUMN_ID + "(" + isPropertyModified(PROPERTY_COLUMN_ID) + ") = " + columnId);
        buf.append(", " + PROPERTY_TABLE_ID + "(" + isPropertyModified(PROPERTY_TABLE_ID) + ") = " + tableId);
        buf.append(", " + PROPERTY_TRACKED_FIELD_NAME + "(" + isPropertyModified(PROPERTY_TRACKED_FIELD_NAME) + ") = " + trackedFieldName);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_FIELD_TYPE + "(" + isPropertyModified(PROPERTY_FIELD_TYPE) + ") = " + fieldType);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_COLUMN_NAME + "(" + isPropertyModified(PROPERTY_COLUMN_NAME) + ") = " + columnName);
        buf.append(", " + PROPERTY_ALLOCATED + "(" + isPropertyModified(PROPERTY_ALLOCATED) + ") = " + allocated);
        buf.append(", " + PROPERTY_NEW_COLUMN_NAME + "(" + isPropertyModified(PROPERTY_NEW_COLUMN_NAME) + ") = " + newColumnName);
        buf.append(", " + PROPERTY_NEW_FIELD_TYPE + "(" + isPropertyModified(PROPERTY_NEW_FIELD_TYPE) + ") = " + newFieldType);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Emits one element per property in this fixed order through createElementWithContent,
        // then lets the superclass append its own elements after them.
        root.addContent(createElementWithContent(PROPERTY_COLUMN_ID, columnId));
        root.addContent(createElementWithContent(PROPERTY_TABLE_ID, tableId));
        root.addContent(createElementWithContent(PROPERTY_TRACKED_FIELD_NAME, trackedFieldName));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_FIELD_TYPE, fieldType));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_COLUMN_NAME, columnName));
        root.addContent(createElementWithContent(PROPERTY_ALLOCATED, allocated));
        root.addContent(createElementWithContent(PROPERTY_NEW_COLUMN_NAME, newColumnName));
        root.addContent(createElementWithContent(PROPERTY_NEW_FIELD_TYPE, newFieldType));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.Column> clonePO() throws AlraNoException
    {
        // The copy starts with null fields, so each setter call below sees a null old value and
        // marks that property modified on the copy; columnId is never set and stays null.
        Column cloning = new Column();
        // The copy reads and writes in the same versioning context as this object.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setTrackedFieldName(this.trackedFieldName);
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setFieldType(this.fieldType);
        cloning.setArchived(this.archived);
        cloning.setColumnName(this.columnName);
        cloning.setAllocated(this.allocated);
        cloning.setNewColumnName(this.newColumnName);
        cloning.setNewFieldType(this.newFieldType);
        // setParent already takes tableId from the parent; when there is no parent it clears
        // tableId, and the next line restores it from this object's stored tableId through
        // getParentId.
        cloning.setParent(this.parent);
        cloning.setTableId(getParentId());
        // The copy is flagged as a new record, which is why it carries no id.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
