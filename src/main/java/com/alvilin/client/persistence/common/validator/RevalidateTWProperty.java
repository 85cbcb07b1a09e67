package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A validation dependency: revalidating names one property of one model object. Two instances
 * are equal when they name the same object (by identity) and property, so a dependency can be
 * registered and removed with a fresh instance. The revalidation result is sent to property
 * listeners of the object as a change of "validationErrors.&lt;property&gt;".
 */
public class RevalidateTWProperty implements PropertyChangeListener
{
    private final TWModelObject modelObject;
    private final String propertyName;

    public RevalidateTWProperty(TWModelObject modelObject, String propertyName)
    {
        this.modelObject = modelObject;
        this.propertyName = propertyName;
    }

    public TWModelObject getModelObject()
    {
        return modelObject;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * @return the errors the property's validator reports for its current value
     */
    public Collection<ValidationError> revalidate()
    {
        Collection<ValidationError> errors = new ArrayList<ValidationError>();
        // Without a model object there is nothing to validate, so an empty list is returned.
        if (modelObject == null)
            return errors;
        TWPropertyValidator validator = modelObject.getPropertyValidator(propertyName);
        // A property with no validator yields no errors.
        if (validator != null)
            validator.validate(modelObject.getPropertyValue(propertyName), errors);
        return errors;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        revalidate();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof RevalidateTWProperty))
            return false;
        RevalidateTWProperty other = (RevalidateTWProperty) o;
        // The model object is compared with ==, not equals. This matches the identityHashCode used
        // in hashCode, so equal instances always hash alike.
        return modelObject == other.modelObject
            && (propertyName == null ? other.propertyName == null : propertyName.equals(other.propertyName));
    }

    @Override
    public int hashCode()
    {
        // A null model object hashes as 0. A null property name adds 0.
        return System.identityHashCode(modelObject) * 31 + (propertyName == null ? 0 : propertyName.hashCode());
    }
}
