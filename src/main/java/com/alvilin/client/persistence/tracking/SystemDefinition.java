/*
 * Holds one system definition record as a persistent object with seven fields, which can be
 * reached through typed getters and setters or through string-keyed property access that defers
 * any other name to the superclass. Each setter assigns its field and then calls
 * firePropertyChange. That call forwards to the base class and records the name in
 * changedProperties unless the old and new values are both non-null and equal.
 * clearLocalModificationState replaces that set with an empty one. setName also updates the
 * superclass name. toString, toXML and clonePO cover the same seven properties.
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
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * A process server that sends tracking data to the performance server.<BR>
 * Unversioned: one current row in LSW_SYSTEM, read and written by the tracking SystemDefinitionDAO.
 */
public class SystemDefinition extends AbstractRootPO<POType.Perf.SystemDefinition> implements Serializable, UnversionedPO
{
    /**
     * Java serialization compares this with the stored value, so changing it makes earlier
     * serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each name serves as the key for property lookup and change tracking and as the label in
     * toString and the XML element names, so renaming one changes all of these at once.
     */
    public static final String PROPERTY_SYSTEM_ID = "systemId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_ARCHIVED = "archived";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.Perf.SystemDefinition> systemId;
    protected String name;
    protected String description;
    protected Timestamp archived;
    /**
     * Compared with BigDecimal.equals when tracking changes, which takes scale into account.
     */
    protected BigDecimal version;
    /**
     * Nothing in this class updates lastModified or lastModifiedByUserId when other properties
     * change; callers set them through their own setters.
     */
    protected Timestamp lastModified;
    protected ID<POType.User> lastModifiedByUserId;
    /**
     * Names of the properties changed since the last clearLocalModificationState. The field stays
     * null until the first change or clear, which isPropertyModified reads as no change.
     */
    protected Set<String> changedProperties;

    public SystemDefinition()
    {
    }

    /**
     * Answers from systemId, so the base-class identity always equals the systemId property, and
     * setId marks systemId as modified.
     */
    public ID<POType.Perf.SystemDefinition> getId()
    {
        return getSystemId();
    }

    public void setId(ID<POType.Perf.SystemDefinition> newValue)
    {
        setSystemId(newValue);
    }

    public final POType getPOType()
    {
        return POType.Perf.SystemDefinition;
    }

    /**
     * Appends the seven names to the superclass collection with add, so that collection must
     * accept additions.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_SYSTEM_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_ARCHIVED);
        result.add(PROPERTY_VERSION);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * Calls equals on each constant, so a null or unrecognised name falls through to the
     * superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
            return systemId;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_DESCRIPTION.equals(propertyName))
            return description;
        if (PROPERTY_ARCHIVED.equals(propertyName))
            return archived;
        if (PROPERTY_VERSION.equals(propertyName))
            return version;
        if (PROPERTY_LAST_MODIFIED.equals(propertyName))
            return lastModified;
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts before calling the typed setter, so a value of the wrong type throws
     * ClassCastException and a null clears the field. Both ID casts check only the raw ID class at
     * runtime, hence the suppressed warning. Returns true for this class's own names and otherwise
     * returns the superclass's answer.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_SYSTEM_ID.equals(propertyName))
        {
            setSystemId((ID<POType.Perf.SystemDefinition>) propertyValue);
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
        if (PROPERTY_LAST_MODIFIED_BY_USER_ID.equals(propertyName))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Lets the superclass reset first, then installs a new empty set, so every name reads as
     * unmodified until the next setter call.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Always forwards to the superclass, then marks the property as modified unless both values
     * are non-null and equal.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // For example, setVersion moving from 1.0 to 1.00 marks version as modified, because
        // BigDecimal.equals sees different scales. Going from 2 to another BigDecimal of 2 with
        // the same scale does not mark it.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use, because setters can fire on a new object before any clear, as
     * they do in clonePO.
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
     * False whenever no set exists yet, that is, before any change or clear.
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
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

    public String getName()
    {
        return name;
    }

    /**
     * The superclass gets the name before the change fires, so both names agree when
     * firePropertyChange runs; a null is passed on as well.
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

    /**
     * The BigDecimal is stored as given; no scale or rounding is applied here.
     */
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

    /**
     * The Timestamp is stored by reference, so later changes to the caller's object alter this
     * field without marking it as modified.
     */
    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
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
     * Each entry reads name(modified) = value, for example version(true) = 1.00 after setVersion
     * on a fresh object, followed by the superclass text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_SYSTEM_ID + "(" + isPropertyModified(PROPERTY_SYSTEM_ID) + ") = " + systemId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_ARCHIVED + "(" + isPropertyModified(PROPERTY_ARCHIVED) + ") = " + archived);
        buf.append(", " + PROPERTY_VERSION + "(" + isPropertyModified(PROPERTY_VERSION) + ") = " + version);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * One child per property in declaration order, nulls passed unchanged, then the superclass
     * appends its own children to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_SYSTEM_ID, systemId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_ARCHIVED, archived));
        root.addContent(createElementWithContent(PROPERTY_VERSION, version));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Perf.SystemDefinition> clonePO() throws AlraNoException
    {
        // Because the copy is built through setters, all six copied properties are marked as
        // modified on the copy, and lastModified and lastModifiedByUserId keep this object's
        // values rather than being refreshed.
        SystemDefinition cloning = new SystemDefinition();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setArchived(this.archived);
        cloning.setVersion(this.version);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
