/*
 * Holds one user-attribute record: its own ID, the owning user's ID, a text value, a numeric
 * value, and IDs of an attribute definition and a definition value. Properties are reachable
 * through typed accessors and through string-keyed generic access using the PROPERTY_ constants.
 * Every setter calls firePropertyChange, which notifies the parent class and records the name in
 * changedProperties for isPropertyModified, toString and clearLocalModificationState. Only userId,
 * attrValue and attrNumberValue get validators of their own, built lazily and cached. clonePO
 * copies all properties except the record's own ID into a new UserAttribute.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.common.AbstractPO;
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
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class UserAttributeAutoGen extends AbstractPO<POType.UserAttribute> implements Serializable, UnversionedPO
{
    /**
     * These are the keys for name-based access, and their values also appear as literals in
     * toString and toXML, so a rename must change both.
     */
    public static final String PROPERTY_USER_ATTR_ID = "userAttrId";
    public static final String PROPERTY_USER_ID = "userId";
    public static final String PROPERTY_ATTR_VALUE = "attrValue";
    public static final String PROPERTY_ATTR_NUMBER_VALUE = "attrNumberValue";
    public static final String PROPERTY_USER_ATTR_DEF_VALUE_ID = "userAttrDefValueId";
    public static final String PROPERTY_USER_ATTR_DEF_ID = "userAttrDefId";
    protected ID<POType.UserAttribute> userAttrId;
    protected ID<POType.User> userId;
    protected transient BigDecimalPropertyValidator userIdValidator;
    protected String attrValue;
    /**
     * Transient like the other validator fields: dropped on serialization and recreated by
     * getPropertyValidator when next requested.
     */
    protected transient StringPropertyValidator attrValueValidator;
    protected BigDecimal attrNumberValue;
    protected transient BigDecimalPropertyValidator attrNumberValueValidator;
    protected ID<POType.UserAttributeDefinitionValue> userAttrDefValueId;
    protected ID<POType.UserAttributeDefinition> userAttrDefId;
    /**
     * Not transient, so the modified-property names travel with a serialized object; it stays null
     * until the first tracked change or reset.
     */
    protected Set<String> changedProperties;

    public UserAttributeAutoGen()
    {
    }


    /**
     * The generic ID maps onto userAttrId, so setId is tracked as a change to that property.
     */
    public ID<POType.UserAttribute> getId()
    {
        return getUserAttrId();
    }

    public void setId(ID<POType.UserAttribute> newValue)
    {
        setUserAttrId(newValue);
    }


    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    /**
     * internalFindDependencies is empty, so this returns a new, empty list on every call;
     * userAttrId is passed as the source with an empty location.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        this.internalFindDependencies(this.userAttrId,"", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.UserAttribute;
    }

    /**
     * Leaves the list untouched, so no property of this record is reported as an external
     * dependency.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Returns false whatever map is given, and rewrites no property.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    /**
     * Caches one validator per handled property after first use; attrValue's string validator is
     * also given a length of 1024. userAttrId, userAttrDefValueId and userAttrDefId have no case
     * here and are left to the parent, as is any unknown name. A null name fails in equals.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_USER_ID))
        {
            if (userIdValidator == null)
            {
                userIdValidator =  new BigDecimalPropertyValidator();
                userIdValidator.setPropertyName(propertyName);
                userIdValidator.setModelObject(this);
            }
            return userIdValidator;
        }
        else if (propertyName.equals(PROPERTY_ATTR_VALUE))
        {
            if (attrValueValidator == null)
            {
                attrValueValidator =  new StringPropertyValidator();
                attrValueValidator.setPropertyName(propertyName);
                attrValueValidator.setModelObject(this);
                attrValueValidator.setLength(1024);
            }
            return attrValueValidator;
        }
        else if (propertyName.equals(PROPERTY_ATTR_NUMBER_VALUE))
        {
            if (attrNumberValueValidator == null)
            {
                attrNumberValueValidator =  new BigDecimalPropertyValidator();
                attrNumberValueValidator.setPropertyName(propertyName);
                attrNumberValueValidator.setModelObject(this);
            }
            return attrNumberValueValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Adds the six names after the parent's, by mutating the collection the parent returned.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_USER_ATTR_ID);
        result.add(PROPERTY_USER_ID);
        result.add(PROPERTY_ATTR_VALUE);
        result.add(PROPERTY_ATTR_NUMBER_VALUE);
        result.add(PROPERTY_USER_ATTR_DEF_VALUE_ID);
        result.add(PROPERTY_USER_ATTR_DEF_ID);
        return result;
    }

    /**
     * Returns the field itself for the six names handled here; every other name is resolved by the
     * parent.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_USER_ATTR_ID))
        {
            return userAttrId;
        }
        else if (propertyName.equals(PROPERTY_USER_ID))
        {
            return userId;
        }
        else if (propertyName.equals(PROPERTY_ATTR_VALUE))
        {
            return attrValue;
        }
        else if (propertyName.equals(PROPERTY_ATTR_NUMBER_VALUE))
        {
            return attrNumberValue;
        }
        else if (propertyName.equals(PROPERTY_USER_ATTR_DEF_VALUE_ID))
        {
            return userAttrDefValueId;
        }
        else if (propertyName.equals(PROPERTY_USER_ATTR_DEF_ID))
        {
            return userAttrDefId;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * A matched name always yields true. Casting to String or BigDecimal throws ClassCastException
     * on a mismatched value, while the ID casts check only the ID class, not its type parameter.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_USER_ATTR_ID))
        {
            setUserAttrId((ID<POType.UserAttribute>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_USER_ID))
        {
            setUserId((ID<POType.User>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ATTR_VALUE))
        {
            setAttrValue((String) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ATTR_NUMBER_VALUE))
        {
            setAttrNumberValue((BigDecimal) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_USER_ATTR_DEF_VALUE_ID))
        {
            setUserAttrDefValueId((ID<POType.UserAttributeDefinitionValue>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_USER_ATTR_DEF_ID))
        {
            setUserAttrDefId((ID<POType.UserAttributeDefinition>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Swaps in a new empty set, so every isPropertyModified call returns false until a setter
     * changes something again.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        this.changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Skips marking only when the old and new values are both non-null and equal. For example,
     * setting attrNumberValue from 5 to another BigDecimal 5 leaves the flag as it was.
     * BigDecimal.equals compares scale, so changing 5 to 5.0 counts as a change and marks the
     * property.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue))
        {
            return;
        }
        this.setPropertyModified(propName, true);
    }

    /**
     * Lazy allocation lets this run before any clearLocalModificationState call; passing false
     * removes the name from the set.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if(this.changedProperties == null)
        {
            this.changedProperties = CollectionsFactory.newHashSet();
        }
        if(modified)
        {
            this.changedProperties.add(property);
        }
        else
        {
            this.changedProperties.remove(property);
        }
    }

    /**
     * A missing set means no tracked changes, so this answers false instead of throwing.
     */
    public boolean isPropertyModified(String property)
    {
        return ((this.changedProperties != null) && this.changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }


    public ID<POType.UserAttribute> getUserAttrId()
    {
        return this.userAttrId;
    }
    /**
     * Setters write the field before firing, so the parent's firePropertyChange runs with the new
     * value already in place.
     */
    public void setUserAttrId(ID<POType.UserAttribute> newValue)
    {
        ID<POType.UserAttribute> oldValue = this.userAttrId;
        this.userAttrId = newValue;
        this.firePropertyChange(PROPERTY_USER_ATTR_ID, oldValue, newValue);
    }
    public ID<POType.User> getUserId()
    {
        return this.userId;
    }
    public void setUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.userId;
        this.userId = newValue;
        this.firePropertyChange(PROPERTY_USER_ID, oldValue, newValue);
    }
    public String getAttrValue()
    {
        return this.attrValue;
    }
    public void setAttrValue(String newValue)
    {
        String oldValue = this.attrValue;
        this.attrValue = newValue;
        this.firePropertyChange(PROPERTY_ATTR_VALUE, oldValue, newValue);
    }
    public BigDecimal getAttrNumberValue()
    {
        return this.attrNumberValue;
    }
    public void setAttrNumberValue(BigDecimal newValue)
    {
        BigDecimal oldValue = this.attrNumberValue;
        this.attrNumberValue = newValue;
        this.firePropertyChange(PROPERTY_ATTR_NUMBER_VALUE, oldValue, newValue);
    }
    public ID<POType.UserAttributeDefinitionValue> getUserAttrDefValueId()
    {
        return this.userAttrDefValueId;
    }
    public void setUserAttrDefValueId(ID<POType.UserAttributeDefinitionValue> newValue)
    {
        ID<POType.UserAttributeDefinitionValue> oldValue = this.userAttrDefValueId;
        this.userAttrDefValueId = newValue;
        this.firePropertyChange(PROPERTY_USER_ATTR_DEF_VALUE_ID, oldValue, newValue);
    }
    public ID<POType.UserAttributeDefinition> getUserAttrDefId()
    {
        return this.userAttrDefId;
    }
    public void setUserAttrDefId(ID<POType.UserAttributeDefinition> newValue)
    {
        ID<POType.UserAttributeDefinition> oldValue = this.userAttrDefId;
        this.userAttrDefId = newValue;
        this.firePropertyChange(PROPERTY_USER_ATTR_DEF_ID, oldValue, newValue);
    }

    /**
     * Lists all six properties with their modified flag in parentheses, then the parent's text; a
     * never-set, null attrValue renders as attrValue(false) = null.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("userAttrId(" + isPropertyModified("userAttrId") + ") = " + userAttrId);
        buf.append(", userId(" + isPropertyModified("userId") + ") = " + userId);
        buf.append(", attrValue(" + isPropertyModified("attrValue") + ") = " + attrValue);
        buf.append(", attrNumberValue(" + isPropertyModified("attrNumberValue") + ") = " + attrNumberValue);
        buf.append(", userAttrDefValueId(" + isPropertyModified("userAttrDefValueId") + ") = " + userAttrDefValueId);
        buf.append(", userAttrDefId(" + isPropertyModified("userAttrDefId") + ") = " + userAttrDefId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Writes six child elements named after the properties, in field order, before the parent's
     * content.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent("userAttrId", userAttrId));
        root.addContent(createElementWithContent("userId", userId));
        root.addContent(createElementWithContent("attrValue", attrValue));
        root.addContent(createElementWithContent("attrNumberValue", attrNumberValue));
        root.addContent(createElementWithContent("userAttrDefValueId", userAttrDefValueId));
        root.addContent(createElementWithContent("userAttrDefId", userAttrDefId));
        super.toXML(root);
    }

    /**
     * Builds a UserAttribute with the same versioning context object and copies the five non-ID
     * properties through the setters; userAttrId is not copied, and the copied values travel
     * through change tracking. Record state 1 is set last.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        UserAttribute cloning = new UserAttribute();
        cloning.setVersioningContext( this.getVersioningContext() );

        cloning.setUserId(userId);
        cloning.setAttrValue(attrValue);
        cloning.setAttrNumberValue(attrNumberValue);
        cloning.setUserAttrDefValueId(userAttrDefValueId);
        cloning.setUserAttrDefId(userAttrDefId);

        cloning.setRecordState(1);
        return cloning;
    }
}
