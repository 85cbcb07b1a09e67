/*
 * Runtime pool that acts as the factory for its private variables, its input and output
 * parameters, its tracked fields and its EPV references. Each create method returns the new object
 * and can throw BpmnException. The pool also carries a restricted name and an auto-tracking
 * switch.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnPool;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public interface BPDPool extends BPDObject, BPDLaneContainer, BpmnPool {

	public String getRestrictedName();
	public void setRestrictedName(String restrictedName) throws BpmnException;
	/**
	 * Private variables and parameters are all built from a name and a class reference, and
	 * parameters come back as BPDParameter, which is also a BPDLocalVariable.
	 */
	public BPDLocalVariable createPrivateVariable(String name, Reference<POType.TWClass> classId) throws BpmnException;
	public BPDParameter createInputParameter(String name, Reference<POType.TWClass> classId) throws BpmnException;
	public BPDParameter createOutputParameter(String name, Reference<POType.TWClass> classId) throws BpmnException;
    public void setAutoTrackingEnabled(Boolean isAutoTrackingEnabled) throws BpmnException;
    /**
     * The type uses the Integer codes in BPDTrackedField, for example NUMBER_TYPE is 1, and the
     * expression is passed in as text.
     */
    public BPDTrackedField createTrackedField(String name, Integer type, String expressionAsString) throws BpmnException;

    public BPDEpvReference createEpvReference(Reference<POType.Epv> epvId) throws BpmnException;
}
