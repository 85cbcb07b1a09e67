/*
 * Holds one timing interval as a root persistence object together with its TimingIntervalBound
 * children, and tracks what changed so that a save knows what to write. Each setter passes the old
 * and new value to firePropertyChange, which records the property name in changedProperties, and
 * clearLocalModificationState empties that set again. Children join through
 * addTimingIntervalBound, which sets their parent; removed children wait in a separate list until
 * syncWithServer marks them removed and drops the list. Generic access by name, toString and toXML
 * all cover the same twelve properties and pass anything else on to the superclass. Bounds can be
 * looked up by their type (start or end) and by tracking point id.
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
 * A timing interval: the time between its start and end tracking points, with its bounds.<BR>
 * Unversioned: one current row in LSW_TIMING_INTERVAL, read and written by the tracking TimingIntervalDAO.
 * <strong>Child POs:</strong> {@link TimingIntervalBound}
 */
public class TimingInterval extends AbstractRootPO<POType.Perf.TimingInterval> implements Serializable, UnversionedPO
{
    private static final long serialVersionUID = 1L;

    /**
     * These names are the keys for getPropertyValue and setPropertyValue, the labels in toString,
     * the XML element names in toXML, and the entries in changedProperties.
     */
    public static final String PROPERTY_TIMING_INTERVAL_ID = "timingIntervalId";
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_IS_AUTO = "isAuto";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_START_BOUND = "startBound";
    public static final String PROPERTY_END_BOUND = "endBound";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";

    /**
     * Not copied by clonePO, so a clone starts without an id until one is assigned.
     */
    protected ID<POType.Perf.TimingInterval> timingIntervalId;
    protected ID<POType.Perf.SystemDefinition> systemId;
    protected String externalUniqueId;
    protected Boolean isAuto;
    protected String name;
    protected String description;
    protected Integer startBound;
    protected Integer endBound;
    protected Timestamp archived;
    protected BigDecimal version;
    protected ID<POType.User> lastModifiedByUserId;
    protected Timestamp lastModified;
    /**
     * Created lazily by getTimingIntervalBounds, so code inside this class reads it through that
     * getter rather than through the field.
     */
    protected List<TimingIntervalBound> timingIntervalBounds;
    /** children removed since the last syncWithServer; saved as removed */
    protected List<TimingIntervalBound> removed_TimingIntervalBounds;
    /**
     * Stays null until the first change or until clearLocalModificationState runs;
     * isPropertyModified and setPropertyModified both accept the null state.
     */
    protected Set<String> changedProperties;

    public TimingInterval()
    {
    }

    /** bound types: the interval starts (ends) at the earliest or the latest of its bound points */
    public static final Integer EARLIEST_TYPE = Integer.valueOf(0);
    public static final Integer LATEST_TYPE = Integer.valueOf(1);

    /**
     * The bound type of a bound name ("earliest" or "latest").
     *
     * @throws IllegalArgumentException for any other name
     */
    public static Integer getBoundType(String boundName)
    {
        // The match is exact and case-sensitive, so "Earliest" or a null name falls through to the
        // exception; for example, null gives the message "Unknown timing interval bound type:
        // null".
        if ("earliest".equals(boundName))
            return EARLIEST_TYPE;
        if ("latest".equals(boundName))
            return LATEST_TYPE;
        throw new IllegalArgumentException("Unknown timing interval bound type: " + boundName);
    }

    /**
     * The start bounds, by tracking point id.
     */
    public Map<ID, TimingIntervalBound> getStartBounds()
    {
        // Builds a new map on each call, so changes to the returned map do not touch the children.
        return getBounds(TimingIntervalBound.INTERVAL_START);
    }

    /**
     * The end bounds, by tracking point id.
     */
    public Map<ID, TimingIntervalBound> getEndBounds()
    {
        return getBounds(TimingIntervalBound.INTERVAL_END);
    }

    /**
     * When two bounds of the same type share one tracking point id, the later one in the child
     * list replaces the earlier one. For example, the bounds [A(start, p1), B(start, p1)] give {p1
     * -> B}.
     */
    private Map<ID, TimingIntervalBound> getBounds(Integer boundType)
    {
        Map<ID, TimingIntervalBound> result = CollectionsFactory.newHashMap();
        // A child whose bound value is null never matches, because equals is called on the
        // requested type and not on the child's value.
        for (TimingIntervalBound bound : getTimingIntervalBounds())
            if (boundType.equals(bound.getBound()))
                result.put(bound.getTrackingPointId(), bound);
        return result;
    }

    /**
     * The start bound at this tracking point, or null.
     */
    public TimingIntervalBound findStartingBound(ID<POType.Perf.TrackingPoint> trackingPointId)
    {
        return findBound(TimingIntervalBound.INTERVAL_START, trackingPointId);
    }

    /**
     * The end bound at this tracking point, or null.
     */
    public TimingIntervalBound findEndingBound(ID<POType.Perf.TrackingPoint> trackingPointId)
    {
        return findBound(TimingIntervalBound.INTERVAL_END, trackingPointId);
    }

    /**
     * Unlike getBounds, this returns the first match in list order; with duplicates [A, B] at one
     * point it returns A, while getStartBounds maps that point to B.
     */
    private TimingIntervalBound findBound(Integer boundType, ID<POType.Perf.TrackingPoint> trackingPointId)
    {
        // A null tracking point id never matches anything, so the result is null even if a child
        // also has a null tracking point.
        for (TimingIntervalBound bound : getTimingIntervalBounds())
            if (boundType.equals(bound.getBound()) && trackingPointId != null && trackingPointId.equals(bound.getTrackingPointId()))
                return bound;
        return null;
    }

    public ID<POType.Perf.TimingInterval> getId()
    {
        // Id access goes through the typed property, so setId also fires a change event for
        // timingIntervalId.
        return getTimingIntervalId();
    }

    public void setId(ID<POType.Perf.TimingInterval> newValue)
    {
        setTimingIntervalId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.TimingInterval;
    }

    public Collection<String> getPropertyNames()
    {
        // Adds to the collection the superclass returns, so that collection must accept additions.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TIMING_INTERVAL_ID);
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_IS_AUTO);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_START_BOUND);
        result.add(PROPERTY_END_BOUND);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_VERSION);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Property names are checked in a fixed order, and any name not listed here goes to the
        // superclass, which decides the result for unknown names.
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
            return timingIntervalId;
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
            return externalUniqueId;
        if (PROPERTY_IS_AUTO.equals(propertyName))
            return isAuto;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_DESCRIPTION.equals(propertyName))
            return description;
        if (PROPERTY_START_BOUND.equals(propertyName))
            return startBound;
        if (PROPERTY_END_BOUND.equals(propertyName))
            return endBound;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_VERSION.equals(propertyName))
            return version;
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
            return lastModifiedByUserId;
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
            return lastModified;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each value is cast to the property's type, so a value of the wrong type throws
     * ClassCastException before anything is set. A true result means this class handled the name;
     * other names get whatever the superclass returns.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_TIMING_INTERVAL_ID.equals(propertyName))
        {
            // Goes through the setter rather than the field, so a generic set is tracked as a
            // change just like a direct call.
            setTimingIntervalId((ID<POType.Perf.TimingInterval>) propertyValue);
            return true;
        }
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
            return true;
        }
        if (PROPERTY_EXTERNAL_UNIQUE_ID.equals(propertyName))
        {
            setExternalUniqueId((String) propertyValue);
            return true;
        }
        if (PROPERTY_IS_AUTO.equals(propertyName))
        {
            setIsAuto((Boolean) propertyValue);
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
        if (PROPERTY_START_BOUND.equals(propertyName))
        {
            setStartBound((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_END_BOUND.equals(propertyName))
        {
            setEndBound((Integer) propertyValue);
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
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
        {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        // The superclass state is cleared first; then the changed set is replaced with a new empty
        // set, not left null.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // A value counts as changed when either side is null, so even setting null over null marks
        // the property. For example, setName(null) on a new object makes
        // isPropertyModified("name") true.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Created here on demand, because setters can run before clearLocalModificationState has
        // ever set up the set.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        // False for every property while no change has been recorded and the set is still null.
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.TimingInterval> getTimingIntervalId()
    {
        return timingIntervalId;
    }

    public void setTimingIntervalId(ID<POType.Perf.TimingInterval> newValue)
    {
        ID<POType.Perf.TimingInterval> oldValue = timingIntervalId;
        timingIntervalId = newValue;
        firePropertyChange(PROPERTY_TIMING_INTERVAL_ID, oldValue, newValue);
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

    /** A flag, false until set (as a primitive would be). */
    public boolean getIsAuto()
    {
        // Reads the Boolean field, so a null value reads as false here while getPropertyValue
        // still returns null.
        return isAuto != null && isAuto.booleanValue();
    }

    public void setIsAuto(Boolean newValue)
    {
        Boolean oldValue = isAuto;
        isAuto = newValue;
        firePropertyChange(PROPERTY_IS_AUTO, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        String oldValue = name;
        // The field is assigned before the superclass call, so a listener on the change event sees
        // both names already updated.
        name = newValue;
        // the name is also the display name of the PO
        super.setName(newValue);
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

    public Integer getStartBound()
    {
        return startBound;
    }

    public void setStartBound(Integer newValue)
    {
        Integer oldValue = startBound;
        startBound = newValue;
        firePropertyChange(PROPERTY_START_BOUND, oldValue, newValue);
    }

    public Integer getEndBound()
    {
        return endBound;
    }

    public void setEndBound(Integer newValue)
    {
        Integer oldValue = endBound;
        endBound = newValue;
        firePropertyChange(PROPERTY_END_BOUND, oldValue, newValue);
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

    /**
     * The TimingIntervalBound children; never null.
     */
    public List<TimingIntervalBound> getTimingIntervalBounds()
    {
        // Once created, the same list instance is returned on every call, so callers that add to
        // it directly skip the parent link and events that addTimingIntervalBound provides.
        if (timingIntervalBounds == null)
            timingIntervalBounds = CollectionsFactory.newArrayList();
        return timingIntervalBounds;
    }

    /**
     * The children removed since the last syncWithServer; null if none.
     */
    public List<TimingIntervalBound> getRemovedTimingIntervalBounds()
    {
        // Unlike the child list, this one is not created lazily: callers must be ready for null.
        return removed_TimingIntervalBounds;
    }

    /**
     * Creates a new child owned by this PO and adds it.
     */
    public TimingIntervalBound addTimingIntervalBound()
    {
        // The constructor receives this object as the owner, and the add event fires only after
        // the child is in the list.
        TimingIntervalBound result = new TimingIntervalBound(this);
        getTimingIntervalBounds().add(result);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Adds a child; a child waiting in the removed list is taken out of it and counts as modified again.
     */
    public TimingIntervalBound addTimingIntervalBound(TimingIntervalBound child)
    {
        // A child taken back out of the removed list is set to modified. For example, remove(c)
        // followed by add(c) before any sync leaves c modified and no longer waiting to be
        // removed.
        if (removed_TimingIntervalBounds != null && removed_TimingIntervalBounds.remove(child))
            child.setRecordState(RECORD_STATE_MODIFIED);
        // This runs after the removed-list check, so a child already marked removed by an earlier
        // syncWithServer is reset, with its own children, to new so that it is inserted again.
        if (child.getRecordState() == RECORD_STATE_REMOVED)
            child.setRecordStateRecursively(RECORD_STATE_NEW);
        getTimingIntervalBounds().add(child);
        // The parent is set after the child is in the list, so a child coming from another
        // interval is moved here.
        child.setParent(this);
        fireObjectAdded(child);
        return child;
    }

    /**
     * Detaches a child and keeps it in the removed list, so the next save removes it.
     */
    public void removeTimingIntervalBound(TimingIntervalBound child)
    {
        // The child is added to the removed list whether or not it was in the child list, and its
        // parent link is left as it was.
        getTimingIntervalBounds().remove(child);
        if (removed_TimingIntervalBounds == null)
            removed_TimingIntervalBounds = new ArrayList<TimingIntervalBound>();
        removed_TimingIntervalBounds.add(child);
        fireObjectRemoved(child);
    }

    public void setRecordStateRecursively(int newState)
    {
        // The superclass is updated first; after that each current child gets the same state.
        // Children in the removed list are not touched.
        super.setRecordStateRecursively(newState);
        for (TimingIntervalBound child : getTimingIntervalBounds())
            child.setRecordStateRecursively(newState);
    }

    /**
     * Syncs this PO and its children; the removed children are marked removed and forgotten.
     */
    public void syncWithServer(Map updates)
    {
        // Only the current children are synced with the updates. Removed children are just marked
        // removed, and the list is set back to null, so isLocallyModified no longer counts them.
        super.syncWithServer(updates);
        for (TimingIntervalBound child : getTimingIntervalBounds())
            child.syncWithServer(updates);
        if (removed_TimingIntervalBounds != null)
        {
            for (TimingIntervalBound child : removed_TimingIntervalBounds)
                child.setRecordState(RECORD_STATE_REMOVED);
            removed_TimingIntervalBounds = null;
        }
    }

    public boolean isLocallyModified()
    {
        if (super.isLocallyModified())
            return true;
        // A pending removal counts as a local change even when no property of this object or of
        // its remaining children has changed.
        if (removed_TimingIntervalBounds != null && !removed_TimingIntervalBounds.isEmpty())
            return true;
        // Returns at the first modified child; children are checked in list order.
        for (TimingIntervalBound child : getTimingIntervalBounds())
            if (child.isLocallyModified())
                return true;
        return false;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the property's modified flag in parentheses. For example, after
        // setName("x") on a new object the output contains "name(true) = x".
        buf.append(PROPERTY_TIMING_INTERVAL_ID + "(" + isPropertyModified(PROPERTY_TIMING_INTERVAL_ID) + ") = " + timingIntervalId);
        buf.append(", " + PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_IS_AUTO + "(" + isPropertyModified(PROPERTY_IS_AUTO) + ") = " + isAuto);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_START_BOUND + "(" + isPropertyModified(PROPERTY_START_BOUND) + ") = " + startBound);
        buf.append(", " + PROPERTY_END_BOUND + "(" + isPropertyModified(PROPERTY_END_BOUND) + ") = " + endBound);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_VERSION + "(" + isPropertyModified(PROPERTY_VERSION) + ") = " + version);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        // The superclass part comes last, after all twelve of this class's properties.
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // The superclass elements are appended after these, so in the output this class's elements
        // always come before them.
        root.addContent(createElementWithContent(PROPERTY_TIMING_INTERVAL_ID, timingIntervalId));
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_IS_AUTO, isAuto));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_START_BOUND, startBound));
        root.addContent(createElementWithContent(PROPERTY_END_BOUND, endBound));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_VERSION, version));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        super.toXML(root);
    }

    /**
     * A copy without the id and with copies of the children, with record state new.
     */
    public AbstractPO<POType.Perf.TimingInterval> clonePO() throws AlraNoException
    {
        TimingInterval cloning = new TimingInterval();
        // The versioning context is copied first, before any setter runs on the clone.
        cloning.setVersioningContext(getVersioningContext());
        // Every setter fires on fields that start out null, so the clone reports each copied
        // property as modified, including ones whose copied value is null.
        cloning.setSystemId(this.systemId);
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setIsAuto(this.isAuto);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setStartBound(this.startBound);
        cloning.setEndBound(this.endBound);
        cloning.setArchived(this.archived);
        cloning.setVersion(this.version);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        cloning.setLastModified(this.lastModified);
        // Each child is cloned and attached through addTimingIntervalBound, so the parent of the
        // copy is the clone, not this object.
        for (TimingIntervalBound child : getTimingIntervalBounds())
            cloning.addTimingIntervalBound((TimingIntervalBound) child.clonePO());
        // Set after the children are added, and only on the clone itself, not recursively; the
        // states of the child copies come from their own clonePO.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
