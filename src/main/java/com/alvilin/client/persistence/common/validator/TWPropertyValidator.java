package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.TWModelObject;

/**
 * Validator of one property of one model object.
 */
public interface TWPropertyValidator extends TWValidator
{
    /**
     * The name appears in error messages and in dependency registrations.
     */
    void setPropertyName(String propertyName);

    String getPropertyName();

    void setModelObject(TWModelObject modelObject);

    TWModelObject getModelObject();
}
