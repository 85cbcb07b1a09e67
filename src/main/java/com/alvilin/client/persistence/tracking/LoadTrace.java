/*
 * Holds one load trace record as a persistent object whose nine fields can be reached through
 * typed getters and setters or through string-keyed property access. Each typed setter assigns its
 * field and then calls firePropertyChange. That call forwards to the base class and records the
 * property name in changedProperties unless the old and new values are both non-null and equal.
 * clearLocalModificationState replaces that set with an empty one. The PROPERTY_ constants tie
 * together property lookup, change tracking, toString and toXML, and clonePO builds its copy
 * through the same setters.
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * The trace of one load of tracking data sent by a process server: when it was received, validated, loaded, deleted or requeued, and its status.<BR>
 * Unversioned: one current row in LSW_LOAD_TRACE, read and written by the tracking LoadTraceDAO.
 */
public class LoadTrace extends AbstractRootPO<POType.Perf.LoadTrace> implements Serializable, UnversionedPO
{
    /**
     * Java serialization compares this value with the one stored in the stream, so changing it
     * makes earlier serialized forms of this class unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each name serves as the key for getPropertyValue and setPropertyValue, as the entry in
     * changedProperties and as the label in toString and the XML element names, so renaming one
     * changes all of these together.
     */
    public static final String PROPERTY_LOAD_TRACE_ID = "loadTraceId";
    public static final String PROPERTY_SYNCHRONIZATION_EUID = "synchronizationEuid";
    public static final String PROPERTY_LOAD_TYPE = "loadType";
    public static final String PROPERTY_TIME_RECEIVED = "timeReceived";
    public static final String PROPERTY_TIME_VALIDATED = "timeValidated";
    public static final String PROPERTY_TIME_LOADED = "timeLoaded";
    public static final String PROPERTY_TIME_DELETED = "timeDeleted";
    public static final String PROPERTY_TIME_REQUEUED = "timeRequeued";
    public static final String PROPERTY_STATUS = "status";

    /**
     * Backs getId and setId, so a change of identity is tracked in changedProperties like any
     * other property.
     */
    protected ID<POType.Perf.LoadTrace> loadTraceId;
    protected String synchronizationEuid;
    /**
     * The setter does not check this value against the load type constants below; any Integer, or
     * null, is stored.
     */
    protected Integer loadType;
    /**
     * The five timestamps are independent fields: nothing in this class orders them or requires
     * one to be set before another.
     */
    protected Timestamp timeReceived;
    protected Timestamp timeValidated;
    protected Timestamp timeLoaded;
    protected Timestamp timeDeleted;
    protected Timestamp timeRequeued;
    protected Integer status;
    /**
     * Names of the properties given a different value since the last clearLocalModificationState.
     * The field stays null until the first change or clear, and isPropertyModified reads null as
     * nothing changed.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every field null and changedProperties unset; LoadTraceFactory.create builds new
     * objects through this constructor.
     */
    public LoadTrace()
    {
    }

    /** load types */
    public static final Integer DEFINITION_LOAD_TYPE = Integer.valueOf(1);
    public static final Integer DATA_LOAD_TYPE = Integer.valueOf(2);

    /**
     * Statuses of a load. While the data is still being received the status is one of these; once
     * it is all received, 50 is added to it (and kept through the later changes).
     */
    public static final Integer RECEIVED_STATUS = Integer.valueOf(1);
    public static final Integer VALIDATION_SUCCEEDED_STATUS = Integer.valueOf(2);
    public static final Integer VALIDATION_FAILED_STATUS = Integer.valueOf(3);
    public static final Integer LOAD_SUCCEEDED_STATUS = Integer.valueOf(4);
    public static final Integer LOAD_FAILED_STATUS = Integer.valueOf(5);
    public static final Integer VALIDATION_FAILED_RECORD_DELETED_STATUS = Integer.valueOf(6);
    public static final Integer LOAD_FAILED_RECORD_DELETED_STATUS = Integer.valueOf(7);
    public static final Integer REQUEUED_STATUS = Integer.valueOf(8);

    /**
     * Answers from loadTraceId, so the base-class identity and the loadTraceId property cannot
     * diverge.
     */
    public ID<POType.Perf.LoadTrace> getId()
    {
        return getLoadTraceId();
    }

    /**
     * Goes through setLoadTraceId, so assigning an id marks loadTraceId as modified.
     */
    public void setId(ID<POType.Perf.LoadTrace> newValue)
    {
        setLoadTraceId(newValue);
    }

    /**
     * Declared final, so no subclass can report another type; LoadTraceFactory.getPOType returns
     * the same POType.Perf.LoadTrace.
     */
    public final POType getPOType()
    {
        return POType.Perf.LoadTrace;
    }

    /**
     * Adds this class's nine names to the collection the superclass returns and calls add on it
     * directly, so that collection must accept additions.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_LOAD_TRACE_ID);
        result.add(PROPERTY_SYNCHRONIZATION_EUID);
        result.add(PROPERTY_LOAD_TYPE);
        result.add(PROPERTY_TIME_RECEIVED);
        result.add(PROPERTY_TIME_VALIDATED);
        result.add(PROPERTY_TIME_LOADED);
        result.add(PROPERTY_TIME_DELETED);
        result.add(PROPERTY_TIME_REQUEUED);
        result.add(PROPERTY_STATUS);
        return result;
    }

    /**
     * Calls equals on each constant rather than on the argument, so a null name matches none of
     * them and passes to the superclass along with any unknown name.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_LOAD_TRACE_ID.equals(propertyName))
            return loadTraceId;
        if (PROPERTY_SYNCHRONIZATION_EUID.equals(propertyName))
            return synchronizationEuid;
        if (PROPERTY_LOAD_TYPE.equals(propertyName))
            return loadType;
        if (PROPERTY_TIME_RECEIVED.equals(propertyName))
            return timeReceived;
        if (PROPERTY_TIME_VALIDATED.equals(propertyName))
            return timeValidated;
        if (PROPERTY_TIME_LOADED.equals(propertyName))
            return timeLoaded;
        if (PROPERTY_TIME_DELETED.equals(propertyName))
            return timeDeleted;
        if (PROPERTY_TIME_REQUEUED.equals(propertyName))
            return timeRequeued;
        if (PROPERTY_STATUS.equals(propertyName))
            return status;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts the value to the field's type before calling the typed setter, so a value of the wrong
     * type throws ClassCastException. A null passes every cast and clears the field. For the ID
     * casts, erasure means only the raw ID class is checked at runtime, which is why the unchecked
     * warning is suppressed. Returns true for this class's own names and otherwise returns
     * whatever the superclass answers.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_LOAD_TRACE_ID.equals(propertyName))
        {
            setLoadTraceId((ID<POType.Perf.LoadTrace>) propertyValue);
            return true;
        }
        if (PROPERTY_SYNCHRONIZATION_EUID.equals(propertyName))
        {
            setSynchronizationEuid((String) propertyValue);
            return true;
        }
        if (PROPERTY_LOAD_TYPE.equals(propertyName))
        {
            setLoadType((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_RECEIVED.equals(propertyName))
        {
            setTimeReceived((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_VALIDATED.equals(propertyName))
        {
            setTimeValidated((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_LOADED.equals(propertyName))
        {
            setTimeLoaded((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_DELETED.equals(propertyName))
        {
            setTimeDeleted((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_TIME_REQUEUED.equals(propertyName))
        {
            setTimeRequeued((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_STATUS.equals(propertyName))
        {
            setStatus((Integer) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Lets the superclass reset its own state first, then swaps in a fresh empty set rather than
     * clearing the old one. After this, isPropertyModified is false for every name until a setter
     * runs again.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Always forwards to the superclass before doing anything else, then decides whether to mark
     * the property as modified.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Counts as a change unless both values are non-null and equal. For example,
        // setTimeDeleted(null) on a fresh object marks timeDeleted as modified, because a null to
        // null assignment passes the first test. Setting status from 4 to another Integer holding
        // 4 leaves the flag as it was.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use, because setters can fire before any
     * clearLocalModificationState call, as they do on the new object in clonePO. Passing false
     * removes the name.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    /**
     * A null set means no change has been recorded since construction, so the answer is false.
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.LoadTrace> getLoadTraceId()
    {
        return loadTraceId;
    }

    /**
     * The field is assigned before firePropertyChange runs, so code reached from that call already
     * sees the new value through the getter. Every setter below keeps the same order.
     */
    public void setLoadTraceId(ID<POType.Perf.LoadTrace> newValue)
    {
        ID<POType.Perf.LoadTrace> oldValue = loadTraceId;
        loadTraceId = newValue;
        firePropertyChange(PROPERTY_LOAD_TRACE_ID, oldValue, newValue);
    }

    public String getSynchronizationEuid()
    {
        return synchronizationEuid;
    }

    public void setSynchronizationEuid(String newValue)
    {
        String oldValue = synchronizationEuid;
        synchronizationEuid = newValue;
        firePropertyChange(PROPERTY_SYNCHRONIZATION_EUID, oldValue, newValue);
    }

    public Integer getLoadType()
    {
        return loadType;
    }

    public void setLoadType(Integer newValue)
    {
        Integer oldValue = loadType;
        loadType = newValue;
        firePropertyChange(PROPERTY_LOAD_TYPE, oldValue, newValue);
    }

    public Timestamp getTimeReceived()
    {
        return timeReceived;
    }

    /**
     * The Timestamp is kept by reference, not copied, so later changes to the caller's object
     * alter this field without marking it as modified. The same holds for the other timestamp
     * setters.
     */
    public void setTimeReceived(Timestamp newValue)
    {
        Timestamp oldValue = timeReceived;
        timeReceived = newValue;
        firePropertyChange(PROPERTY_TIME_RECEIVED, oldValue, newValue);
    }

    public Timestamp getTimeValidated()
    {
        return timeValidated;
    }

    public void setTimeValidated(Timestamp newValue)
    {
        Timestamp oldValue = timeValidated;
        timeValidated = newValue;
        firePropertyChange(PROPERTY_TIME_VALIDATED, oldValue, newValue);
    }

    public Timestamp getTimeLoaded()
    {
        return timeLoaded;
    }

    public void setTimeLoaded(Timestamp newValue)
    {
        Timestamp oldValue = timeLoaded;
        timeLoaded = newValue;
        firePropertyChange(PROPERTY_TIME_LOADED, oldValue, newValue);
    }

    public Timestamp getTimeDeleted()
    {
        return timeDeleted;
    }

    public void setTimeDeleted(Timestamp newValue)
    {
        Timestamp oldValue = timeDeleted;
        timeDeleted = newValue;
        firePropertyChange(PROPERTY_TIME_DELETED, oldValue, newValue);
    }

    public Timestamp getTimeRequeued()
    {
        return timeRequeued;
    }

    public void setTimeRequeued(Timestamp newValue)
    {
        Timestamp oldValue = timeRequeued;
        timeRequeued = newValue;
        firePropertyChange(PROPERTY_TIME_REQUEUED, oldValue, newValue);
    }

    public Integer getStatus()
    {
        return status;
    }

    /**
     * Accepts any Integer. The modified flag compares values with Integer.equals, so two distinct
     * Integer objects holding the same value count as unchanged.
     */
    public void setStatus(Integer newValue)
    {
        Integer oldValue = status;
        status = newValue;
        firePropertyChange(PROPERTY_STATUS, oldValue, newValue);
    }

    /**
     * Each entry reads name(modified) = value. For example, after setStatus(4) on a fresh object,
     * the status entry reads status(true) = 4. The superclass text comes last.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_LOAD_TRACE_ID + "(" + isPropertyModified(PROPERTY_LOAD_TRACE_ID) + ") = " + loadTraceId);
        buf.append(", " + PROPERTY_SYNCHRONIZATION_EUID + "(" + isPropertyModified(PROPERTY_SYNCHRONIZATION_EUID) + ") = " + synchronizationEuid);
        buf.append(", " + PROPERTY_LOAD_TYPE + "(" + isPropertyModified(PROPERTY_LOAD_TYPE) + ") = " + loadType);
        buf.append(", " + PROPERTY_TIME_RECEIVED + "(" + isPropertyModified(PROPERTY_TIME_RECEIVED) + ") = " + timeReceived);
        buf.append(", " + PROPERTY_TIME_VALIDATED + "(" + isPropertyModified(PROPERTY_TIME_VALIDATED) + ") = " + timeValidated);
        buf.append(", " + PROPERTY_TIME_LOADED + "(" + isPropertyModified(PROPERTY_TIME_LOADED) + ") = " + timeLoaded);
        buf.append(", " + PROPERTY_TIME_DELETED + "(" + isPropertyModified(PROPERTY_TIME_DELETED) + ") = " + timeDeleted);
        buf.append(", " + PROPERTY_TIME_REQUEUED + "(" + isPropertyModified(PROPERTY_TIME_REQUEUED) + ") = " + timeRequeued);
        buf.append(", " + PROPERTY_STATUS + "(" + isPropertyModified(PROPERTY_STATUS) + ") = " + status);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Appends one child per property in declaration order and passes null values unchanged to
     * createElementWithContent. The superclass then adds its own children to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_LOAD_TRACE_ID, loadTraceId));
        root.addContent(createElementWithContent(PROPERTY_SYNCHRONIZATION_EUID, synchronizationEuid));
        root.addContent(createElementWithContent(PROPERTY_LOAD_TYPE, loadType));
        root.addContent(createElementWithContent(PROPERTY_TIME_RECEIVED, timeReceived));
        root.addContent(createElementWithContent(PROPERTY_TIME_VALIDATED, timeValidated));
        root.addContent(createElementWithContent(PROPERTY_TIME_LOADED, timeLoaded));
        root.addContent(createElementWithContent(PROPERTY_TIME_DELETED, timeDeleted));
        root.addContent(createElementWithContent(PROPERTY_TIME_REQUEUED, timeRequeued));
        root.addContent(createElementWithContent(PROPERTY_STATUS, status));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.LoadTrace> clonePO() throws AlraNoException
    {
        // Copies each value through its setter, so every copied property is marked as modified on
        // the clone, nulls included, because the new object starts with no recorded changes.
        LoadTrace cloning = new LoadTrace();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setSynchronizationEuid(this.synchronizationEuid);
        cloning.setLoadType(this.loadType);
        cloning.setTimeReceived(this.timeReceived);
        cloning.setTimeValidated(this.timeValidated);
        cloning.setTimeLoaded(this.timeLoaded);
        cloning.setTimeDeleted(this.timeDeleted);
        cloning.setTimeRequeued(this.timeRequeued);
        cloning.setStatus(this.status);
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
