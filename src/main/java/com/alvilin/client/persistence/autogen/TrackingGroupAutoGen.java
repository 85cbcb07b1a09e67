/*
 * Abstract persistent model for a tracking group that holds nine scalar properties and an ordered
 * list of tracked-variable children. Lifecycle calls such as validation, versioning context, save
 * preparation, modification state, record state, server sync and dependency search run on the
 * superclass first and then on each child. Every setter passes through firePropertyChange, which
 * adds the property name to changedProperties unless old and new values are equal and non-null;
 * clearLocalModificationState empties that set. Children dropped with removeTrackedVariable wait
 * in a separate list until syncWithServer marks them and discards it. Properties are reachable by
 * name through getPropertyValue, setPropertyValue and getPropertyValidator, written out by export
 * and toXML, and partly read back by overlay.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TrackingGroupAutoGen
        extends AbstractLibraryPO<POType.TrackingGroup>
        implements Serializable,
        ModificationAwarePO,
        NamedPO,
        DescribedPO,
        VersionedPO,
        POWithGUID {
    /**
     * Property names serve as keys for getPropertyValue, setPropertyValue and
     * getPropertyValidator, and as the name passed to firePropertyChange; toString and toXML also
     * use them as labels and element names.
     */
    public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String PROPERTY_IS_ENABLED = "isEnabled";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * Element names used by export and overlay; name is the exception, since export writes it as
     * an attribute under ATTR_NAME rather than as a child element.
     */
    public static final String TAG_TRACKING_GROUP_ID = "trackingGroupId";
    public static final String TAG_EXTERNAL_UNIQUE_ID = "externalUniqueId";
    public static final String TAG_IS_ENABLED = "isEnabled";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * Element name that export gives each child; toXML uses the literal "TrackedVariable" instead,
     * so the two outputs name child elements differently.
     */
    public static final String TAG_TRACKED_VARIABLE = "trackedVariable";

    /*
     * The persistent object id of this tracking group.
     */
    protected ID<POType.TrackingGroup> trackingGroupId;
    /**
     * Transient and null until getPropertyValidator first asks for this property, which then
     * builds and caches it; every validator field below follows the same pattern.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient BigDecimalPropertyValidator trackingGroupIdValidator;

    /*
     * The external unique id of this tracking group.
     */
    protected String externalUniqueId;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient StringPropertyValidator externalUniqueIdValidator;

    /*
     * boolean indicating if this tracking group is enabled.
     */
    protected boolean isEnabled;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient BooleanPropertyValidator isEnabledValidator;

    /*
     * The name of the tracking group.
     */
    protected String name;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient StringPropertyValidator nameValidator;

    /*
     * The description of the tracking group.
     */
    protected String description;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient StringPropertyValidator descriptionValidator;

    /*
     * globally unique id to this tracking group
     */
    protected String guid = GUID.generateGUID();
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient StringPropertyValidator guidValidator;

    /*
     * The version id of this tracking group
     */
    protected TWUUID versionId;

    /*
     * The timestamp of the last modification of the tracking group.
     */
    protected Timestamp lastModified;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient DatePropertyValidator lastModifiedValidator;

    /*
     * The id of the user that updated the tracking group last.
     */
    protected ID<POType.User> lastModifiedByUserId;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private and changed only through its own accessors, which fire no property change,
     * so it never enters changedProperties and is absent from the property-name methods.
     */
    TWUUID versionSummaryId;
    /*
     * The tracked variables in this tracking group
     */
    protected List<TrackedVariable> TrackedVariables;
    /**
     * Children dropped with removeTrackedVariable, held until syncWithServer gives each record
     * state 2 and resets this to null; addTrackedVariable(TrackedVariable) takes a child back out.
     * Null when no removal is pending.
     */
    protected List<TrackedVariable> removed_TrackedVariables;

    /**
     * Names of properties changed since the last clearLocalModificationState; setPropertyModified
     * creates it on first use, so null means nothing has been recorded yet.
     */
    protected Set<String> changedProperties;

    /**
     * The generic id accessors are aliases for the tracking group id, so setId also fires a change
     * event under trackingGroupId.
     */
    @Override
    public ID<POType.TrackingGroup> getId() {
        return getTrackingGroupId();
    }

    public void setId(ID<POType.TrackingGroup> newValue) {
        setTrackingGroupId(newValue);
    }

    /**
     * Superclass validation runs first, then each child's, all appending to the same
     * validationErrors collection so the caller receives one combined list.
     */
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);

        if (getTrackedVariables() != null) {
            for (Iterator iterator = getTrackedVariables().iterator(); iterator.hasNext();) {
                TWModelObject child = (TrackedVariable) iterator.next();
                child.validate(validationErrors);
            }
        }
    }

    /**
     * Pushes the same context down to every current child after setting it here; children added
     * later through addTrackedVariable() receive it there, while
     * addTrackedVariable(TrackedVariable) does not set it.
     */
    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);

        if (getTrackedVariables() != null) {
            for (TrackedVariable child : getTrackedVariables()) {
                child.setVersioningContext(context);
            }
        }
    }

    /**
     * Collects the external dependencies of this tracking group by calling internalFindDependencies with its own id.
     *
     * @return a list of PODependency objects
     */
    public List<PODependency> getExternalDependencies() {
        // Starts the recursive search with this group's id as source and an empty location prefix,
        // so each child location begins with "TrackedVariable:" followed by that child's external
        // id and a slash.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(trackingGroupId, "", ret);
        return ret;
    }

    @Override
    public final POType getPOType() {
        return POType.TrackingGroup;
    }

    public final TWUUID getVersionSummaryId() {
        return this.versionSummaryId;
    }
    public final void setVersionSummaryId(TWUUID newValue) {
        this.versionSummaryId = newValue;
    }

    /**
     * Adds no dependencies of its own; for each child it appends "TrackedVariable:", the child's
     * external id and "/" to location and delegates, so an empty location becomes that single
     * segment for the child.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        if (getTrackedVariables() != null) {
            for (TrackedVariable child : getTrackedVariables()) {
                String newlocation = location + "TrackedVariable:" + ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation, l);
            }
        }
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;

        if (getTrackedVariables() != null) {
            for (TrackedVariable child : getTrackedVariables()) {
                // The non-short-circuit | makes every child process the update map even after an
                // earlier child has reported a change; the result is true if any child changed.
                rc = rc | child.updateExternalDependencies(dependencyUpdates);
            }
        }


        return rc;
    }

    /**
     * Names the validator to run on the server for this tracking group.
     *
     * @return fully-qualified class name of the validator
     */
    protected String getServerSideValidatorClassName() {
        return "com.alvilin.server.core.validator.TrackingGroupServerSideValidator";
    }


    /**
     * Each property known here gets one validator bound to this object, created on first request
     * and cached in its transient field, so repeated calls return the same instance. String
     * validators get a length limit: 64 for externalUniqueId and name, 4000 for description, 128
     * for guid. versionId and unknown names fall through to the superclass; a null propertyName
     * throws NullPointerException at the first equals call.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_TRACKING_GROUP_ID)) {
            if (trackingGroupIdValidator == null) {
                trackingGroupIdValidator = new BigDecimalPropertyValidator();
                trackingGroupIdValidator.setPropertyName(propertyName);
                trackingGroupIdValidator.setModelObject(this);
            }
            return trackingGroupIdValidator;
        }
        if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID)) {
            if (externalUniqueIdValidator == null) {
                externalUniqueIdValidator = new StringPropertyValidator();
                externalUniqueIdValidator.setPropertyName(propertyName);
                externalUniqueIdValidator.setModelObject(this);
                externalUniqueIdValidator.setLength(64);
            }
            return externalUniqueIdValidator;
        }
        if (propertyName.equals(PROPERTY_IS_ENABLED)) {
            if (isEnabledValidator == null) {
                isEnabledValidator = new BooleanPropertyValidator();
                isEnabledValidator.setPropertyName(propertyName);
                isEnabledValidator.setModelObject(this);
            }
            return isEnabledValidator;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames() {
        // Appends all nine names, versionId included, to the collection the superclass returns.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TRACKING_GROUP_ID);
        result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
        result.add(PROPERTY_IS_ENABLED);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

        return result;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_TRACKING_GROUP_ID)) { return trackingGroupId; }
        if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID)) { return externalUniqueId; }
        // The primitive is returned boxed, so callers always receive a Boolean object.
        if (propertyName.equals(PROPERTY_IS_ENABLED)) { return isEnabled ? Boolean.TRUE : Boolean.FALSE; }
        if (propertyName.equals(PROPERTY_NAME)) { return name; }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) { return description; }
        if (propertyName.equals(PROPERTY_GUID)) { return guid; }
        if (propertyName.equals(PROPERTY_VERSION_ID)) { return versionId; }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) { return lastModified; }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) { return lastModifiedByUserId; }

        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts the value to the property's type and calls the normal setter, so a change event fires
     * and the property is marked modified when it differs; a value of the wrong type raises
     * ClassCastException. Every name handled here returns true.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if (propertyName.equals(PROPERTY_TRACKING_GROUP_ID)) {
            setTrackingGroupId((ID<POType.TrackingGroup>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID)) {
            setExternalUniqueId((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_ENABLED)) {
            // The cast Boolean is unboxed for the primitive setter, so a null value here throws
            // NullPointerException.
            setIsEnabled((Boolean) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            setName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public boolean isLocallyModified() {
        // True if the superclass reports a change or any child does, stopping at the first
        // modified child; getTrackedVariables never returns null, so an empty group just skips the
        // loop.
        if (super.isLocallyModified()) { return true; }
        for (TrackedVariable current : getTrackedVariables()) {
            if (current.isLocallyModified()) { return true; }
        }

        return false;
    }

    @Override
    public void prepareSave() {
        // Superclass preparation runs before the children's, so the parent is prepared first.
        super.prepareSave();
        for (TrackedVariable current : getTrackedVariables()) {
            current.prepareSave();
        }

    }

    @Override
    public void clearLocalModificationState() {

        // Clears the superclass and every child, then replaces changedProperties with a new empty
        // set so isPropertyModified reports false for every name.
        super.clearLocalModificationState();
        for (TrackedVariable current : getTrackedVariables()) {
            current.clearLocalModificationState();
        }
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // The superclass call comes before the equality check, so it runs even when the value did
        // not change.
        super.firePropertyChange(propName, oldValue, newValue);

        // Equality is checked only when both values are non-null; a change from or to null,
        // including null to null, always marks the property. Example: setName("a") when the name
        // is already "a" returns here and leaves changedProperties unchanged.
        if (oldValue != null && newValue != null)
        {
            if (oldValue.equals(newValue))
            {
                return; // no change, so nothing to do
            }
        }

        setPropertyModified(propName, true);
    }

    /**
     * Marks a property as modified or not modified.
     *
     * @param property the property name
     * @param modified if the property is to be marked as modified
     */
    protected void setPropertyModified(String property, boolean modified) {
        // Created lazily here, so the first change recorded after construction still has a set to
        // go into.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Find out if the property was locally modified or not.
     *
     * @param property the property name
     * @return if the property is marked as modified or not.
     */
    public boolean isPropertyModified(String property) {
        // Returns false when nothing has been recorded yet, rather than failing on the null set.
        return changedProperties != null && changedProperties.contains(property);
    }

    @Override
    public void setRecordStateRecursively(int newState) {
        // Applies the new state to this object first, then recursively to each child.
        super.setRecordStateRecursively(newState);
        if (getTrackedVariables() != null) {
            for (Iterator iterator = getTrackedVariables().iterator(); iterator.hasNext();) {
                AbstractPO po = (TrackedVariable) iterator.next();
                po.setRecordStateRecursively(newState);
            }
        }

    }

    @Override
    public void syncWithServer(Map updates) {
        // Syncs this object and each live child with the same updates map, then marks each pending
        // removed child with record state 2 and discards the removed list so the next sync does
        // not repeat it.
        super.syncWithServer(updates);
        for (TrackedVariable current : getTrackedVariables()) {
            current.syncWithServer(updates);
        }

        if (removed_TrackedVariables != null) {
            for (TrackedVariable current : removed_TrackedVariables) {
                current.setRecordState(2);
            }
            this.removed_TrackedVariables = null;
        }

    }

    // GETTERS/SETTERS

    public ID<POType.TrackingGroup> getTrackingGroupId() {
        return trackingGroupId;
    }

    /**
     * @param newValue the new id of the tracking group
     */
    public void setTrackingGroupId(ID<POType.TrackingGroup> newValue) {
        // The old value is captured before assignment so the event carries both values; every
        // setter below follows the same read, assign, fire order.
        ID<POType.TrackingGroup> oldValue = this.trackingGroupId;
        this.trackingGroupId = newValue;
        firePropertyChange(PROPERTY_TRACKING_GROUP_ID, oldValue, newValue);
    }

    public String getExternalUniqueId() {
        return externalUniqueId;
    }

    /**
     * @param newValue the new external unique id of the tracking group
     */
    public void setExternalUniqueId(String newValue) {
        String oldValue = this.externalUniqueId;
        this.externalUniqueId = newValue;
        firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    /**
     * @param newValue new state of "isEnabled"
     */
    public void setIsEnabled(boolean newValue) {
        // Both values are boxed to Boolean so firePropertyChange can compare them; since neither
        // is null, setting the current value again does not mark isEnabled modified.
        Boolean oldValue = this.isEnabled;
        this.isEnabled = newValue;
        firePropertyChange(PROPERTY_IS_ENABLED, oldValue, this.isEnabled);
    }

    @SuppressWarnings("RedundantMethodOverride")
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param newValue the new name of the tracking group
     */
    @Override
    public void setName(String newValue) {
        // The superclass setter runs first, and oldValue is read from this class's own field
        // afterwards, so the event reports this field's previous value.
        super.setName(newValue);
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription() {
        return description;
    }

    /**
     * @param newValue the new description of the tracking group
     */
    public void setDescription(String newValue) {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * @param newValue the new globally unique id of the tracking group
     */
    public void setGuid(String newValue) {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId() {
        return versionId;
    }

    /**
     * @param newValue The new version ID of the tracking group
     */
    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    /**
     * @param newValue the new time of last modification of the tracking group
     */
    public void setLastModified(Timestamp newValue) {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedByUserId;
    }

    /**
     * @param newValue the new id of user that last modified the tracking group
     */
    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    public List<TrackedVariable> getTrackedVariables() {
        // Creates the list on first access, so this never returns null; the live list is returned,
        // so callers who change it alter the group directly without firing add or remove events.
        if (TrackedVariables == null) {
            TrackedVariables = CollectionsFactory.newArrayList();
        }

        return this.TrackedVariables;
    }

    /**
     * Returns null when no removal is pending.
     */
    public List<TrackedVariable> getRemovedTrackedVariables() {
        return removed_TrackedVariables;
    }

    public TrackedVariable addTrackedVariable() {
        // Builds a new child with this group as parent, appends it, sets its parent and this
        // group's versioning context, then fires an add event; the casts require the concrete
        // object to be a TrackingGroup.
        TrackedVariable result = new TrackedVariable((TrackingGroup) this);

        if (TrackedVariables == null) {
            TrackedVariables = CollectionsFactory.newArrayList();
        }

        TrackedVariables.add(result);
        result.setParent((TrackingGroup) this);
        result.setVersioningContext(((TrackingGroup) this).getVersioningContext());

        fireObjectAdded(result);
        return result;
    }

    public TrackedVariable addTrackedVariable(TrackedVariable result) {
        if (TrackedVariables == null) {
            TrackedVariables = CollectionsFactory.newArrayList();
        }

        // A removed child that is re-added leaves the pending list and gets record state 3, which
        // also keeps it out of the next branch. Otherwise a child already at record state 2 is
        // reset to 1 together with its own children. Unlike the no-argument overload, this one
        // leaves the child's versioning context as it is.
        if (removed_TrackedVariables != null) {
            if (removed_TrackedVariables.remove(result)) {
                result.setRecordState(3);
            }
        }
        if (result.getRecordState() == 2) {
            result.setRecordStateRecursively(1);
        }

        TrackedVariables.add(result);
        result.setParent((TrackingGroup) this);

        fireObjectAdded(result);
        return result;
    }

    public void unlistTrackedVariable(TrackedVariable obj) {
        // Drops the child without recording it in the removed list, so syncWithServer will not
        // mark it; the event fires whenever the list exists, even if obj was not in it.
        if (TrackedVariables != null) {
            TrackedVariables.remove(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Remove the given <code>TrackedVariable</code> from this <code>TrackingGroup</code>.
     *
     * @param obj The <code>TrackedVariable</code> to remove.
     */
    public void removeTrackedVariable(TrackedVariable obj) {
        // Records obj for syncWithServer even when it was not in the live list; nothing happens if
        // the live list has never been created.
        if (TrackedVariables != null) {
            TrackedVariables.remove(obj);
            if (removed_TrackedVariables == null) {
                removed_TrackedVariables = new ArrayList<TrackedVariable>();
            }
            removed_TrackedVariables.add(obj);
            fireObjectRemoved(obj);
        }
    }

    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // Writes id, external id, enabled flag, description, guid and versionId as child
            // elements and name as an attribute, then one trackedVariable element per child;
            // lastModified and lastModifiedByUserId are not written. Any exception, checked or
            // not, is rethrown as ExportImportException.
            element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_GROUP_ID, getTrackingGroupId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_UNIQUE_ID, getExternalUniqueId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_ENABLED, getIsEnabled()));
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

            for (Iterator iterator = getTrackedVariables().iterator(); iterator.hasNext();) {
                TrackedVariable current = (TrackedVariable) iterator.next();
                Element newElement = new Element(TAG_TRACKED_VARIABLE);
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // Reads back only five fields through their setters, so each one that differs is
            // marked modified; the id, versionId, the last-modified fields and the children stay
            // unchanged.
            setExternalUniqueId(ExportImportUtil.getString(element, TAG_EXTERNAL_UNIQUE_ID));
            setIsEnabled(ExportImportUtil.getBoolean(element, TAG_IS_ENABLED));
            setName(ExportImportUtil.getString(element, ATTR_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the name, whether it is marked modified and the value, for example
        // "name(true) = Group A", and the superclass string comes last.
        buf.append(PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
        buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
        buf.append(", " + PROPERTY_IS_ENABLED + "(" + isPropertyModified(PROPERTY_IS_ENABLED) + ") = " + isEnabled);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(Element root) {
        // Writes all nine properties, then each child under a TrackedVariable element that is
        // attached before the child fills it, and finally the superclass content.
        root.addContent(createElementWithContent(PROPERTY_TRACKING_GROUP_ID, trackingGroupId));
        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_UNIQUE_ID, externalUniqueId));
        root.addContent(createElementWithContent(PROPERTY_IS_ENABLED, isEnabled));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_GUID, guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

        for (Iterator iterator = getTrackedVariables().iterator(); iterator.hasNext();) {
            TrackedVariable current = (TrackedVariable) iterator.next();
            Element newElement = new Element("TrackedVariable");
            root.addContent(newElement);
            current.toXML(newElement);
        }
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException {

        // The copy's trackingGroupId stays unset and its guid is freshly generated; the other
        // fields go through setters, so they are recorded in the copy's changedProperties.
        TrackingGroup cloning = new TrackingGroup();
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setExternalUniqueId(this.externalUniqueId);
        cloning.setIsEnabled(this.isEnabled);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(this.versionId);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        // Children are deep-cloned with clonePO, linked to the copy by direct parent field
        // assignment and added without add events; the copy ends with record state 1.
        cloning.TrackedVariables = CollectionsFactory.newArrayList();
        for (TrackedVariable current : getTrackedVariables()) {
            TrackedVariable currentCloning = (TrackedVariable) current.clonePO();
            currentCloning.parent = cloning;
            cloning.TrackedVariables.add(currentCloning);
        }

        cloning.setRecordState(1);
        return cloning;
    }

}
