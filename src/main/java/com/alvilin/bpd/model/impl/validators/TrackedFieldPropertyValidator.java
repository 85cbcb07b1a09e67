/*
 * Extends the tracking identifier checks with a rule that a tracked field or attribute name must
 * not be on the tracked-field reserved list of TrackingIdentifierHelper.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * TrackedField and TrackedAttribute names validator.
 *
 */
public class TrackedFieldPropertyValidator extends TrackingIdentifierPropertyValidator {

  @Override
  public void validate(Object objectToValidate, Collection<ValidationError> errors) {
    super.validate(objectToValidate, errors);
    // Runs after the base checks, so one name can collect both a SQL-92 keyword error and this
    // reserved-word error.
    if (TrackingIdentifierHelper.isIdentifierTrackedFieldReservedWord((String) objectToValidate)) {
      addStandardError(errors, MESSAGE_ID_RESERVED_KEYWORD, "The name '" + objectToValidate
                                                            + "' is invalid: must not be a AlraNo Performance Data Warehouse reserved word.");
    }


  }
}
