package com.alvilin.bpd.model.bpmn;

/**
 * The direction is a Boolean object, so null is possible as well as input or output.
 */
public interface BpmnParameter extends BpmnLocalVariable {

    /**
     * Get whether the parameter is an input parameter
     *
     * @return whether the parameter is an input parameter
     */
    Boolean getIsInput();

    /**
     * Assign whether the parameter is an input parameter
     *
     * @param isInput whether the parameter is an input parameter
     * @throws BpmnException
     */
    void setIsInput(Boolean isInput) throws BpmnException;
}
