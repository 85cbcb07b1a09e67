/*
 * Adds a rule to the base string checks that a non-null name must not be the empty string.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;

import java.util.Collection;

/**
 * Validator for name fields of BPD objects.
 * 
 */
public class BPDNamePropertyValidator extends StringPropertyValidator
{

  @Override
  protected boolean do_isPartiallyValid(String objectToValidate, Collection< ValidationError > errors)
  {
    boolean isValid = super.do_isPartiallyValid(objectToValidate, errors);
    if (false == isValid)
      return isValid;
    // A null value is left to the base class; only an actual empty string is rejected here.
    if (null == objectToValidate)
      return true;
    isValid = true;
    // No trimming is done, so a single space passes and only "" fails.
    if (objectToValidate.length() < 1)
    {
      // With a null errors collection the result is still false, just unrecorded.
      if (null != errors)
      {
        String message = "Field can't be empty string";
        ValidationError error = new ValidationError(4,
            getModelObject(), getPropertyName(), MESSAGE_ID_TOO_MANY_CHARACTERS, message);
        errors.add(error);
      }
      isValid = false;
    }
    return isValid;
  }
  
}
