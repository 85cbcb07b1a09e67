/*
 * Applies the tracking identifier checks and a tracking-group reserved-word check to a pool's
 * name, but only while the pool has auto tracking enabled.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.bpd.model.view.BPDViewPool;
import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * TrackingGroup names validator.
 *
 */
public class TrackingGroupPropertyValidator extends TrackingIdentifierPropertyValidator {

  @Override
  public void validate(Object objectToValidate, Collection<ValidationError> errors) {
    // With auto tracking off nothing is reported at all, not even the base empty-name errors; the
    // model object must be a BPDViewPool.
    if (! ((BPDViewPool)getModelObject()).getAutoTrackingEnabled() )
        return;

    super.validate(objectToValidate, errors);
    // Uses the tracking-group reserved list, which is separate from the tracked-field list.
    if (TrackingIdentifierHelper.isIdentifierTrackingGroupReservedWord((String) objectToValidate)) {
      addStandardError(errors, MESSAGE_ID_RESERVED_KEYWORD, "The name '" + objectToValidate
                                                            + "' is invalid: must not be a AlraNo Performance Data Warehouse reserved word.");
    }

  }
}
