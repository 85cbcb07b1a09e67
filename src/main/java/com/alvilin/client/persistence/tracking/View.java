/*
 * Holds one view definition as a persistent object with six stored properties: view id, system id,
 * table id, view type, name and created date. Each is reached through typed accessors or by name,
 * and there is also a table name and a column list that live only in memory. Every stored setter
 * saves the old value, assigns the field and calls firePropertyChange, which records the name in
 * changedProperties; isPropertyModified and toString read that set, and
 * clearLocalModificationState resets it. The view type decides whether isTrackingGroup or isSystem
 * answers true. clonePO copies every stored property except the id into a new record through the
 * setters.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * A database view over a tracking table.<BR>
 * Unversioned: one current row in LSW_VIEW, read and written by the tracking ViewDAO.
 */
public class View extends AbstractRootPO<POType.Perf.View> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_VIEW_ID = "viewId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_TABLE_ID = "tableId";
    public static final String PROPERTY_VIEW_TYPE = "viewType";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_CREATED_DATE = "createdDate";

    protected ID<POType.Perf.View> viewId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected ID<POType.Perf.Table> tableId;
    protected Integer viewType;
    protected String name;
    protected Timestamp createdDate;
    /**
     * Names changed since the last clear; null until the first change or clear, which
     * isPropertyModified reads as no change.
     */
    protected Set<String> changedProperties;

    public View()
    {
    }

    /** view types */
    public static final Integer TRACKING_GROUP_VIEW_TYPE = Integer.valueOf(0);
    public static final Integer SYSTEM_VIEW_TYPE = Integer.valueOf(1);

    /** the table the view is over and its columns (column name, alias); not stored with the view */
    protected transient String tableName;
    /**
     * Unlike the stored properties, tableName and columns have no property name and fire no change
     * event. They are also left out of getPropertyNames, toString, toXML and clonePO.
     */
    protected transient List<Pair<String, String>> columns;

    public boolean isTrackingGroup()
    {
        // Calls equals on the constant, so a null viewType gives false here and in isSystem
        // instead of throwing. A viewType of 0 gives true here, 1 gives true in isSystem, and any
        // other value gives false in both.
        return TRACKING_GROUP_VIEW_TYPE.equals(viewType);
    }

    public boolean isSystem()
    {
        return SYSTEM_VIEW_TYPE.equals(viewType);
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        // Plain assignment with no change event, so isPropertyModified never reports the table
        // name.
        this.tableName = tableName;
    }

    /**
     * The columns of the view as (column name, alias) pairs; null if not set.
     */
    public List<Pair<String, String>> getColumns()
    {
        return columns;
    }

    public void setColumns(List<Pair<String, String>> columns)
    {
        // Keeps the caller's list itself rather than a copy, so later edits to that list show
        // through getColumns.
        this.columns = columns;
    }

    public ID<POType.Perf.View> getId()
    {
        // The PO id is the viewId property; setId goes through setViewId and so fires its change
        // event.
        return getViewId();
    }

    public void setId(ID<POType.Perf.View> newValue)
    {
        setViewId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.View;
    }

    public Collection<String> getPropertyNames()
    {
        // Appends the six stored names after the inherited ones; the in-memory table name and
        // columns are not properties.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_VIEW_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_TABLE_ID);
        result.add(PROPERTY_VIEW_TYPE);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_CREATED_DATE);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Null and unknown names reach the superclass, because equals is called on the constants.
        if (PROPERTY_VIEW_ID.equals(propertyName))
            return viewId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_TABLE_ID.equals(propertyName))
            return tableId;
        if (PROPERTY_VIEW_TYPE.equals(propertyName))
            return viewType;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_CREATED_DATE.equals(propertyName))
            return createdDate;
        return super.getPropertyValue(propertyName);
    }

    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true for the six names handled here. A value of the wrong class, e.g. a Long for
        // viewType, raises ClassCastException before any field changes. Other names go to the
        // superclass.
        if (PROPERTY_VIEW_ID.equals(propertyName))
        {
            setViewId((ID<POType.Perf.View>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_TABLE_ID.equals(propertyName))
        {
            setTableId((ID<POType.Perf.Table>) propertyValue);
            return true;
        }
        if (PROPERTY_VIEW_TYPE.equals(propertyName))
        {
            setViewType((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_NAME.equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        if (PROPERTY_CREATED_DATE.equals(propertyName))
        {
            setCreatedDate((Timestamp) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Starts a fresh empty set, so later changes are counted from this point.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A null on either side counts as a change, so viewType from null to 0 is marked, and so
        // is null to null. 1 to 1 leaves the set as it was.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Created lazily, so a change before any clear is still recorded.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // False both when nothing has been recorded yet and when the name is absent from the set.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.View> getViewId()
    {
        return viewId;
    }

    public void setViewId(ID<POType.Perf.View> newValue)
    {
        ID<POType.Perf.View> oldValue = viewId;
        viewId = newValue;
        firePropertyChange(PROPERTY_VIEW_ID, oldValue, newValue);
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public void setSystemId(ID<POType.Perf.SystemDefinition> newValue)
    {
        ID<POType.Perf.SystemDefinition> oldValue = systemId;
        systemId = newValue;
        firePropertyChange(PROPERTY_SYSTEM_ID, oldValue, newValue);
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

    public Integer getViewType()
    {
        return viewType;
    }

    public void setViewType(Integer newValue)
    {
        Integer oldValue = viewType;
        viewType = newValue;
        firePropertyChange(PROPERTY_VIEW_TYPE, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        String oldValue = name;
        name = newValue;
        // the name is also the display name of the PO
        super.setName(newValue);
        // The inherited name already holds the new value when the change event fires.
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public Timestamp getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Timestamp newValue)
    {
        Timestamp oldValue = createdDate;
        createdDate = newValue;
        firePropertyChange(PROPERTY_CREATED_DATE, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Lists each stored property as name(modified) = value, e.g. viewType(true) = 1, with the
        // superclass text appended last. tableName and columns do not appear.
        buf.append(PROPERTY_VIEW_ID + "(" + isPropertyModified(PROPERTY_VIEW_ID) + ") = " + viewId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_TABLE_ID + "(" + isPropertyModified(PROPERTY_TABLE_ID) + ") = " + tableId);
        buf.append(", " + PROPERTY_VIEW_TYPE + "(" + isPropertyModified(PROPERTY_VIEW_TYPE) + ") = " + viewType);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_CREATED_DATE + "(" + isPropertyModified(PROPERTY_CREATED_DATE) + ") = " + createdDate);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Children are written in property order before the inherited content; a null field is
        // passed to createElementWithContent as it is.
        root.addContent(createElementWithContent(PROPERTY_VIEW_ID, viewId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_TABLE_ID, tableId));
        root.addContent(createElementWithContent(PROPERTY_VIEW_TYPE, viewType));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_CREATED_DATE, createdDate));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.View> clonePO() throws AlraNoException
    {
        // viewId is not copied, so the copy has no id; tableName and columns stay null.
        View cloning = new View();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setSystemId(this.systemId);
        cloning.setTableId(this.tableId);
        cloning.setViewType(this.viewType);
        // Goes through setName, so the copy's inherited name is set as well.
        cloning.setName(this.name);
        cloning.setCreatedDate(this.createdDate);
        // Set after the setters, so the copy ends as new with systemId, tableId, viewType, name
        // and createdDate all marked modified, even those that were null.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
