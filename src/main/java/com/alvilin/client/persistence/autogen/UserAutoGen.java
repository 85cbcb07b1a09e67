package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Persistent form of a user, identified by userId. The class is abstract, and clonePO builds the
 * concrete User. Changes are tracked per property name in changedProperties, which stays null
 * until the first change or the first clear.
 */
public abstract class UserAutoGen extends AbstractRootPO<POType.User> implements Serializable, UnversionedPO
{
    public static final String PROPERTY_USER_ID = "userId";
    public static final String PROPERTY_USER_NAME = "userName";
    public static final String PROPERTY_PROVIDER = "provider";
    /**
     * Serves as the object's persistent id, because getId and setId delegate here. It stays null
     * until the object is saved.
     */
    protected ID<POType.User> userId;
    /**
     * Validators are created lazily on first request and are transient, so a deserialized object
     * rebuilds them the next time one is asked for.
     */
    protected transient BigDecimalPropertyValidator userIdValidator;
    protected String userName;
    protected transient StringPropertyValidator userNameValidator;
    protected String provider;
    protected transient StringPropertyValidator providerValidator;
    /**
     * Holds the names of properties changed since the last clearLocalModificationState. A null set
     * means nothing is modified.
     */
    protected Set<String> changedProperties;

    /**
     * Get the persistent identifier assigned to this persistent object
     *
     * @return  this parameter's value
     * <p/>
     * <span style='color:red'><b>NOTE:</b></span> This value may be null if the object has not been saved yet.
     */
    public ID<POType.User> getId()
    {
        return getUserId();
    }
    /**
     * Set the persistent identifier assigned to this persistent object
     *
     * @param newValue the new id value
     */
    public void setId(ID<POType.User> newValue)
    {
        setUserId(newValue);
    }
    /**
     * Validate the objects own properties (not including contained objects).
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }
    /**
     * Find all of the PO's that this PO depends on. Return them in a collection.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The dependency lookup body is empty, so this list always comes back empty for a user.
        internalFindDependencies(userId, "", ret);
        return ret;
    }
    /**
     * Get the POType
     */
    public final POType getPOType()
    {
        return POType.User;
    }
    public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
    {
    }
    /**
     * Update any ID fields that need updating from a map of id translations. Return true if any updates were made.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // There are no ID fields to translate, so the answer is always false.
        return false;
    }
    public TWPropertyValidator getPropertyValidator(final String propertyName)
    {
        // A null propertyName throws NullPointerException here, before the superclass is ever
        // consulted.
        if (propertyName.equals(PROPERTY_USER_ID)) {
            if (userIdValidator == null) {
                userIdValidator = new BigDecimalPropertyValidator();
                userIdValidator.setPropertyName(propertyName);
                userIdValidator.setModelObject(this);
            }
            return userIdValidator;
        }
        if (propertyName.equals(PROPERTY_USER_NAME)) {
            if (userNameValidator == null) {
                userNameValidator = new StringPropertyValidator();
                userNameValidator.setPropertyName(propertyName);
                userNameValidator.setModelObject(this);
                // Limits userName to 64, half of the 128 allowed for provider.
                userNameValidator.setLength(64);
            }
            return userNameValidator;
        }
        if (propertyName.equals(PROPERTY_PROVIDER)) {
            if (providerValidator == null) {
                providerValidator = new StringPropertyValidator();
                providerValidator.setPropertyName(propertyName);
                providerValidator.setModelObject(this);
                providerValidator.setLength(128);
            }
            return providerValidator;
        }
        // Names that are not handled here fall through to the superclass, so these checks must not
        // throw on unknown names.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * @return Collection<String>
     */
    public Collection<String> getPropertyNames()
    {
        // Adds this class's names to the collection the superclass returns, so that collection
        // must accept additions.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_USER_ID);
        result.add(PROPERTY_USER_NAME);
        result.add(PROPERTY_PROVIDER);
        return result;
    }

    /**
     * @param propertyName the name of the property
     * @return Object
     */
    public Object getPropertyValue(final String propertyName)
    {
        if (propertyName.equals(PROPERTY_USER_ID)) {
            return this.userId;
        }
        if (propertyName.equals(PROPERTY_USER_NAME)) {
            return this.userName;
        }
        if (propertyName.equals(PROPERTY_PROVIDER)) {
            return this.provider;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * @param propertyName the name of the property
     * @param propertyValue the new value of the property
     * @return boolean
     */
    public boolean setPropertyValue(final String propertyName, final Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_USER_ID)) {
            // This cast is unchecked. A value of the wrong type fails only when it is later used
            // as an ID, but a non-String passed to the String setters below fails right away with
            // ClassCastException.
            setUserId((ID<POType.User>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_USER_NAME)) {
            setUserName((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PROVIDER)) {
            setProvider((String) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }
    /**
     * Clear any states that get set locally to indicate an object has changed.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Assigns a fresh set rather than clearing the old one, so any earlier reference to the
        // old set keeps the names it had.
        changedProperties = CollectionsFactory.newHashSet();
    }
    /**
     * Fire a change event for one of this object's properties.
     *
     * @param propName  name of property
     * @param oldValue  old value of the property
     * @param newValue  new value of the property
     */
    protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue)
    {
        // The event always fires, even when nothing changed. Only the modified flag is skipped
        // when the values are equal.
        super.firePropertyChange(propName, oldValue, newValue);
        // Equal non-null values leave the flag unchanged. A change from null to null still marks
        // the property modified, because the equality test requires both values to be non-null.
        // For example, calling setUserName(null) on a new object marks userName modified.
        if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(final String property, final boolean modified)
    {
        // Created lazily because this can run before clearLocalModificationState has ever set up
        // the set.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {    // state is modified
            changedProperties.add(property);
        } else {           // state is unmodified
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(final String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    public void setRecordStateRecursively(final int newState)
    {
        super.setRecordStateRecursively(newState);
    }



    /**
     * @return the value of userId
     */
    public ID<POType.User> getUserId()
    {
        return this.userId;
    }

    /**
     * @param newValue the new value of userId
     */
    public void setUserId(final ID<POType.User> newValue)
    {
        final ID<POType.User> oldValue = this.userId;
        // The field is assigned before the event fires, so listeners and getPropertyValue already
        // see the new value.
        this.userId = newValue;
        firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
    }

    /**
     * @return the value of userName
     */
    public String getUserName()
    {
        return this.userName;
    }

    /**
     * @param newValue the new value of userName
     */
    public void setUserName(final String newValue)
    {
        final String oldValue = this.userName;
        this.userName = newValue;
        firePropertyChange(PROPERTY_USER_NAME, oldValue, newValue);
    }

    /**
     * @return the value of provider
     */
    public String getProvider()
    {
        return this.provider;
    }

    /**
     * @param newValue the new value of provider
     */
    public void setProvider(final String newValue)
    {
        final String oldValue = this.provider;
        this.provider = newValue;
        firePropertyChange(PROPERTY_PROVIDER, oldValue, newValue);
    }

    /**
     * Provide string representation of this object for debugging use
     */
    public String toString()
    {
        final StringBuilder buf = new StringBuilder();
        // Each entry is printed as "name(modified) = value", for example "userName(true) = bob".
        buf.append(PROPERTY_USER_ID + "(" + this.isPropertyModified(PROPERTY_USER_ID) + ") = " + userId);
        buf.append(", " + PROPERTY_USER_NAME + "(" + this.isPropertyModified(PROPERTY_USER_NAME) + ") = " + userName);
        buf.append(", " + PROPERTY_PROVIDER + "(" + this.isPropertyModified(PROPERTY_PROVIDER) + ") = " + provider);
        buf.append(", " + super.toString());
        return buf.toString();
    }
    public void toXML(final Element root)
    {
        root.addContent(createElementWithContent("userId", this.userId));
        root.addContent(createElementWithContent("userName", this.userName));
        root.addContent(createElementWithContent("provider", this.provider));
        // Own fields are written first and the superclass content is appended after them, so the
        // element order in the XML is fixed.
        super.toXML(root);
    }
    /**
     * Create a new object carrying this object's user name and provider (but not its id),
     * with its record state set to 1.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        // The id is deliberately not copied, so the clone is a separate record that gets its own
        // id when saved. Each setter call marks its property modified on the clone.
        User cloning = new User();
        // The versioning context is set before the setters, so change handling on the clone
        // already runs under the source's context.
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setUserName(this.userName);
        cloning.setProvider(this.provider);
        cloning.setRecordState(1);
        return cloning;
    }

}
