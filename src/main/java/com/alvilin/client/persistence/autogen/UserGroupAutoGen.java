/*
 * Holds one user group record (group id, group name, display name, parent group id, group type and
 * description) and exposes it both through typed getters and setters and through generic access
 * keyed by property name. Each setter routes through firePropertyChange, which notifies the
 * superclass and then adds the property name to changedProperties unless the old and new values
 * are equal and non-null. clearLocalModificationState empties that set again, and toString reports
 * each property's flag. getPropertyValidator creates one validator per property on first request
 * and caches it. Property names this class does not know fall through to the superclass.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generated Bean to hold user groups.
 */
public abstract class UserGroupAutoGen extends com.alvilin.client.persistence.common.AbstractRootPO<POType.UserGroup>
    implements java.io.Serializable, com.alvilin.client.persistence.common.mixin.DescribedPO, com.alvilin.client.persistence.common.mixin.UnversionedPO
{

    /**
     * These names are the keys for getPropertyValidator, getPropertyValue, setPropertyValue,
     * getPropertyNames, toString and changedProperties, so renaming one changes generic access
     * under that name; toXML uses its own literal element names instead.
     */
    public static final String PROPERTY_GROUP_ID = "groupId";
    public static final String PROPERTY_GROUP_NAME = "groupName";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_PARENT_GROUP_ID = "parentGroupId";
    public static final String PROPERTY_GROUP_TYPE = "groupType";
    public static final String PROPERTY_DESCRIPTION = "description";

    protected ID<POType.UserGroup> groupId;
    /**
     * Validators are transient, so they are absent after deserialization; getPropertyValidator
     * recreates them when it sees a null field.
     */
    protected transient BigDecimalPropertyValidator groupIdValidator;

    protected String groupName;
    protected transient StringPropertyValidator groupNameValidator;

    protected String displayName;
    protected transient StringPropertyValidator displayNameValidator;

    protected ID<POType.UserGroup> parentGroupId;
    protected transient BigDecimalPropertyValidator parentGroupIdValidator;

    /**
     * The group type is held as an Integer, but getPropertyValidator gives it a
     * BigDecimalPropertyValidator.
     */
    protected Integer groupType;
    protected transient BigDecimalPropertyValidator groupTypeValidator;

    protected String description;
    protected transient StringPropertyValidator descriptionValidator;

    /**
     * Set of modified property names.
     */
    protected Set<String> changedProperties;

    
    @Override
    public ID<POType.UserGroup> getId() {
        return getGroupId();
    }

    public void setId(ID<POType.UserGroup> newValue) {
        // Goes through setGroupId, so changing the id is recorded as a change to groupId.
        setGroupId(newValue);
    }
    

    /** {@inheritDoc} **/
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }

    /** {@inheritDoc} **/
    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    /**{@inheritDoc}**/
    public List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The group id is passed with an empty location, but internalFindDependencies here has an
        // empty body, so as shown the returned list stays empty.
        internalFindDependencies(groupId, "", ret);
        return ret;
    }
    /**{@inheritDoc}**/
    public final POType getPOType() {
        return (POType) POType.UserGroup;
    }

    /**{@inheritDoc}**/
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    /** {@inheritDoc} **/
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        // No reference is rewritten and the map is not read, so this always reports that nothing
        // changed.
        return rc;
    }

    /** {@inheritDoc} **/
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Each branch builds its validator on first request, binds it to this object and the
        // property name, and caches it in its field, so repeated calls return the same instance; a
        // null name throws NullPointerException.
        if(propertyName.equals(PROPERTY_GROUP_ID)) {
            if(groupIdValidator == null) {
                groupIdValidator = new BigDecimalPropertyValidator();
                groupIdValidator.setPropertyName(propertyName);
                groupIdValidator.setModelObject(this);
            }
            return groupIdValidator;
        }
        else if(propertyName.equals(PROPERTY_GROUP_NAME)) {
            if(groupNameValidator == null) {
                groupNameValidator = new StringPropertyValidator();
                groupNameValidator.setPropertyName(propertyName);
                groupNameValidator.setModelObject(this);
                // The three string validators get different lengths: 101 for the group name, 64
                // for the display name and 255 for the description.
                groupNameValidator.setLength(101);
            }
            return groupNameValidator;
        }
        else if(propertyName.equals(PROPERTY_DISPLAY_NAME)) {
            if(displayNameValidator == null) {
                displayNameValidator = new StringPropertyValidator();
                displayNameValidator.setPropertyName(propertyName);
                displayNameValidator.setModelObject(this);
                displayNameValidator.setLength(64);
            }
            return displayNameValidator;
        }
        else if(propertyName.equals(PROPERTY_PARENT_GROUP_ID)) {
            if(parentGroupIdValidator == null) {
                parentGroupIdValidator = new BigDecimalPropertyValidator();
                parentGroupIdValidator.setPropertyName(propertyName);
                parentGroupIdValidator.setModelObject(this);
            }
            return parentGroupIdValidator;
        }
        else if(propertyName.equals(PROPERTY_GROUP_TYPE)) {
            if(groupTypeValidator == null) {
                groupTypeValidator = new BigDecimalPropertyValidator();
                groupTypeValidator.setPropertyName(propertyName);
                groupTypeValidator.setModelObject(this);
            }
            return groupTypeValidator;
        }
        else if(propertyName.equals(PROPERTY_DESCRIPTION)) {
            if(descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(255);
            }
            return descriptionValidator;
        }
        // Names not matched above are left to the superclass, which keeps inherited properties
        // validatable.
        return super.getPropertyValidator(propertyName);
    }

    /** {@inheritDoc} **/
    @Override
    public Collection<String> getPropertyNames() {
        // Appends to the collection the superclass returns, so that collection must accept
        // additions; the six names here follow the inherited ones.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_GROUP_ID);
        result.add(PROPERTY_GROUP_NAME);
        result.add(PROPERTY_DISPLAY_NAME);
        result.add(PROPERTY_PARENT_GROUP_ID);
        result.add(PROPERTY_GROUP_TYPE);
        result.add(PROPERTY_DESCRIPTION);
        return result;
    }

    /** {@inheritDoc} **/
    @Override
    public Object getPropertyValue(String propertyName) {
        // A name matching none of the six falls through to the superclass, so one lookup covers
        // inherited properties too.
        if( propertyName.equals(PROPERTY_GROUP_ID)) {
            return groupId;
        }
        else if( propertyName.equals(PROPERTY_GROUP_NAME)) {
            return groupName;
        }
        else if( propertyName.equals(PROPERTY_DISPLAY_NAME)) {
            return displayName;
        }
        else if( propertyName.equals(PROPERTY_PARENT_GROUP_ID)) {
            return parentGroupId;
        }
        else if( propertyName.equals(PROPERTY_GROUP_TYPE)) {
            return groupType;
        }
        else if( propertyName.equals(PROPERTY_DESCRIPTION)) {
            return description;
        }
        return super.getPropertyValue(propertyName);
    }


    /** {@inheritDoc} **/
    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // The casts are unchecked; a value of the wrong type throws ClassCastException before the
        // setter runs, leaving the field unchanged. Known names return true, and the setter
        // records the change.
        if( propertyName.equals(PROPERTY_GROUP_ID)) {
            setGroupId((ID<POType.UserGroup>)propertyValue);
            return true;
        }
        else if( propertyName.equals(PROPERTY_GROUP_NAME)) {
            setGroupName((String)propertyValue);
            return true;
        }
        else if( propertyName.equals(PROPERTY_DISPLAY_NAME)) {
            setDisplayName((String)propertyValue);
            return true;
        }
        else if( propertyName.equals(PROPERTY_PARENT_GROUP_ID)) {
            setParentGroupId((ID<POType.UserGroup>)propertyValue);
            return true;
        }
        else if( propertyName.equals(PROPERTY_GROUP_TYPE)) {
            setGroupType((Integer)propertyValue);
            return true;
        }
        else if( propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /** {@inheritDoc} **/
    @Override
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        // Runs after the superclass clears its own state; a new empty set replaces the old one, so
        // every isPropertyModified call returns false until the next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Calls the superclass implementation and, unless the value is unchanged,
     * records the property in {@link #changedProperties}.
     *
     * @param propName property name
     * @param oldValue old value of the property
     * @param newValue new value of the property
     */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // Listeners in the superclass are notified even when the value does not change; only the
        // modified flag below is skipped.
        super.firePropertyChange(propName, oldValue, newValue);

        // Only two equal non-null values count as unchanged. Example: setGroupName("Admins") while
        // groupName is "Admins" records nothing, but setDescription(null) while description is
        // already null still marks description modified.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }

        setPropertyModified(propName, true);
    }

    /**
     * Passing false removes the name, which lets a caller unmark a single property without
     * clearing the whole set.
     */
    protected void setPropertyModified(String property, boolean modified) {
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property) {
        // Null-safe, so it answers false before any property has been set or cleared.
        return changedProperties != null && changedProperties.contains(property);
    }

    @Override
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.UserGroup> getGroupId() {
        return groupId;
    }

    public void setGroupId(ID<POType.UserGroup> newValue) {
        // The old value is captured before assignment, so the field already holds the new value
        // when firePropertyChange runs and its listeners read it.
        ID<POType.UserGroup> oldValue = groupId;
        groupId = newValue;
        firePropertyChange(PROPERTY_GROUP_ID, oldValue, newValue);
    }


    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String newValue) {
        String oldValue = groupName;
        groupName = newValue;
        firePropertyChange(PROPERTY_GROUP_NAME, oldValue, newValue);
    }


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String newValue) {
        String oldValue = displayName;
        displayName = newValue;
        firePropertyChange(PROPERTY_DISPLAY_NAME, oldValue, newValue);
    }


    public ID<POType.UserGroup> getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(ID<POType.UserGroup> newValue) {
        ID<POType.UserGroup> oldValue = parentGroupId;
        parentGroupId = newValue;
        firePropertyChange(PROPERTY_PARENT_GROUP_ID, oldValue, newValue);
    }


    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer newValue) {
        Integer oldValue = groupType;
        groupType = newValue;
        firePropertyChange(PROPERTY_GROUP_TYPE, oldValue, newValue);
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String newValue) {
        String oldValue = description;
        description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }


    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the modified flag in parentheses, for example "groupName(true) =
        // Admins", followed by the superclass's own text.
        buf.append("groupId(" + isPropertyModified(PROPERTY_GROUP_ID) + ") = " + groupId);
        buf.append(", groupName(" + isPropertyModified(PROPERTY_GROUP_NAME) + ") = " + groupName);
        buf.append(", displayName(" + isPropertyModified(PROPERTY_DISPLAY_NAME) + ") = " + displayName);
        buf.append(", parentGroupId(" + isPropertyModified(PROPERTY_PARENT_GROUP_ID) + ") = " + parentGroupId);
        buf.append(", groupType(" + isPropertyModified(PROPERTY_GROUP_TYPE) + ") = " + groupType);
        buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds POs properties as subelements of JDOM element root.
     *
     * @param root xml element of this PO
     */
    @Override
    public void toXML(org.jdom.Element root) {
        // Child elements are added in this fixed order before the superclass appends its own, so
        // inherited content always follows these six elements.
        root.addContent(createElementWithContent("groupId", groupId));
        root.addContent(createElementWithContent("groupName", groupName));
        root.addContent(createElementWithContent("displayName", displayName));
        root.addContent(createElementWithContent("parentGroupId", parentGroupId));
        root.addContent(createElementWithContent("groupType", groupType));
        root.addContent(createElementWithContent("description", description));
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException {
        // The clone is a new UserGroup whose versioning context is set before any property.
        UserGroup cloning = new UserGroup();
        cloning.setVersioningContext(getVersioningContext());
        // The group id is not copied, so the clone starts without an id. Because the clone's
        // fields start null, each copied property is marked modified in the clone, even one that
        // is itself null.
        cloning.setGroupName(groupName);
        cloning.setDisplayName(displayName);
        cloning.setParentGroupId(parentGroupId);
        cloning.setGroupType(groupType);
        cloning.setDescription(description);
        // Record state 1 is set last, after all the setters have run.
        cloning.setRecordState(1);
        return cloning;
    }

}
