/*
 * Holds one tracking-table record in memory, together with its Column children, and records which
 * of its properties have changed. Each typed setter stores the new value and then calls
 * firePropertyChange. That call notifies the superclass and adds the property name to
 * changedProperties. clearLocalModificationState empties that set again. Children live in two
 * lists: columns holds the live ones, and removed_Columns holds those detached since the last
 * syncWithServer. syncWithServer marks the detached children removed and then drops that list.
 * getPropertyValue and setPropertyValue reach the same fields by name string and pass any unknown
 * name to the superclass.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The database table that holds the tracked values of a tracking group, with its columns.<BR>
 * Unversioned: one current row in LSW_TABLE, read and written by the tracking TableDAO.
 * <strong>Child POs:</strong> {@link Column}
 */
public class Table extends AbstractRootPO<POType.Perf.Table> implements Serializable, UnversionedPO
{
    /**
     * Fixed stream version for Java serialization; changing it makes Table objects serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These strings are the keys used by getPropertyNames, getPropertyValue, setPropertyValue,
     * isPropertyModified, toString and toXML. Changing a value changes the key that name-based
     * callers see and the XML element name in the same step.
     */
    public static final String PROPERTY_TABLE_ID = "tableId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_TRACKING_GROUP_NAME = "trackingGroupName";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_TABLE_NAME = "tableName";
    public static final String PROPERTY_REP_STATUS = "repStatus";
    public static final String PROPERTY_REP_ACTION = "repAction";
    public static final String PROPERTY_NEW_TABLE_NAME = "newTableName";
    public static final String PROPERTY_NEW_CONSTR_PREFIX = "newConstrPrefix";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Primary key of the record; getId and setId read and write it, and clonePO leaves it unset on
     * the copy.
     */
    protected ID<POType.Perf.Table> tableId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected String trackingGroupName;
    protected String externalUniqueId;
    protected Timestamp archived;
    protected BigDecimal version;
    protected Timestamp lastModified;
    protected String tableName;
    protected Integer repStatus;
    protected Integer repAction;
    protected String newTableName;
    protected String newConstrPrefix;
    protected ID<POType.User> lastModifiedByUserId;
    /**
     * Live Column children, created lazily. Every method of this class reaches the field through
     * getColumns, so a null field is never dereferenced here.
     */
    protected List<Column> columns;
    /** children removed since the last syncWithServer; saved as removed */
    protected List<Column> removed_Columns;
    /**
     * Names of properties set since the last clearLocalModificationState. It stays null until the
     * first change or clear, and isPropertyModified treats null as no changes.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every field null, including both child lists and changedProperties; each of those is
     * created lazily on first use.
     */
    public Table()
    {
    }

    /**
     * The column that stores the tracked field: the column the field names, else the column with
     * the field's external unique id; null if there is none.
     */
    public Column findColumnForField(TrackedField field)
    {
        // The first pass matches the field's column id against every live column, whether archived
        // or not. If the id is set but matches nothing, the search falls through to the unique-id
        // pass instead of returning null.
        ID<POType.Perf.Column> columnId = field.getColumnId();
        if (columnId != null)
            for (Column column : getColumns())
                if (columnId.equals(column.getId()))
                    return column;
        // The second pass compares external unique ids and skips columns with an archived
        // timestamp, so an archived column can only be found by the id pass. In both passes the
        // first match in list order wins.
        String euid = field.getExternalUniqueId();
        if (euid != null)
            for (Column column : getColumns())
                if (euid.equals(column.getExternalUniqueId()) && column.getArchived() == null)
                    return column;
        // Reached when both ids of the field are null or neither pass found a match, so callers
        // must handle null.
        return null;
    }

    /**
     * Maps the generic id accessor to tableId, so setId also fires the tableId change and marks
     * that property modified.
     */
    public ID<POType.Perf.Table> getId()
    {
        return getTableId();
    }

    public void setId(ID<POType.Perf.Table> newValue)
    {
        setTableId(newValue);
    }

    /**
     * Declared final, so every subclass reports this same type.
     */
    public final POType getPOType()
    {
        return POType.Perf.Table;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds the thirteen names declared above to the collection the superclass returns, after
        // its inherited names.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TABLE_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_TRACKING_GROUP_NAME);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_VERSION);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_TABLE_NAME);
        result.add(PROPERTY_REP_STATUS);
        result.add(PROPERTY_REP_ACTION);
        result.add(PROPERTY_NEW_TABLE_NAME);
        result.add(PROPERTY_NEW_CONSTR_PREFIX);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // A plain chain of string comparisons; any name not listed here, including null, is
        // answered by the superclass.
        if (PROPERTY_TABLE_ID.equals(propertyName))
            return tableId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_TRACKING_GROUP_NAME.equals(propertyName))
            return trackingGroupName;
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
            return externalUniqueId;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_VERSION.equals(propertyName))
            return version;
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
            return lastModified;
        if (PROPERTY_TABLE_NAME.equals(propertyName))
            return tableName;
        if (PROPERTY_REP_STATUS.equals(propertyName))
            return repStatus;
        if (PROPERTY_REP_ACTION.equals(propertyName))
            return repAction;
        if (PROPERTY_NEW_TABLE_NAME.equals(propertyName))
            return newTableName;
        if (PROPERTY_NEW_CONSTR_PREFIX.equals(propertyName))
            return newConstrPrefix;
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each cast is unchecked, so a value of the wrong class throws ClassCastException; the ID
     * casts check only for ID, not its type parameter. Each match goes through the typed setter so
     * change tracking still runs, and true means the name was handled here.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TABLE_ID.equals(propertyName))
        {
            setTableId((ID<POType.Perf.Table>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_TRACKING_GROUP_NAME.equals(propertyName))
        {
            setTrackingGroupName((String) propertyValue);
            return true;
        }
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
        {
            setExternalUniqueId((String) propertyValue);
            return true;
        }
        if (PROPERTY_ARCHIVED.equals(propertyName))
        {
            setArchived((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_VERSION.equals(propertyName))
        {
            setVersion((BigDecimal) propertyValue);
            return true;
        }
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TABLE_NAME.equals(propertyName))
        {
            setTableName((String) propertyValue);
            return true;
        }
        if (PROPERTY_REP_STATUS.equals(propertyName))
        {
            setRepStatus((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_REP_ACTION.equals(propertyName))
        {
            setRepAction((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_NEW_TABLE_NAME.equals(propertyName))
        {
            setNewTableName((String) propertyValue);
            return true;
        }
        if (PROPERTY_NEW_CONSTR_PREFIX.equals(propertyName))
        {
            setNewConstrPrefix((String) propertyValue);
            return true;
        }
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        // Names not handled above are left to the superclass, and its result is what the caller
        // gets.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // The superclass resets its own state first. A new set then replaces the old one, so
        // isPropertyModified returns false for every name until the next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A property counts as modified whenever either value is null, so setting null over null
        // still marks it. Setting a value equal to the current one, such as setTableName("A") over
        // "A", leaves the flag as it was rather than clearing it.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // The set is created on first use, so marking works before any
        // clearLocalModificationState. Passing false removes a name, which firePropertyChange in
        // this class never does.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.Table> getTableId()
    {
        return tableId;
    }

    public void setTableId(ID<POType.Perf.Table> newValue)
    {
        // The old value is captured before the field is overwritten so the change event carries
        // both values; the same three steps repeat in every setter below.
        ID<POType.Perf.Table> oldValue = tableId;
        tableId = newValue;
        firePropertyChange(PROPERTY_TABLE_ID, oldValue, newValue);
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

    public String getTrackingGroupName()
    {
        return trackingGroupName;
    }

    public void setTrackingGroupName(String newValue)
    {
        String oldValue = trackingGroupName;
        trackingGroupName = newValue;
        firePropertyChange(PROPERTY_TRACKING_GROUP_NAME, oldValue, newValue);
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

    public BigDecimal getVersion()
    {
        return version;
    }

    public void setVersion(BigDecimal newValue)
    {
        BigDecimal oldValue = version;
        version = newValue;
        firePropertyChange(PROPERTY_VERSION, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String newValue)
    {
        String oldValue = tableName;
        tableName = newValue;
        firePropertyChange(PROPERTY_TABLE_NAME, oldValue, newValue);
    }

    public Integer getRepStatus()
    {
        return repStatus;
    }

    public void setRepStatus(Integer newValue)
    {
        Integer oldValue = repStatus;
        repStatus = newValue;
        firePropertyChange(PROPERTY_REP_STATUS, oldValue, newValue);
    }

    public Integer getRepAction()
    {
        return repAction;
    }

    public void setRepAction(Integer newValue)
    {
        Integer oldValue = repAction;
        repAction = newValue;
        firePropertyChange(PROPERTY_REP_ACTION, oldValue, newValue);
    }

    public String getNewTableName()
    {
        return newTableName;
    }

    public void setNewTableName(String newValue)
    {
        String oldValue = newTableName;
        newTableName = newValue;
        firePropertyChange(PROPERTY_NEW_TABLE_NAME, oldValue, newValue);
    }

    public String getNewConstrPrefix()
    {
        return newConstrPrefix;
    }

    public void setNewConstrPrefix(String newValue)
    {
        String oldValue = newConstrPrefix;
        newConstrPrefix = newValue;
        firePropertyChange(PROPERTY_NEW_CONSTR_PREFIX, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * The Column children; never null.
     */
    public List<Column> getColumns()
    {
        // On a fresh Table the first call allocates an empty list. Later calls return that same
        // list, so changes made through it change the live children directly.
        if (columns == null)
            columns = CollectionsFactory.newArrayList();
        return columns;
    }

    /**
     * The children removed since the last syncWithServer; null if none.
     */
    public List<Column> getRemovedColumns()
    {
        // Returns the field itself, not a copy, and returns null rather than an empty list when
        // nothing was removed since the last sync.
        return removed_Columns;
    }

    /**
     * Creates a new child owned by this PO and adds it.
     */
    public Column addColumn()
    {
        // The new Column receives this table in its constructor, is appended at the end of the
        // list, and is then announced through fireObjectAdded.
        Column result = new Column(this);
        getColumns().add(result);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Adds a child; a child waiting in the removed list is taken out of it and counts as modified again.
     */
    public Column addColumn(Column child)
    {
        // A child still in the removed list was never synced away, so it comes back as modified
        // rather than new. If the child is not in that list, remove returns false and its state is
        // left alone.
        if (removed_Columns != null && removed_Columns.remove(child))
            child.setRecordState(RECORD_STATE_MODIFIED);
        // A child already in removed state, such as one detached before the last syncWithServer,
        // comes back as new together with its own children.
        if (child.getRecordState() == RECORD_STATE_REMOVED)
            child.setRecordStateRecursively(RECORD_STATE_NEW);
        // The child is appended even if it is already in the list, so adding it twice gives a
        // duplicate entry.
        getColumns().add(child);
        // The parent is set after the state changes and before the event fires, so listeners see a
        // child that is already attached to this table.
        child.setParent(this);
        fireObjectAdded(child);
        return child;
    }

    /**
     * Detaches a child and keeps it in the removed list, so the next save removes it.
     */
    public void removeColumn(Column child)
    {
        // A child that is not in the live list is still recorded as removed, and removing the same
        // child twice records it twice.
        getColumns().remove(child);
        if (removed_Columns == null)
            removed_Columns = new ArrayList<Column>();
        // The child keeps its current record state until syncWithServer marks it removed.
        removed_Columns.add(child);
        fireObjectRemoved(child);
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
        // The state goes to this PO first and then to each live child; children waiting in
        // removed_Columns are not touched.
        for (Column child : getColumns())
            child.setRecordStateRecursively(newState);
    }

    /**
     * Syncs this PO and its children; the removed children are marked removed and forgotten.
     */
    public void syncWithServer(Map updates)
    {
        // Order matters here. This PO syncs first, then each live child with the same updates map,
        // and only then do the removed children get removed state.
        super.syncWithServer(updates);
        for (Column child : getColumns())
            child.syncWithServer(updates);
        if (removed_Columns != null)
        {
            for (Column child : removed_Columns)
                child.setRecordState(RECORD_STATE_REMOVED);
            // Dropping the list ends the pending removals. After that, isLocallyModified no longer
            // counts them, and addColumn of such a child restores it as new instead of modified.
            removed_Columns = null;
        }
    }

    public boolean isLocallyModified()
    {
        if (super.isLocallyModified())
            return true;
        // Pending removals count as a local modification even when no property changed, but an
        // empty non-null list does not.
        if (removed_Columns != null && !removed_Columns.isEmpty())
            return true;
        // Only live children are checked, and the loop stops at the first modified one.
        for (Column child : getColumns())
            if (child.isLocallyModified())
                return true;
        return false;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry reads name(flag) = value, for example tableId(false) = null. The superclass
        // text follows after a final comma.
        buf.append(PROPERTY_TABLE_ID + "(" + isPropertyModified(PROPERTY_TABLE_ID) + ") = " + tableId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_TRACKING_GROUP_NAME + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_NAME) + ") = " + trackingGroupName);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_VERSION + "(" + isPropertyModified(PROPERTY_VERSION) + ") = " + version);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_TABLE_NAME + "(" + isPropertyModified(PROPERTY_TABLE_NAME) + ") = " + tableName);
        buf.append(", " + PROPERTY_REP_STATUS + "(" + isPropertyModified(PROPERTY_REP_STATUS) + ") = " + repStatus);
        buf.append(", " + PROPERTY_REP_ACTION + "(" + isPropertyModified(PROPERTY_REP_ACTION) + ") = " + repAction);
        buf.append(", " + PROPERTY_NEW_TABLE_NAME + "(" + isPropertyModified(PROPERTY_NEW_TABLE_NAME) + ") = " + newTableName);
        buf.append(", " + PROPERTY_NEW_CONSTR_PREFIX + "(" + isPropertyModified(PROPERTY_NEW_CONSTR_PREFIX) + ") = " + newConstrPrefix);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Adds one element per property, in the same order as toString, calling
        // createElementWithContent whether or not the value is null.
        root.addContent(createElementWithContent(PROPERTY_TABLE_ID, tableId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_NAME, trackingGroupName));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_VERSION, version));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_TABLE_NAME, tableName));
        root.addContent(createElementWithContent(PROPERTY_REP_STATUS, repStatus));
        root.addContent(createElementWithContent(PROPERTY_REP_ACTION, repAction));
        root.addContent(createElementWithContent(PROPERTY_NEW_TABLE_NAME, newTableName));
        root.addContent(createElementWithContent(PROPERTY_NEW_CONSTR_PREFIX, newConstrPrefix));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        // The superclass appends its own elements after these, under the same root.
        super.toXML(root);
    }

    /**
     * A copy without the id and with copies of the children, with record state new.
     */
    public AbstractPO<POType.Perf.Table> clonePO() throws AlraNoException
    {
        // setTableId is never called, so the copy has no id. Every other property goes through its
        // setter, and each one is marked modified on the copy because the fresh Table starts with
        // all fields null.
        Table cloning = new Table();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setSystemId(this.systemId);
        cloning.setTrackingGroupName(this.trackingGroupName);
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setArchived(this.archived);
        cloning.setVersion(this.version);
        cloning.setLastModified(this.lastModified);
        cloning.setTableName(this.tableName);
        cloning.setRepStatus(this.repStatus);
        cloning.setRepAction(this.repAction);
        cloning.setNewTableName(this.newTableName);
        cloning.setNewConstrPrefix(this.newConstrPrefix);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        // Each child is cloned and attached through addColumn, which sets the copy as its parent.
        // The copy has no removed list, so only the removed-state check in addColumn can change a
        // child's state.
        for (Column child : getColumns())
            cloning.addColumn((Column) child.clonePO());
        // This runs last so the copy counts as new, whatever the setters and child additions did
        // to its state.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
