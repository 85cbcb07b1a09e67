/*
 * A persistence model object that can report its BPMN object id.
 */
package com.alvilin.bpd.model.bpmn;

import com.alvilin.client.persistence.common.TWModelObject;

public interface BpmnIdentifiable extends TWModelObject {

    BpmnObjectId getBpmnId();

}
