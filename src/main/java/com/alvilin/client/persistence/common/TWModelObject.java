package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * An object of the model whose named properties can be read, written, observed and validated.
 */
public interface TWModelObject
{
    /**
     * The names accepted by getPropertyValue, setPropertyValue and getPropertyValidator.
     */
    Collection<String> getPropertyNames();

    /**
     * A null result can mean an unknown name or an unset value; getPropertyNames tells them apart.
     */
    Object getPropertyValue(String propertyName);

    /**
     * @return true if the property is known and was set
     */
    boolean setPropertyValue(String propertyName, Object propertyValue);

    /**
     * @return the validator of the property, or null if it has none
     */
    TWPropertyValidator getPropertyValidator(String propertyName);

    /**
     * Adds the validation errors of this object to validationErrors.
     */
    void validate(Collection<ValidationError> validationErrors);

    /**
     * Listeners hear of property value changes on this object.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Structure listeners hear of objects added to or removed from this one.
     */
    void addStructureChangeListener(TWModelObjectStructureChangeListener listener);

    void removeStructureChangeListener(TWModelObjectStructureChangeListener listener);

    /**
     * Makes a change of propertyName on this object revalidate another object's property.
     */
    void registerValidationDependency(String propertyName, RevalidateTWProperty dependency);

    /**
     * Undoes registerValidationDependency for the same property name and dependency.
     */
    void removeValidationDependency(String propertyName, RevalidateTWProperty dependency);
}
