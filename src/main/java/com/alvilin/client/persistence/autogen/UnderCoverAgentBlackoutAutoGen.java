/*
 * Holds one blackout record as four properties (an ID, a start and end timestamp and a
 * one-character date type) and exposes them through typed getters and setters and through
 * name-keyed generic accessors that defer to the superclass for any other name. Every setter calls
 * firePropertyChange, which records the property name in changedProperties unless the old and new
 * values are equal and non-null. isPropertyModified, toString and clearLocalModificationState all
 * read or reset that same set. Validators are built lazily on first request and cached per
 * property, and clonePO copies everything except the ID into a fresh instance.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UnderCoverAgentBlackout;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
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

public abstract class UnderCoverAgentBlackoutAutoGen extends AbstractPO<POType.UCABlackout> implements Serializable, UnversionedPO
{
    public static final String PROPERTY_BLACKOUT_ID = "blackoutId";

    public static final String PROPERTY_FROM_DATETIME = "fromDatetime";

    public static final String PROPERTY_TO_DATETIME = "toDatetime";

    public static final String PROPERTY_DATE_TYPE = "dateType";

    protected ID<POType.UCABlackout> blackoutId;

    /**
     * Validator fields are transient, so after deserialization they are null and
     * getPropertyValidator rebuilds them on the next request.
     */
    protected transient BigDecimalPropertyValidator blackoutIdValidator;

    protected Timestamp fromDatetime;

    protected transient DatePropertyValidator fromDatetimeValidator;

    protected Timestamp toDatetime;

    protected transient DatePropertyValidator toDatetimeValidator;

    protected String dateType;

    protected transient StringPropertyValidator dateTypeValidator;

    /**
     * Not transient, so it is serialized with the object; it stays null until a setter or
     * clearLocalModificationState first creates it.
     */
    protected Set<String> changedProperties;

    public ID<POType.UCABlackout> getId()
    {
        return getBlackoutId();
    }

    public void setId(ID<POType.UCABlackout> newValue)
    {
        setBlackoutId(newValue);
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // internalFindDependencies has an empty body here, so the list comes back empty unless a
        // subclass overrides that method.
        internalFindDependencies(blackoutId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.UCABlackout;
    }

    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Ignores the map and returns false whatever it holds, so callers see no dependency as
     * updated.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // A null propertyName throws NullPointerException here, since equals is called on the
        // argument rather than on the constant.
        if (propertyName.equals(PROPERTY_BLACKOUT_ID))
        {
            if (blackoutIdValidator == null)
            {
                blackoutIdValidator = new BigDecimalPropertyValidator();
                blackoutIdValidator.setPropertyName(propertyName);
                blackoutIdValidator.setModelObject(this);
            }
            return blackoutIdValidator;
        }
        else if (propertyName.equals(PROPERTY_FROM_DATETIME))
        {
            if (fromDatetimeValidator == null)
            {
                fromDatetimeValidator = new DatePropertyValidator();
                fromDatetimeValidator.setPropertyName(propertyName);
                fromDatetimeValidator.setModelObject(this);
            }
            return fromDatetimeValidator;
        }
        else if (propertyName.equals(PROPERTY_TO_DATETIME))
        {
            if (toDatetimeValidator == null)
            {
                toDatetimeValidator = new DatePropertyValidator();
                toDatetimeValidator.setPropertyName(propertyName);
                toDatetimeValidator.setModelObject(this);
            }
            return toDatetimeValidator;
        }
        else if (propertyName.equals(PROPERTY_DATE_TYPE))
        {
            if (dateTypeValidator == null)
            {
                dateTypeValidator = new StringPropertyValidator();
                dateTypeValidator.setPropertyName(propertyName);
                dateTypeValidator.setModelObject(this);
                // Only the date-type validator gets a length, set to 1, matching the
                // single-character dateType column this validator checks.
                dateTypeValidator.setLength(1);
            }
            return dateTypeValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // Appends this class's four names to whatever collection the superclass returns, after any
        // names the superclass supplies.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_BLACKOUT_ID);
        result.add(PROPERTY_FROM_DATETIME);
        result.add(PROPERTY_TO_DATETIME);
        result.add(PROPERTY_DATE_TYPE);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_BLACKOUT_ID))
        {
            return blackoutId;
        }
        else if (propertyName.equals(PROPERTY_FROM_DATETIME))
        {
            return fromDatetime;
        }
        else if (propertyName.equals(PROPERTY_TO_DATETIME))
        {
            return toDatetime;
        }
        else if (propertyName.equals(PROPERTY_DATE_TYPE))
        {
            return dateType;
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_BLACKOUT_ID))
        {
            // Unchecked cast: a value of the wrong type throws ClassCastException, while null
            // passes the cast and clears the ID.
            setBlackoutId((ID<POType.UCABlackout>) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_FROM_DATETIME))
        {
            setFromDatetime((Timestamp) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_TO_DATETIME))
        {
            setToDatetime((Timestamp) propertyValue);
            return true;
        }
        else if (propertyName.equals(PROPERTY_DATE_TYPE))
        {
            setDateType((String) propertyValue);
            return true;
        }
        else
        {
            // Names not handled here are delegated, and the superclass's boolean tells the caller
            // whether any level accepted the name.
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the set with an empty one, so afterwards isPropertyModified returns false for
        // every property until a setter runs again.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Worked cases: null to null counts as modified because either side is null; "A" to "A" is
        // not marked; "A" to "B" is marked. Setting a value back to its original never unmarks it.
        if (oldValue == null || newValue == null || !(oldValue.equals(newValue)))
        {
            setPropertyModified(propName, true);
        }
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Lazy creation covers objects whose set was never initialised, so setters work before
        // clearLocalModificationState has been called.
        if (changedProperties == null)
        {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified)
        {
            changedProperties.add(property);
        }
        else
        {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        // The null check lets this run on a fresh object without creating the set.
        return (changedProperties != null) && changedProperties.contains(property);
    }

    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.UCABlackout> getBlackoutId()
    {
        return blackoutId;
    }

    public void setBlackoutId(ID<POType.UCABlackout> newValue)
    {
        // The old value is read before assignment so the change event carries both values for the
        // modification check.
        ID oldValue = blackoutId;
        blackoutId = newValue;
        firePropertyChange(PROPERTY_BLACKOUT_ID, oldValue, newValue);
    }

    public Timestamp getFromDatetime()
    {
        return fromDatetime;
    }

    public void setFromDatetime(Timestamp newValue)
    {
        Timestamp oldValue = fromDatetime;
        fromDatetime = newValue;
        firePropertyChange(PROPERTY_FROM_DATETIME, oldValue, newValue);
    }

    public Timestamp getToDatetime()
    {
        return toDatetime;
    }

    public void setToDatetime(Timestamp newValue)
    {
        Timestamp oldValue = toDatetime;
        toDatetime = newValue;
        firePropertyChange(PROPERTY_TO_DATETIME, oldValue, newValue);
    }

    public String getDateType()
    {
        return dateType;
    }

    public void setDateType(String newValue)
    {
        String oldValue = dateType;
        dateType = newValue;
        firePropertyChange(PROPERTY_DATE_TYPE, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry has the form name(modified) = value, for example blackoutId(true) = <id>, and
        // the superclass's text follows after the four fields.
        buf.append(PROPERTY_BLACKOUT_ID + "(" + isPropertyModified(PROPERTY_BLACKOUT_ID) + ") = " + blackoutId);
        buf.append(", " + PROPERTY_FROM_DATETIME + "(" + isPropertyModified(PROPERTY_FROM_DATETIME) + ") = " + fromDatetime);
        buf.append(", " + PROPERTY_TO_DATETIME + "(" + isPropertyModified(PROPERTY_TO_DATETIME) + ") = " + toDatetime);
        buf.append(", " + PROPERTY_DATE_TYPE + "(" + isPropertyModified(PROPERTY_DATE_TYPE) + ") = " + dateType);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Elements are written in declaration order, and the superclass's elements are added after
        // them to the same root.
        root.addContent(createElementWithContent(PROPERTY_BLACKOUT_ID, blackoutId));
        root.addContent(createElementWithContent(PROPERTY_FROM_DATETIME, fromDatetime));
        root.addContent(createElementWithContent(PROPERTY_TO_DATETIME, toDatetime));
        root.addContent(createElementWithContent(PROPERTY_DATE_TYPE, dateType));
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        // The clone gets no blackoutId, so it starts with a null ID.
        UnderCoverAgentBlackout cloning = new UnderCoverAgentBlackout();
        // The versioning context is set before the setters run, so their change events happen on
        // an object that already has the source's context.
        cloning.setVersioningContext(getVersioningContext());
        // Because the clone's fields start null, each of these three setters marks its property as
        // modified even when the copied value is itself null.
        cloning.setFromDatetime(fromDatetime);
        cloning.setToDatetime(toDatetime);
        cloning.setDateType(dateType);
        // The record state is set last, after the setters have already marked the copied
        // properties as modified.
        cloning.setRecordState(1);
        return cloning;
    }
}
