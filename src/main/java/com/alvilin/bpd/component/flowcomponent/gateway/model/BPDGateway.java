/*
 * Defines a gateway flow component made of gates. It has a split/join kind (SPLIT_TYPE or
 * JOIN_TYPE) and a gateway type. The two can also be set and read together as one combined
 * integer.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

public interface BPDGateway extends BpmnGateway, BPDFlowComponentModel
{
    static final public int SPLIT_TYPE = 1;
    static final public int JOIN_TYPE = 2;


     /**
      * Equals SPLIT_TYPE times 1000, which is the combined value that getBPDGatewayType gives for
      * a split gateway whose gateway type is 0.
      */
     static final public int GATEWAY_SPLIT_TYPE = 1000;
     static final public int GATEWAY_JOIN_TYPE = 2000;

    /**
     * Finds the gate whose port has the given BPMN id.
     */
    public BpmnGate getGateForPort(BpmnObjectId portId);

    void setSplitJoinType(int splitJoinType) throws BpmnException;

    int getSplitJoinType();

    void setBPDGatewayType(Integer gatewayType) throws BpmnException;

    Integer getBPDGatewayType();
}
