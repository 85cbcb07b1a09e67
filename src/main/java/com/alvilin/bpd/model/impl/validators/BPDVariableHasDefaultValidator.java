/*
 * Requires a default value whenever the boolean property being validated is true. It reruns that
 * check when the default value on the same model object changes. validate reads the defaultValue
 * property of the bound model object, and the install and remove methods add and drop a dependency
 * on that property.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;

import java.util.Collection;

public class BPDVariableHasDefaultValidator extends BooleanPropertyValidator
{
  public static final String MESSAGE_ID_DEFAULT_VALUE_MUST_BE_SPECIFIED = BPDVariableHasDefaultValidator.class.getName()
      + ".MESSAGE_ID_DEFAULT_VALUE_MUST_BE_SPECIFIED";

  private static final String DEFAULT_VALUE_PROPERTY_NAME = "defaultValue";
  
  public void validate(Object objectToValidate, Collection<ValidationError> errors)
  {
    super.validate(objectToValidate, errors);
    // Boolean.TRUE.equals also covers a null value, which is treated as false and skips the check.
    if(Boolean.TRUE.equals(objectToValidate))
    {
      String owningDefault = (String) getModelObject().getPropertyValue(DEFAULT_VALUE_PROPERTY_NAME);
      // Whitespace-only text counts as missing, so "  " trims to length 0 and is rejected.
      if(owningDefault == null || owningDefault.trim().length() == 0)
      {
        addStandardError(errors, MESSAGE_ID_DEFAULT_VALUE_MUST_BE_SPECIFIED, "A default value must be specified");
      }
    }
  }
  
  protected void installDependencyListeners(TWModelObject model, String property)
  {
    super.installDependencyListeners(model, property);
    // Editing defaultValue on the model then revalidates this property, so setting a default
    // clears the error without touching the flag.
    model.registerValidationDependency(DEFAULT_VALUE_PROPERTY_NAME, new RevalidateTWProperty(model, getPropertyName()));
  }
  
  protected void removeDependencyListeners(TWModelObject model, String property)
  {
    super.removeDependencyListeners(model, property);
    model.removeValidationDependency(DEFAULT_VALUE_PROPERTY_NAME, new RevalidateTWProperty(model, getPropertyName()));
  }
}
