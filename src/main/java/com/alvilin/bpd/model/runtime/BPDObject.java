/*
 * Base of the runtime diagram objects, each a BpmnObject that serializes to XML and validates its
 * properties by name.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

public interface BPDObject extends BpmnObject, BPDToXML {

    public TWPropertyValidator getPropertyValidator(String propName);
}
