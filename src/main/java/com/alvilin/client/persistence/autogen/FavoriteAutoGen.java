/*
 * Holds the persistent fields of a favorite record and exposes them two ways: typed getters and
 * setters, and a string-keyed property interface (getPropertyNames, getPropertyValue,
 * setPropertyValue) that hands any name it does not know to the superclass. Every setter saves the
 * old value, assigns the new one, then calls firePropertyChange. That method passes the event to
 * the superclass and records the property name in changedProperties when the value differs.
 * clearLocalModificationState empties that set again, and isPropertyModified reads it. toString
 * and toXML write the fields in one fixed order followed by the superclass's output, and clonePO
 * builds a new Favorite by copying every field except the id through the setters.
 */
package com.alvilin.client.persistence.autogen;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWUUID;
import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import org.jdom.Element;

/**
 * Persistent properties of a favorite: a library item (or an exposed process or service) a user group marks, in a snapshot or on the tip of a branch.<BR>
 * Unversioned: one current row in LSW_FAVORITE, read and written by the FavoriteDAO.
 * @see com.alvilin.client.persistence.Favorite
 */
public abstract class FavoriteAutoGen extends AbstractRootPO<POType.Favorite> implements Serializable, UnversionedPO
{
    /**
     * None of the fields below is transient, so a serialized instance carries changedProperties
     * along with the data fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These constants are the keys for getPropertyNames, getPropertyValue, setPropertyValue and
     * isPropertyModified, and toXML uses them as element names. Renaming one changes both the key
     * callers must pass and the XML element it produces.
     */
    public static final String PROPERTY_FAVORITE_ID = "favoriteId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_EFFECTIVE_DATE = "effectiveDate";
    public static final String PROPERTY_ITEM_TYPE = "itemType";
    public static final String PROPERTY_ITEM_ID = "itemId";
    public static final String PROPERTY_EXPOSED_SERVICE_TYPE = "exposedServiceType";
    public static final String PROPERTY_EXPOSED_PROCESS_TYPE = "exposedProcessType";
    public static final String PROPERTY_CACHED_PROCESS_VERSION_ID = "cachedProcessVersionId";
    public static final String PROPERTY_CACHED_BPD_VERSION_ID = "cachedBpdVersionId";
    public static final String PROPERTY_CACHED_REPORT_VERSION_ID = "cachedReportVersionId";
    public static final String PROPERTY_CACHED_SCBD_VERSION_ID = "cachedScbdVersionId";
    public static final String PROPERTY_CACHED_EPV_VERSION_ID = "cachedEpvVersionId";
    public static final String PROPERTY_CACHED_UCA_VERSION_ID = "cachedUcaVersionId";
    public static final String PROPERTY_CACHED_WS_VERSION_ID = "cachedWsVersionId";
    public static final String PROPERTY_CACHED_SLA_VERSION_ID = "cachedSlaVersionId";
    public static final String PROPERTY_GROUP_ID = "groupId";
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";
    public static final String PROPERTY_BRANCH_ID = "branchId";
    public static final String PROPERTY_ITEM_REF = "itemRef";
    public static final String PROPERTY_TIP = "tip";
    public static final String PROPERTY_ENABLED = "enabled";

    /**
     * This field also backs getId and setId, so both paths read and write the same value and fire
     * the same PROPERTY_FAVORITE_ID change.
     */
    protected ID<POType.Favorite> favoriteId;
    protected String name;
    protected Timestamp effectiveDate;
    protected POType itemType;
    protected TWUUID itemId;
    /**
     * The two exposed-type fields are boxed Integers, so null is a distinct state from any number.
     * A caller that unboxes a null value gets a NullPointerException.
     */
    protected Integer exposedServiceType;
    protected Integer exposedProcessType;
    /**
     * The eight cached version ids that follow are independent nullable fields. Each is
     * change-tracked, listed, serialized to XML and copied by clonePO in the same way as the rest.
     */
    protected TWUUID cachedProcessVersionId;
    protected TWUUID cachedBpdVersionId;
    protected TWUUID cachedReportVersionId;
    protected TWUUID cachedScbdVersionId;
    protected TWUUID cachedEpvVersionId;
    protected TWUUID cachedUcaVersionId;
    protected TWUUID cachedWsVersionId;
    protected TWUUID cachedSlaVersionId;
    protected ID<POType.UserGroup> groupId;
    protected ID<POType.Snapshot> snapshotId;
    protected ID<POType.Branch> branchId;
    protected Reference itemRef;
    /**
     * The tip and enabled fields are boxed Booleans, so a getter may return null rather than
     * false.
     */
    protected Boolean tip;
    protected Boolean enabled;
    /**
     * Starts as null. It is created on the first setPropertyModified or
     * clearLocalModificationState call and holds the names of properties whose setter saw a
     * differing value.
     */
    protected Set<String> changedProperties;

    /**
     * Leaves every field null, including changedProperties; the tracking set is created lazily
     * later.
     */
    public FavoriteAutoGen()
    {
    }

    public ID<POType.Favorite> getId()
    {
        return getFavoriteId();
    }

    public void setId(ID<POType.Favorite> newValue)
    {
        setFavoriteId(newValue);
    }

    /**
     * Final, and always the Favorite type, whatever itemType holds; itemType describes the
     * favorited item, not this record.
     */
    public final POType getPOType()
    {
        return POType.Favorite;
    }

    /**
     * Appends 21 names after whatever the superclass returns. It relies on the superclass handing
     * back a collection that accepts add.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_FAVORITE_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_EFFECTIVE_DATE);
        result.add(PROPERTY_ITEM_TYPE);
        result.add(PROPERTY_ITEM_ID);
        result.add(PROPERTY_EXPOSED_SERVICE_TYPE);
        result.add(PROPERTY_EXPOSED_PROCESS_TYPE);
        result.add(PROPERTY_CACHED_PROCESS_VERSION_ID);
        result.add(PROPERTY_CACHED_BPD_VERSION_ID);
        result.add(PROPERTY_CACHED_REPORT_VERSION_ID);
        result.add(PROPERTY_CACHED_SCBD_VERSION_ID);
        result.add(PROPERTY_CACHED_EPV_VERSION_ID);
        result.add(PROPERTY_CACHED_UCA_VERSION_ID);
        result.add(PROPERTY_CACHED_WS_VERSION_ID);
        result.add(PROPERTY_CACHED_SLA_VERSION_ID);
        result.add(PROPERTY_GROUP_ID);
        result.add(PROPERTY_SNAPSHOT_ID);
        result.add(PROPERTY_BRANCH_ID);
        result.add(PROPERTY_ITEM_REF);
        result.add(PROPERTY_TIP);
        result.add(PROPERTY_ENABLED);
        return result;
    }

    /**
     * Each name is tested with constant.equals(propertyName), so a null name matches none of the
     * branches and, like any unknown name, falls through to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_FAVORITE_ID.equals(propertyName))
            return favoriteId;
        if (PROPERTY_NAME.equals(propertyName))
            return name;
        if (PROPERTY_EFFECTIVE_DATE.equals(propertyName))
            return effectiveDate;
        if (PROPERTY_ITEM_TYPE.equals(propertyName))
            return itemType;
        if (PROPERTY_ITEM_ID.equals(propertyName))
            return itemId;
        if (PROPERTY_EXPOSED_SERVICE_TYPE.equals(propertyName))
            return exposedServiceType;
        if (PROPERTY_EXPOSED_PROCESS_TYPE.equals(propertyName))
            return exposedProcessType;
        if (PROPERTY_CACHED_PROCESS_VERSION_ID.equals(propertyName))
            return cachedProcessVersionId;
        if (PROPERTY_CACHED_BPD_VERSION_ID.equals(propertyName))
            return cachedBpdVersionId;
        if (PROPERTY_CACHED_REPORT_VERSION_ID.equals(propertyName))
            return cachedReportVersionId;
        if (PROPERTY_CACHED_SCBD_VERSION_ID.equals(propertyName))
            return cachedScbdVersionId;
        if (PROPERTY_CACHED_EPV_VERSION_ID.equals(propertyName))
            return cachedEpvVersionId;
        if (PROPERTY_CACHED_UCA_VERSION_ID.equals(propertyName))
            return cachedUcaVersionId;
        if (PROPERTY_CACHED_WS_VERSION_ID.equals(propertyName))
            return cachedWsVersionId;
        if (PROPERTY_CACHED_SLA_VERSION_ID.equals(propertyName))
            return cachedSlaVersionId;
        if (PROPERTY_GROUP_ID.equals(propertyName))
            return groupId;
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
            return snapshotId;
        if (PROPERTY_BRANCH_ID.equals(propertyName))
            return branchId;
        if (PROPERTY_ITEM_REF.equals(propertyName))
            return itemRef;
        if (PROPERTY_TIP.equals(propertyName))
            return tip;
        if (PROPERTY_ENABLED.equals(propertyName))
            return enabled;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each branch delegates to the typed setter, so change events and modification marks happen
     * exactly as with a direct call. A value of the wrong class throws ClassCastException before
     * any field changes. The ID casts are unchecked, so an ID of another PO type passes here. The
     * method returns true once a name is handled; otherwise it returns the superclass's answer.
     */
    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (PROPERTY_FAVORITE_ID.equals(propertyName))
        {
            setFavoriteId((ID<POType.Favorite>) propertyValue);
            return true;
        }
        if (PROPERTY_NAME.equals(propertyName))
        {
            setName((String) propertyValue);
            return true;
        }
        if (PROPERTY_EFFECTIVE_DATE.equals(propertyName))
        {
            setEffectiveDate((Timestamp) propertyValue);
            return true;
        }
        if (PROPERTY_ITEM_TYPE.equals(propertyName))
        {
            setItemType((POType) propertyValue);
            return true;
        }
        if (PROPERTY_ITEM_ID.equals(propertyName))
        {
            setItemId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_EXPOSED_SERVICE_TYPE.equals(propertyName))
        {
            setExposedServiceType((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_EXPOSED_PROCESS_TYPE.equals(propertyName))
        {
            setExposedProcessType((Integer) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_PROCESS_VERSION_ID.equals(propertyName))
        {
            setCachedProcessVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_BPD_VERSION_ID.equals(propertyName))
        {
            setCachedBpdVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_REPORT_VERSION_ID.equals(propertyName))
        {
            setCachedReportVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_SCBD_VERSION_ID.equals(propertyName))
        {
            setCachedScbdVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_EPV_VERSION_ID.equals(propertyName))
        {
            setCachedEpvVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_UCA_VERSION_ID.equals(propertyName))
        {
            setCachedUcaVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_WS_VERSION_ID.equals(propertyName))
        {
            setCachedWsVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_CACHED_SLA_VERSION_ID.equals(propertyName))
        {
            setCachedSlaVersionId((TWUUID) propertyValue);
            return true;
        }
        if (PROPERTY_GROUP_ID.equals(propertyName))
        {
            setGroupId((ID<POType.UserGroup>) propertyValue);
            return true;
        }
        if (PROPERTY_SNAPSHOT_ID.equals(propertyName))
        {
            setSnapshotId((ID<POType.Snapshot>) propertyValue);
            return true;
        }
        if (PROPERTY_BRANCH_ID.equals(propertyName))
        {
            setBranchId((ID<POType.Branch>) propertyValue);
            return true;
        }
        if (PROPERTY_ITEM_REF.equals(propertyName))
        {
            setItemRef((Reference) propertyValue);
            return true;
        }
        if (PROPERTY_TIP.equals(propertyName))
        {
            setTip((Boolean) propertyValue);
            return true;
        }
        if (PROPERTY_ENABLED.equals(propertyName))
        {
            setEnabled((Boolean) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * The superclass is cleared first, then a fresh empty set replaces the old one. Afterwards
     * isPropertyModified returns false for every property until a setter sees a differing value.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The superclass is notified first, then the name is marked. Because of the null test, a
     * property is marked whenever either side is null. For example, setName(null) on a null name
     * still marks "name", while setName("a") on "a" does not. Nothing here ever unmarks, so
     * setting a value back to its original leaves the mark in place.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use so it works before clearLocalModificationState has been called.
     * Passing false removes the name, and removing a name that is not present does nothing.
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
     * A null set counts as empty, so a freshly constructed object reports no modified properties.
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public ID<POType.Favorite> getFavoriteId()
    {
        return favoriteId;
    }

    /**
     * Every setter below follows this order: capture the old value, assign the field, then fire.
     * Anything reacting to the event therefore already sees the new value in the field.
     */
    public void setFavoriteId(ID<POType.Favorite> newValue)
    {
        ID<POType.Favorite> oldValue = favoriteId;
        favoriteId = newValue;
        firePropertyChange(PROPERTY_FAVORITE_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The superclass receives the same value before the event fires, so the local field and the
     * superclass's name agree by the time listeners run.
     */
    public void setName(String newValue)
    {
        String oldValue = name;
        name = newValue;
        // the name is also the display name of the PO
        super.setName(newValue);
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public Timestamp getEffectiveDate()
    {
        return effectiveDate;
    }

    /**
     * The Timestamp is stored by reference, not copied, so a caller that later mutates the object
     * it passed changes this field without firing any event.
     */
    public void setEffectiveDate(Timestamp newValue)
    {
        Timestamp oldValue = effectiveDate;
        effectiveDate = newValue;
        firePropertyChange(PROPERTY_EFFECTIVE_DATE, oldValue, newValue);
    }

    public POType getItemType()
    {
        return itemType;
    }

    /**
     * The item type and the item id are set independently. Nothing here checks that they describe
     * the same item.
     */
    public void setItemType(POType newValue)
    {
        POType oldValue = itemType;
        itemType = newValue;
        firePropertyChange(PROPERTY_ITEM_TYPE, oldValue, newValue);
    }

    public TWUUID getItemId()
    {
        return itemId;
    }

    public void setItemId(TWUUID newValue)
    {
        TWUUID oldValue = itemId;
        itemId = newValue;
        firePropertyChange(PROPERTY_ITEM_ID, oldValue, newValue);
    }

    public Integer getExposedServiceType()
    {
        return exposedServiceType;
    }

    public void setExposedServiceType(Integer newValue)
    {
        Integer oldValue = exposedServiceType;
        exposedServiceType = newValue;
        firePropertyChange(PROPERTY_EXPOSED_SERVICE_TYPE, oldValue, newValue);
    }

    public Integer getExposedProcessType()
    {
        return exposedProcessType;
    }

    public void setExposedProcessType(Integer newValue)
    {
        Integer oldValue = exposedProcessType;
        exposedProcessType = newValue;
        firePropertyChange(PROPERTY_EXPOSED_PROCESS_TYPE, oldValue, newValue);
    }

    public TWUUID getCachedProcessVersionId()
    {
        return cachedProcessVersionId;
    }

    /**
     * Like the other cached version id setters, this stores the TWUUID reference as given and
     * marks the property only when the value differs, or when either side is null.
     */
    public void setCachedProcessVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedProcessVersionId;
        cachedProcessVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_PROCESS_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedBpdVersionId()
    {
        return cachedBpdVersionId;
    }

    public void setCachedBpdVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedBpdVersionId;
        cachedBpdVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_BPD_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedReportVersionId()
    {
        return cachedReportVersionId;
    }

    public void setCachedReportVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedReportVersionId;
        cachedReportVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_REPORT_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedScbdVersionId()
    {
        return cachedScbdVersionId;
    }

    public void setCachedScbdVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedScbdVersionId;
        cachedScbdVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_SCBD_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedEpvVersionId()
    {
        return cachedEpvVersionId;
    }

    public void setCachedEpvVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedEpvVersionId;
        cachedEpvVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_EPV_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedUcaVersionId()
    {
        return cachedUcaVersionId;
    }

    public void setCachedUcaVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedUcaVersionId;
        cachedUcaVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_UCA_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedWsVersionId()
    {
        return cachedWsVersionId;
    }

    public void setCachedWsVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedWsVersionId;
        cachedWsVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_WS_VERSION_ID, oldValue, newValue);
    }

    public TWUUID getCachedSlaVersionId()
    {
        return cachedSlaVersionId;
    }

    public void setCachedSlaVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedSlaVersionId;
        cachedSlaVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_SLA_VERSION_ID, oldValue, newValue);
    }

    public ID<POType.UserGroup> getGroupId()
    {
        return groupId;
    }

    /**
     * The group, snapshot and branch ids are independent setters. Nothing here enforces any
     * combination of them, so a record may hold a snapshot id and a branch id at the same time.
     */
    public void setGroupId(ID<POType.UserGroup> newValue)
    {
        ID<POType.UserGroup> oldValue = groupId;
        groupId = newValue;
        firePropertyChange(PROPERTY_GROUP_ID, oldValue, newValue);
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

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public void setBranchId(ID<POType.Branch> newValue)
    {
        ID<POType.Branch> oldValue = branchId;
        branchId = newValue;
        firePropertyChange(PROPERTY_BRANCH_ID, oldValue, newValue);
    }

    public Reference getItemRef()
    {
        return itemRef;
    }

    /**
     * The Reference is stored as given, alongside itemType and itemId. The setters do not keep
     * these fields consistent with each other.
     */
    public void setItemRef(Reference newValue)
    {
        Reference oldValue = itemRef;
        itemRef = newValue;
        firePropertyChange(PROPERTY_ITEM_REF, oldValue, newValue);
    }

    public Boolean getTip()
    {
        return tip;
    }

    /**
     * The tip and enabled setters fire like the rest. Passing the same Boolean value twice marks
     * the property only the first time, unless a value is null.
     */
    public void setTip(Boolean newValue)
    {
        Boolean oldValue = tip;
        tip = newValue;
        firePropertyChange(PROPERTY_TIP, oldValue, newValue);
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean newValue)
    {
        Boolean oldValue = enabled;
        enabled = newValue;
        firePropertyChange(PROPERTY_ENABLED, oldValue, newValue);
    }

    /**
     * Each entry reads name(modified) = value, for example "name(true) = Inbox", with entries
     * separated by ", ". The superclass's text comes last.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_FAVORITE_ID + "(" + isPropertyModified(PROPERTY_FAVORITE_ID) + ") = " + favoriteId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_EFFECTIVE_DATE + "(" + isPropertyModified(PROPERTY_EFFECTIVE_DATE) + ") = " + effectiveDate);
        buf.append(", " + PROPERTY_ITEM_TYPE + "(" + isPropertyModified(PROPERTY_ITEM_TYPE) + ") = " + itemType);
        buf.append(", " + PROPERTY_ITEM_ID + "(" + isPropertyModified(PROPERTY_ITEM_ID) + ") = " + itemId);
        buf.append(", " + PROPERTY_EXPOSED_SERVICE_TYPE + "(" + isPropertyModified(PROPERTY_EXPOSED_SERVICE_TYPE) + ") = " + exposedServiceType);
        buf.append(", " + PROPERTY_EXPOSED_PROCESS_TYPE + "(" + isPropertyModified(PROPERTY_EXPOSED_PROCESS_TYPE) + ") = " + exposedProcessType);
        buf.append(", " + PROPERTY_CACHED_PROCESS_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_PROCESS_VERSION_ID) + ") = " + cachedProcessVersionId);
        buf.append(", " + PROPERTY_CACHED_BPD_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_BPD_VERSION_ID) + ") = " + cachedBpdVersionId);
        buf.append(", " + PROPERTY_CACHED_REPORT_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_REPORT_VERSION_ID) + ") = " + cachedReportVersionId);
        buf.append(", " + PROPERTY_CACHED_SCBD_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_SCBD_VERSION_ID) + ") = " + cachedScbdVersionId);
        buf.append(", " + PROPERTY_CACHED_EPV_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_EPV_VERSION_ID) + ") = " + cachedEpvVersionId);
        buf.append(", " + PROPERTY_CACHED_UCA_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_UCA_VERSION_ID) + ") = " + cachedUcaVersionId);
        buf.append(", " + PROPERTY_CACHED_WS_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_WS_VERSION_ID) + ") = " + cachedWsVersionId);
        buf.append(", " + PROPERTY_CACHED_SLA_VERSION_ID + "(" + isPropertyModified(PROPERTY_CACHED_SLA_VERSION_ID) + ") = " + cachedSlaVersionId);
        buf.append(", " + PROPERTY_GROUP_ID + "(" + isPropertyModified(PROPERTY_GROUP_ID) + ") = " + groupId);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + PROPERTY_BRANCH_ID + "(" + isPropertyModified(PROPERTY_BRANCH_ID) + ") = " + branchId);
        buf.append(", " + PROPERTY_ITEM_REF + "(" + isPropertyModified(PROPERTY_ITEM_REF) + ") = " + itemRef);
        buf.append(", " + PROPERTY_TIP + "(" + isPropertyModified(PROPERTY_TIP) + ") = " + tip);
        buf.append(", " + PROPERTY_ENABLED + "(" + isPropertyModified(PROPERTY_ENABLED) + ") = " + enabled);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds one child element per property, in the same order as getPropertyNames, before the
     * superclass adds its own content to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(PROPERTY_FAVORITE_ID, favoriteId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_EFFECTIVE_DATE, effectiveDate));
        root.addContent(createElementWithContent(PROPERTY_ITEM_TYPE, itemType));
        root.addContent(createElementWithContent(PROPERTY_ITEM_ID, itemId));
        root.addContent(createElementWithContent(PROPERTY_EXPOSED_SERVICE_TYPE, exposedServiceType));
        root.addContent(createElementWithContent(PROPERTY_EXPOSED_PROCESS_TYPE, exposedProcessType));
        root.addContent(createElementWithContent(PROPERTY_CACHED_PROCESS_VERSION_ID, cachedProcessVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_BPD_VERSION_ID, cachedBpdVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_REPORT_VERSION_ID, cachedReportVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_SCBD_VERSION_ID, cachedScbdVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_EPV_VERSION_ID, cachedEpvVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_UCA_VERSION_ID, cachedUcaVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_WS_VERSION_ID, cachedWsVersionId));
        root.addContent(createElementWithContent(PROPERTY_CACHED_SLA_VERSION_ID, cachedSlaVersionId));
        root.addContent(createElementWithContent(PROPERTY_GROUP_ID, groupId));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        root.addContent(createElementWithContent(PROPERTY_BRANCH_ID, branchId));
        root.addContent(createElementWithContent(PROPERTY_ITEM_REF, itemRef));
        root.addContent(createElementWithContent(PROPERTY_TIP, tip));
        root.addContent(createElementWithContent(PROPERTY_ENABLED, enabled));
        super.toXML(root);
    }

    /**
     * A copy without the id, with record state new.
     */
    public AbstractPO<POType.Favorite> clonePO() throws AlraNoException
    {
        // Starts from a new Favorite and copies everything except favoriteId, so the clone has no
        // id until one is assigned.
        Favorite cloning = new Favorite();
        // The clone shares this object's versioning context, which is set before any field is
        // copied.
        cloning.setVersioningContext(getVersioningContext());
        // Each copy goes through a setter, so change events fire on the clone. Any field that is
        // null in the new object ends up marked modified there, even when the copied value is also
        // null. Object fields such as Timestamp, TWUUID and Reference are shared by reference, not
        // deep-copied.
        cloning.setName(this.name);
        cloning.setEffectiveDate(this.effectiveDate);
        cloning.setItemType(this.itemType);
        cloning.setItemId(this.itemId);
        cloning.setExposedServiceType(this.exposedServiceType);
        cloning.setExposedProcessType(this.exposedProcessType);
        cloning.setCachedProcessVersionId(this.cachedProcessVersionId);
        cloning.setCachedBpdVersionId(this.cachedBpdVersionId);
        cloning.setCachedReportVersionId(this.cachedReportVersionId);
        cloning.setCachedScbdVersionId(this.cachedScbdVersionId);
        cloning.setCachedEpvVersionId(this.cachedEpvVersionId);
        cloning.setCachedUcaVersionId(this.cachedUcaVersionId);
        cloning.setCachedWsVersionId(this.cachedWsVersionId);
        cloning.setCachedSlaVersionId(this.cachedSlaVersionId);
        cloning.setGroupId(this.groupId);
        cloning.setSnapshotId(this.snapshotId);
        cloning.setBranchId(this.branchId);
        cloning.setItemRef(this.itemRef);
        cloning.setTip(this.tip);
        cloning.setEnabled(this.enabled);
        // The record state is set last, after all the setters have run.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
