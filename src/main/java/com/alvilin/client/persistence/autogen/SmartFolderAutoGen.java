/*
 * Abstract base for a smart folder record that holds nine named properties and exposes them two
 * ways: through typed getters and setters, and through string-keyed access via getPropertyValue
 * and setPropertyValue, which dispatch on the PROPERTY_* constants and delegate unknown names to
 * the superclass. Every setter records the old value, assigns the new one and calls
 * firePropertyChange, which notifies the superclass and then adds the name to changedProperties
 * unless old and new are both non-null and equal. clearLocalModificationState empties that set
 * again. Validators are built lazily per property and cached in transient fields, and toString,
 * toXML and clonePO all read the same nine fields.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SmartFolder;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Concrete behaviour lives in the SmartFolder subclass, which clonePO instantiates directly, so
 * this class is only used through that subclass.
 */
public abstract class SmartFolderAutoGen
    extends AbstractRootPO<POType.SmartFolder>
    implements Serializable, NamedPO, UnversionedPO, CreationAwarePO
{
    /**
     * These constants are the only keys recognised by the string-keyed accessors, validators,
     * toString and toXML, so renaming one changes the external property name everywhere at once.
     */
    public final static String PROPERTY_SMART_FOLDER_ID = "smartFolderId";
    public final static String PROPERTY_NAME = "name";
    public final static String PROPERTY_SHARED = "shared";
    public final static String PROPERTY_LIVE = "live";
    public final static String PROPERTY_INCLUDE_TK = "includeTk";
    public final static String PROPERTY_DATA = "data";
    public final static String PROPERTY_SNAPSHOT_ID = "snapshotId";
    public final static String PROPERTY_CREATED_BY_USER_ID = "createdByUserId";
    public final static String PROPERTY_CREATED_ON = "createdOn";

    // fields that represent direct data elements of a SmartFolder
    protected ID<POType.SmartFolder> smartFolderId;
    /**
     * Validator fields are transient, so after deserialization they are null and
     * getPropertyValidator rebuilds them on the next request.
     */
    protected transient BigDecimalPropertyValidator smartFolderIdValidator;
    protected String name; // length: 64
    protected transient StringPropertyValidator nameValidator;
    protected boolean shared;
    protected transient BooleanPropertyValidator sharedValidator;
    protected boolean live;
    protected transient BooleanPropertyValidator liveValidator;
    protected boolean includeTk;
    protected transient BooleanPropertyValidator includeTkValidator;
    /**
     * No validator field exists for data or snapshotId, and getPropertyValidator has no branch for
     * them, so requests for those names fall through to the superclass.
     */
    protected String data;
    protected ID<POType.Snapshot> snapshotId;
    protected ID<POType.User> createdByUserId;
    protected transient BigDecimalPropertyValidator createdByUserIdValidator;
    protected Timestamp createdOn;
    protected transient DatePropertyValidator createdOnValidator;

    // a change-tracking field that keeps track of which properties have been altered
    protected Set<String> changedProperties;

    @Override
    public ID<POType.SmartFolder> getId()
    {
        // The generic identity of this object is the smartFolderId property, so setId and
        // setSmartFolderId share one field and one change event.
        return getSmartFolderId();
    }

    public void setId(ID<POType.SmartFolder> newValue)
    {
        setSmartFolderId(newValue);
    }

    /**
     * Adds no checks of its own; any property-level validation comes from the superclass.
     */
    @Override
	public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The empty location string marks this object itself as the source; with the empty
        // internalFindDependencies here the list stays empty unless the subclass overrides it.
        internalFindDependencies(smartFolderId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.SmartFolder;
    }

    /**
     * The MANUAL IMPL should override this method with their own.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Returning false reports that no references in this object were rewritten for the given
     * mapping.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // A null propertyName throws NullPointerException here because equals is called on the
        // argument.
        if (propertyName.equals(PROPERTY_SMART_FOLDER_ID)) {
            // Each validator is created once on first request and the same instance is returned
            // afterwards, bound to this object and its property name.
            if (smartFolderIdValidator == null) {
                smartFolderIdValidator = new BigDecimalPropertyValidator();
                smartFolderIdValidator.setPropertyName(propertyName);
                smartFolderIdValidator.setModelObject(this);
            }
            return smartFolderIdValidator;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // Only name carries extra rules: at most 64 characters and required, matching the
                // length noted on the field and the warning on setName.
                nameValidator.setLength(64);
                nameValidator.setRequired(true);
            }
            return nameValidator;
        } else if (propertyName.equals(PROPERTY_SHARED)) {
            if (sharedValidator == null) {
                sharedValidator = new BooleanPropertyValidator();
                sharedValidator.setPropertyName(propertyName);
                sharedValidator.setModelObject(this);
            }
            return sharedValidator;
        } else if (propertyName.equals(PROPERTY_LIVE)) {
            if (liveValidator == null) {
                liveValidator = new BooleanPropertyValidator();
                liveValidator.setPropertyName(propertyName);
                liveValidator.setModelObject(this);
            }
            return liveValidator;
        } else if (propertyName.equals(PROPERTY_INCLUDE_TK)) {
            if (includeTkValidator == null) {
                includeTkValidator = new BooleanPropertyValidator();
                includeTkValidator.setPropertyName(propertyName);
                includeTkValidator.setModelObject(this);
            }
            return includeTkValidator;
        } else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            if (createdByUserIdValidator == null) {
                createdByUserIdValidator = new BigDecimalPropertyValidator();
                createdByUserIdValidator.setPropertyName(propertyName);
                createdByUserIdValidator.setModelObject(this);
            }
            return createdByUserIdValidator;
        } else if (propertyName.equals(PROPERTY_CREATED_ON)) {
            if (createdOnValidator == null) {
                createdOnValidator = new DatePropertyValidator();
                createdOnValidator.setPropertyName(propertyName);
                createdOnValidator.setModelObject(this);
            }
            return createdOnValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Names are appended to whatever collection the superclass returns, so subclass entries
        // come after the inherited ones in this fixed order.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_SMART_FOLDER_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_SHARED);
        result.add(PROPERTY_LIVE);
        result.add(PROPERTY_INCLUDE_TK);
        result.add(PROPERTY_DATA);
        result.add(PROPERTY_SNAPSHOT_ID);
        result.add(PROPERTY_CREATED_BY_USER_ID);
        result.add(PROPERTY_CREATED_ON);
        return result;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_SMART_FOLDER_ID)) {
            return smartFolderId;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        } else if (propertyName.equals(PROPERTY_SHARED)) {
            // Primitive flags are returned as the shared Boolean constants so callers always get a
            // non-null object for these three properties.
            return shared ? Boolean.TRUE : Boolean.FALSE;
        } else if (propertyName.equals(PROPERTY_LIVE)) {
            return live ? Boolean.TRUE : Boolean.FALSE;
        } else if (propertyName.equals(PROPERTY_INCLUDE_TK)) {
            return includeTk ? Boolean.TRUE : Boolean.FALSE;
        } else if (propertyName.equals(PROPERTY_DATA)) {
            return data;
        } else if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
            return snapshotId;
        } else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            return createdByUserId;
        } else if (propertyName.equals(PROPERTY_CREATED_ON)) {
            return createdOn;
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_SMART_FOLDER_ID)) {
            // Casts are unchecked; a value of the wrong type causes ClassCastException, either
            // here or later when the typed field is read.
            setSmartFolderId((ID<POType.SmartFolder>)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            setName((String)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_SHARED)) {
            // A null Boolean here is unboxed to call setShared(boolean) and throws
            // NullPointerException; the same holds for live and includeTk.
            setShared((Boolean)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_LIVE)) {
            setLive((Boolean)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_INCLUDE_TK)) {
            setIncludeTk((Boolean)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_DATA)) {
            setData((String)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_SNAPSHOT_ID)) {
            setSnapshotId((ID<POType.Snapshot>)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_CREATED_BY_USER_ID)) {
            setCreatedByUserId((ID<POType.User>)propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_CREATED_ON)) {
            setCreatedOn((Timestamp)propertyValue);
            return true;
        } else {
            // Names not handled here are passed on, and the superclass result tells the caller
            // whether the name was recognised.
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // A fresh empty set makes isPropertyModified return false for every property until the
        // next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // The superclass is notified on every set, even when the value did not change; only the
        // local modified flag is filtered below.
        super.firePropertyChange(propName, oldValue, newValue);
        // A change is ignored only when both values are non-null and equal. For example,
        // setShared(true) while shared is already true passes TRUE and TRUE and is not marked, but
        // setData(null) while data is already null is marked as modified.
        if (oldValue != null && newValue != null) {
            if (oldValue.equals(newValue)) {
                return;
            }
        }
        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Created lazily so a setter can record a change before clearLocalModificationState has
        // ever run.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        // Returns false when no change has been recorded yet, because the set may still be null.
        return (changedProperties != null && changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.SmartFolder> getSmartFolderId()
    {
        return smartFolderId;
    }

    public void setSmartFolderId(ID<POType.SmartFolder> newValue)
    {
        // The old value is captured before assignment so the change event can compare and report
        // it.
        ID oldValue = smartFolderId;
        smartFolderId = newValue;
        firePropertyChange(PROPERTY_SMART_FOLDER_ID, oldValue, newValue);
    }

    public String getName()
    {
        return name;
    }

    /**
     * WARNING: length = 64, but no validation is done by the set method
     */
    @Override
    public void setName(String newValue)
    {
        // The inherited setName runs first with the new value, then the local field is updated and
        // the change is recorded under the name key.
        super.setName(newValue);
        String oldValue = name;
        name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public boolean getShared()
    {
        return shared;
    }

    public void setShared(boolean newValue)
    {
        // Autoboxing gives firePropertyChange two non-null Booleans, so assigning the current
        // value of a flag never marks it modified.
        Boolean oldValue = shared;
        shared = newValue;
        firePropertyChange(PROPERTY_SHARED, oldValue, shared);
    }

    public boolean getLive()
    {
        return live;
    }

    public void setLive(boolean newValue)
    {
        Boolean oldValue = live;
        live = newValue;
        firePropertyChange(PROPERTY_LIVE, oldValue, live);
    }

    public boolean getIncludeTk()
    {
        return includeTk;
    }

    public void setIncludeTk(boolean newValue)
    {
        Boolean oldValue = includeTk;
        includeTk = newValue;
        firePropertyChange(PROPERTY_INCLUDE_TK, oldValue, includeTk);
    }

    public String getData()
    {
        return data;
    }

    public void setData(String newValue)
    {
        String oldValue = data;
        data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public ID<POType.User> getCreatedByUserId()
    {
        return createdByUserId;
    }

    public void setCreatedByUserId(ID<POType.User> newValue)
    {
        ID oldValue = createdByUserId;
        createdByUserId = newValue;
        firePropertyChange(PROPERTY_CREATED_BY_USER_ID, oldValue, newValue);
    }

    public Timestamp getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Timestamp newValue)
    {
        Timestamp oldValue = createdOn;
        createdOn = newValue;
        firePropertyChange(PROPERTY_CREATED_ON, oldValue, newValue);
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry reads as key(modified) = value, for example name(true) = Reports when name
        // was set since the last reset.
        buf.append(PROPERTY_SMART_FOLDER_ID + "(" + isPropertyModified(PROPERTY_SMART_FOLDER_ID) + ") = " + smartFolderId);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_SHARED + "(" + isPropertyModified(PROPERTY_SHARED) + ") = " + shared);
        buf.append(", " + PROPERTY_LIVE + "(" + isPropertyModified(PROPERTY_LIVE) + ") = " + live);
        buf.append(", " + PROPERTY_INCLUDE_TK + "(" + isPropertyModified(PROPERTY_INCLUDE_TK) + ") = " + includeTk);
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ") = " + data);
        buf.append(", " + PROPERTY_SNAPSHOT_ID + "(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        buf.append(", " + PROPERTY_CREATED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_CREATED_BY_USER_ID) + ") = " + createdByUserId);
        buf.append(", " + PROPERTY_CREATED_ON + "(" + isPropertyModified(PROPERTY_CREATED_ON) + ") = " + createdOn);
        // Superclass state is appended last, after all nine local properties.
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(Element root)
    {
        // Elements are added in the same order as getPropertyNames, then the superclass adds its
        // own, so readers that depend on child order see local properties first.
        root.addContent(createElementWithContent(PROPERTY_SMART_FOLDER_ID, smartFolderId));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_SHARED, shared));
        root.addContent(createElementWithContent(PROPERTY_LIVE, live));
        root.addContent(createElementWithContent(PROPERTY_INCLUDE_TK, includeTk));
        root.addContent(createElementWithContent(PROPERTY_DATA, data));
        root.addContent(createElementWithContent(PROPERTY_SNAPSHOT_ID, snapshotId));
        root.addContent(createElementWithContent(PROPERTY_CREATED_BY_USER_ID, createdByUserId));
        root.addContent(createElementWithContent(PROPERTY_CREATED_ON, createdOn));
        super.toXML(root);
    }

    public AbstractPO clonePO()
        throws AlraNoException
    {
        // The copy is a new concrete SmartFolder that receives the same versioning context
        // reference returned by getVersioningContext.
        SmartFolder cloning = new SmartFolder();
        cloning.setVersioningContext(getVersioningContext());

        // clone the direct data elements of a SmartFolder
        cloning.setName(name);
        // smartFolderId is deliberately not copied, so the clone has no identity until one is
        // assigned, and each copy goes through a setter and therefore through the clone's change
        // tracking.
        cloning.setShared(shared);
        cloning.setLive(live);
        cloning.setIncludeTk(includeTk);
        cloning.setData(data);
        cloning.setSnapshotId(snapshotId);
        cloning.setCreatedByUserId(createdByUserId);
        cloning.setCreatedOn(createdOn);

        // The record state is set after all property copies, so the setter calls above run before
        // the clone is given that state.
        cloning.setRecordState(1);
        return cloning;
    }
}
