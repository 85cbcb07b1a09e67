/*
 * Runtime variable of a pool with a description, a class reference, a list flag and an optional
 * default value expression. Each setter can throw BpmnException. BPDPool creates these through
 * createPrivateVariable, and BPDParameter extends this type for input and output parameters.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnLocalVariable;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

public interface BPDLocalVariable extends BpmnLocalVariable {

	/**
	 * Returns the concrete pool implementation that the variable belongs to.
	 */
	public BPDPoolImpl getParent();
	@Override
	public BpmnObjectId getBpmnId();
	public void remove();
	public String getDescription();
	public void setDescription(String description) throws BpmnException;
    public Reference<POType.TWClass> getClassId();
    public void setClassId(Reference<POType.TWClass> classInfoId) throws BpmnException;
    /**
     * Tells whether the variable holds a list of its class rather than a single value.
     */
    public Boolean getArrayOf();
    public void setArrayOf(Boolean isList) throws BpmnException;

    /**
     * The default flag and the default value expression are set by separate calls, so code that
     * changes one should check the other.
     */
    public Boolean getHasDefault();
    public void setHasDefault(Boolean val) throws BpmnException;

    public String getDefaultValue();
    public void setDefaultValue(String expression) throws BpmnException;

    /**
     * Looks up a property validator by name, the same lookup BPDObject offers, even though this
     * type does not extend BPDObject.
     */
    public TWPropertyValidator getPropertyValidator(String propName);
}
