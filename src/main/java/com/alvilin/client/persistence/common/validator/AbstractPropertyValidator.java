package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;

import java.io.Serializable;
import java.util.Collection;

/**
 * Base of property validators: holds the property name and model object, reports errors about
 * them, and lets subclasses install listeners on other objects the validity depends on (when the
 * model object is set) and remove them (when it is replaced).
 */
public abstract class AbstractPropertyValidator implements TWPropertyValidator, Serializable
{
    private static final long serialVersionUID = 1L;

    private String propertyName;
    /**
     * Not serialized; after deserialization this is null, and no listeners are installed until
     * setModelObject is called again.
     */
    private transient TWModelObject modelObject;
    private boolean required;

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Listeners follow the model object: old ones are removed before the field changes and new
     * ones installed after. Nothing is installed while propertyName is null, so set the name
     * first. Setting the same object again removes its listeners and installs them again.
     */
    public void setModelObject(TWModelObject modelObject)
    {
        if (this.modelObject != null && propertyName != null)
            removeDependencyListeners(this.modelObject, propertyName);
        this.modelObject = modelObject;
        if (modelObject != null && propertyName != null)
            installDependencyListeners(modelObject, propertyName);
    }

    public TWModelObject getModelObject()
    {
        return modelObject;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean isRequired()
    {
        return required;
    }

    public static final String MESSAGE_ID_REQUIRED = AbstractPropertyValidator.class.getName() + ".MESSAGE_ID_REQUIRED";

    /**
     * Reports a missing value when the property is required, then checks the form of a text value
     * through do_isPartiallyValid.
     */
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        // A string of only whitespace counts as missing. The form checks still run after a
        // required error, so one value can add two errors.
        if (required && (value == null || (value instanceof String && ((String) value).trim().length() == 0)))
            addStandardError(validationErrors, MESSAGE_ID_REQUIRED, "A value is required for '" + propertyName + "'.");
        if (value instanceof String)
            do_isPartiallyValid((String) value, validationErrors);
    }

    /**
     * Checks the form of a text value (the checks that do not depend on other objects), adding an
     * error for each problem to errors (which may be null). Text property validators override it;
     * here every text passes.
     *
     * @return whether the value passed
     */
    protected boolean do_isPartiallyValid(String objectToValidate, Collection<ValidationError> errors)
    {
        return true;
    }

    /**
     * Hook for listening to objects this property's validity depends on.
     */
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
    {
    }

    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
    {
    }

    protected void addStandardError(Collection<ValidationError> validationErrors, String messageId, String message)
    {
        // Every error carries this validator's model object and property name.
        ValidationError.addStandardError(validationErrors, modelObject, propertyName, messageId, message);
    }

    protected void addWarning(Collection<ValidationError> validationErrors, String messageId, String message)
    {
        ValidationError.addWarning(validationErrors, modelObject, propertyName, messageId, message);
    }

    protected void addFatalError(Collection<ValidationError> validationErrors, String messageId, String message)
    {
        ValidationError.addFatalError(validationErrors, modelObject, propertyName, messageId, message);
    }
}
