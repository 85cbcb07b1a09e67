/*
 * Holds one user-assume record's five properties: its own ID, two user IDs, and a start and an end
 * timestamp. They are reachable through typed getters and setters and through name-keyed generic
 * access using the PROPERTY_ constants. Every setter goes through firePropertyChange, which
 * forwards to the parent class and then records the property name in changedProperties;
 * isPropertyModified, toString and clearLocalModificationState read or reset that set. Validators
 * are built lazily per property and cached in transient fields. clonePO copies every property
 * except the record's own ID into a fresh UserAssume, and the dependency methods report no
 * external references.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserAssume;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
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

public abstract class UserAssumeAutoGen extends AbstractRootPO<POType.UserAssume> implements Serializable, UnversionedPO
{
    /**
     * These names are the keys for getPropertyValidator, getPropertyValue and setPropertyValue,
     * and getPropertyNames lists them; the same strings are hard-coded in toString and toXML, so a
     * rename must change both.
     */
    public static final String PROPERTY_USR_ASSUME_ID = "usrAssumeId";
    public static final String PROPERTY_USER_ID = "userId";
    public static final String PROPERTY_ASSUMED_USER_ID = "assumedUserId";
    public static final String PROPERTY_START_DATETIME = "startDatetime";
    public static final String PROPERTY_END_DATETIME = "endDatetime";
    protected ID<POType.UserAssume> usrAssumeId;
    /**
     * Validator fields are transient, so serialization drops them and getPropertyValidator
     * rebuilds each one on first request afterwards.
     */
    protected transient BigDecimalPropertyValidator usrAssumeIdValidator;
    protected ID<POType.User> userId;
    protected transient BigDecimalPropertyValidator userIdValidator;
    protected ID<POType.User> assumedUserId;
    protected transient BigDecimalPropertyValidator assumedUserIdValidator;
    protected Timestamp startDatetime;
    protected transient DatePropertyValidator startDatetimeValidator;
    protected Timestamp endDatetime;
    protected transient DatePropertyValidator endDatetimeValidator;
    /**
     * Names of properties changed since the last clearLocalModificationState; it stays null until
     * the first change or clear, and isPropertyModified treats null as nothing modified.
     */
    protected Set<String> changedProperties;

    public UserAssumeAutoGen()
    {
    }


    /**
     * The generic ID is the usrAssumeId property, so setId fires a change and marks usrAssumeId
     * modified like any other setter.
     */
    public ID<POType.UserAssume> getId()
    {
        return getUsrAssumeId();
    }

    public void setId(ID<POType.UserAssume> newValue)
    {
        setUsrAssumeId(newValue);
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
     * The result is always empty here because internalFindDependencies adds nothing; each call
     * builds a new list.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        this.internalFindDependencies(this.usrAssumeId,"", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.UserAssume;
    }

    /**
     * Adds no entries, so the caller's list comes back exactly as it was passed in.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Ignores the update map and returns false for every input.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    /**
     * Builds each validator on first request, binds it to this object and the property name, and
     * reuses it afterwards. Names not matched here fall through to the parent class. A null
     * propertyName throws NullPointerException from equals.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals(PROPERTY_USR_ASSUME_ID))
        {
            if (usrAssumeIdValidator == null)
            {
                usrAssumeIdValidator =  new BigDecimalPropertyValidator();
                usrAssumeIdValidator.setPropertyName(propertyName);
                usrAssumeIdValidator.setModelObject(this);
            }
            return usrAssumeIdValidator;
        }
        else if (propertyName.equals(PROPERTY_USER_ID))
        {
            if (userIdValidator == null)
            {
                userIdValidator =  new BigDecimalPropertyValidator();
                userIdValidator.setPropertyName(propertyName);
                userIdValidator.setModelObject(this);
            }
            return userIdValidator;
        }
        else if (propertyName.equals(PROPERTY_ASSUMED_USER_ID))
        {
            if (assumedUserIdValidator == null)
            {
                assumedUserIdValidator =  new BigDecimalPropertyValidator();
                assumedUserIdValidator.setPropertyName(propertyName);
                assumedUserIdValidator.setModelObject(this);
            }
            return assumedUserIdValidator;
        }
        else if (propertyName.equals(PROPERTY_START_DATETIME))
        {
            if (startDatetimeValidator == null)
            {
                startDatetimeValidator =  new DatePropertyValidator();
                startDatetimeValidator.setPropertyName(propertyName);
                startDatetimeValidator.setModelObject(this);
            }
            return startDatetimeValidator;
        }
        else if (propertyName.equals(PROPERTY_END_DATETIME))
        {
            if (endDatetimeValidator == null)
            {
                endDatetimeValidator =  new DatePropertyValidator();
                endDatetimeValidator.setPropertyName(propertyName);
                endDatetimeValidator.setModelObject(this);
            }
            return endDatetimeValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Appends this class's five names after the parent's, so the collection the parent returns
     * must accept add.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_USR_ASSUME_ID);
        result.add(PROPERTY_USER_ID);
        result.add(PROPERTY_ASSUMED_USER_ID);
        result.add(PROPERTY_START_DATETIME);
        result.add(PROPERTY_END_DATETIME);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_USR_ASSUME_ID))
        {
            return usrAssumeId;
        }
        else if (propertyName.equals(PROPERTY_USER_ID))
        {
            return userId;
        }
        else if (propertyName.equals(PROPERTY_ASSUMED_USER_ID))
        {
            return assumedUserId;
        }
        else if (propertyName.equals(PROPERTY_START_DATETIME))
        {
            return startDatetime;
        }
        else if (propertyName.equals(PROPERTY_END_DATETIME))
        {
            return endDatetime;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Returns true once a known property has been set through its typed setter, so the change is
     * tracked. A value of the wrong class throws ClassCastException; null is accepted. Unknown
     * names go to the parent class.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_USR_ASSUME_ID))
        {
            setUsrAssumeId((ID<POType.UserAssume>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_USER_ID))
        {
            setUserId((ID<POType.User>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_ASSUMED_USER_ID))
        {
            setAssumedUserId((ID<POType.User>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_START_DATETIME))
        {
            setStartDatetime((Timestamp) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_END_DATETIME))
        {
            setEndDatetime((Timestamp) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Replaces the set rather than emptying it in place, so isPropertyModified reports false for
     * every property until the next setter call.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        this.changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * The parent is notified first on every call; this class then marks the property unless both
     * values are non-null and equal. Example: setting startDatetime from T1 to T2 and back to T1
     * leaves it marked, because each step compares unequal values. A null-to-null set also marks
     * it, since the equality check needs both values non-null.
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
     * Creates the set lazily because the constructor does not initialise it.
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

    public boolean isPropertyModified(String property)
    {
        return ((this.changedProperties != null) && this.changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }


    public ID<POType.UserAssume> getUsrAssumeId()
    {
        return this.usrAssumeId;
    }
    /**
     * Each setter stores the new value before firing, so anything the parent's firePropertyChange
     * reads from this object already sees the updated field.
     */
    public void setUsrAssumeId(ID<POType.UserAssume> newValue)
    {
        ID<POType.UserAssume> oldValue = this.usrAssumeId;
        this.usrAssumeId = newValue;
        this.firePropertyChange(PROPERTY_USR_ASSUME_ID, oldValue, newValue);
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
    public ID<POType.User> getAssumedUserId()
    {
        return this.assumedUserId;
    }
    public void setAssumedUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.assumedUserId;
        this.assumedUserId = newValue;
        this.firePropertyChange(PROPERTY_ASSUMED_USER_ID, oldValue, newValue);
    }
    public Timestamp getStartDatetime()
    {
        return this.startDatetime;
    }
    public void setStartDatetime(Timestamp newValue)
    {
        Timestamp oldValue = this.startDatetime;
        this.startDatetime = newValue;
        this.firePropertyChange(PROPERTY_START_DATETIME, oldValue, newValue);
    }
    public Timestamp getEndDatetime()
    {
        return this.endDatetime;
    }
    public void setEndDatetime(Timestamp newValue)
    {
        Timestamp oldValue = this.endDatetime;
        this.endDatetime = newValue;
        this.firePropertyChange(PROPERTY_END_DATETIME, oldValue, newValue);
    }

    /**
     * Each entry shows the property's modified flag in parentheses, for example userId(true) =
     * followed by the ID's own string form; the parent's text comes last.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("usrAssumeId(" + isPropertyModified("usrAssumeId") + ") = " + usrAssumeId);
        buf.append(", userId(" + isPropertyModified("userId") + ") = " + userId);
        buf.append(", assumedUserId(" + isPropertyModified("assumedUserId") + ") = " + assumedUserId);
        buf.append(", startDatetime(" + isPropertyModified("startDatetime") + ") = " + startDatetime);
        buf.append(", endDatetime(" + isPropertyModified("endDatetime") + ") = " + endDatetime);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds one child element per property in declaration order, then lets the parent class append
     * its own children to the same root.
     */
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent("usrAssumeId", usrAssumeId));
        root.addContent(createElementWithContent("userId", userId));
        root.addContent(createElementWithContent("assumedUserId", assumedUserId));
        root.addContent(createElementWithContent("startDatetime", startDatetime));
        root.addContent(createElementWithContent("endDatetime", endDatetime));
        super.toXML(root);
    }

    /**
     * The record's own usrAssumeId is not copied, so the clone does not carry this record's ID.
     * The clone is given the same versioning context reference, and values pass through the
     * setters, so they go through the same change tracking as any edit. Record state 1 is set
     * last.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        UserAssume cloning = new UserAssume();
        cloning.setVersioningContext( this.getVersioningContext() );

        cloning.setUserId(userId);
        cloning.setAssumedUserId(assumedUserId);
        cloning.setStartDatetime(startDatetime);
        cloning.setEndDatetime(endDatetime);

        cloning.setRecordState(1);
        return cloning;
    }
}
