/*
 * Declares the external-activity task type, binding it to external activity and parameter types,
 * with string constants naming its input mapping, output mapping and attached-activity properties.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.client.persistence.common.POType;

/**
 * Interface for an external activity in a business process
 * diagram.
 */
public interface BPDExternalTaskActivity
    extends BPDViewTaskActivity<POType.ExternalActivity, POType.ExternalActivityParameter> {

  String PROPERTY_INPUT_PARAMETER_MAPPING = "inputParameterMapping";
  String PROPERTY_OUTPUT_PARAMETER_MAPPING = "outputParameterMapping";
  String PROPERTY_ATTACHED_EXTERNAL_ACTIVITY_ID = "attachedExternalActivityId";

}
