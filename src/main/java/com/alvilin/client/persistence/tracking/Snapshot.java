/*
 * Holds one snapshot record as a persistent object with five fields, which can be reached through
 * typed getters and setters or through string-keyed property access that hands any other name to
 * the superclass. Each setter assigns its field and then calls firePropertyChange. That call
 * forwards to the base class and adds the name to changedProperties unless the old and new values
 * are both non-null and equal. clearLocalModificationState replaces that set with an empty one.
 * setName also passes the value to the superclass name. toString, toXML and clonePO work over the
 * same five properties.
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
 * A snapshot known to the performance server, as tracking definitions and data refer to it.<BR>
 * Unversioned: one current row in LSW_SNAPSHOT, read and written by the tracking SnapshotDAO.
 */
public class Snapshot extends AbstractRootPO<POType.Perf.Snapshot> implements Serializable, UnversionedPO
{
    /**
     * Java serialization checks this value against the stored stream, so changing it makes earlier
     * serialized forms of this class unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These names act as keys for property lookup and change tracking and as the labels in
     * toString and the XML element names.
     */
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_SHORT_NAME = "shortName";
    public static final String PROPERTY_ARCHIVED = "archived";

    protected ID<POType.Perf.Snapshot> snapshotId;
    protected String name;
    protected String description;
    protected String shortName;
    /**
     * Kept by reference, not copied; a null simply leaves the field empty.
     */
    protected Timestamp archived;
    /**
     * Names of the properties changed since the last clearLocalModificationState. The field stays
     * null until the first change or clear, and isPropertyModified reads null as no change.
     */
    protected Set<String> changedProperties;

    public Snapshot()
    {
    }

    /**
     * Answers from snapshotId, so the base-class identity and the snapshotId property always
     * agree, and setId marks snapshotId as modified.
     */
    public ID<POType.Perf.Snapshot> getId()
    {
        return getSnapshotId();
    }

    public void setId(ID<POType.Perf.Snapshot> newValue)
    {
        setSnapshotId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.Snapshot;
    }

    /**
     * Adds the five names to the superclass collection by calling add on it, so that collection
     * must accept additions.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_SNAPSHOT_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_SHORT_NAME);
        result.add(PROPERTY_ARCHIVED);
        return result;
    }

    /**
     * Calls equals on the constants, so a null or unknown name falls through to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_DESCRIPTION.equals(propertyName))
            return description;
        if (PROPERTY_SHORT_NAME.equals(propertyName))
            return shortName;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        return super.getPropertyValue(propertyName);
    }

    /**
     * A wrong-typed value throws ClassCastException at the cast, while a null clears the field.
     * Returns true only for this class's five names; any other name gets the superclass's answer.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Perf.Snapshot>) propertyValue);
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
        if (PROPERTY_SHORT_NAME.equals(propertyName))
        {
            setShortName((String) propertyValue);
            return true;
        }
        if (PROPERTY_ARCHIVED.equals(propertyName))
        {
            setArchived((Timestamp) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Resets the superclass state first, then installs a fresh empty set, so no property reads as
     * modified afterwards.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Marks the property as modified unless both values are non-null and equal. For example,
     * renaming from "A" to an equal "A" leaves the flag alone, while a null to null assignment
     * sets it.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set lazily, because setters can run on a new object before any clear; false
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

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Perf.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Perf.Snapshot> newValue)
    {
        ID<POType.Perf.Snapshot> oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The superclass receives the name before the change is fired, so both names match by the time
     * firePropertyChange runs. A null name is also passed on to the superclass.
     */
    public void setName(String newValue)
    {
        String oldValue = name;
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

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String newValue)
    {
        String oldValue = shortName;
        shortName = newValue;
        firePropertyChange(PROPERTY_SHORT_NAME, oldValue, newValue);
    }

    public Timestamp getArchived()
    {
        return archived;
    }

    /**
     * The Timestamp is stored by reference, so later changes to the caller's object are not seen
     * as modifications.
     */
    public void setArchived(Timestamp newValue)
    {
        Timestamp oldValue = archived;
        archived = newValue;
        firePropertyChange(PROPERTY_ARCHIVED, oldValue, newValue);
    }

    /**
     * Each entry reads name(modified) = value, for example shortName(false) = null on a fresh
     * object, followed by the superclass text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_SHORT_NAME + "(" + isPropertyModified(PROPERTY_SHORT_NAME) + ") = " + shortName);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * One child per property in declaration order, nulls included, then the superclass adds its
     * own children to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_SHORT_NAME, shortName));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.Snapshot> clonePO() throws AlraNoException
    {
        // Because the copy is built through setters, every copied property is marked as modified
        // on it, and setName also sets the superclass name of the copy.
        Snapshot cloning = new Snapshot();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setShortName(this.shortName);
        cloning.setArchived(this.archived);
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
