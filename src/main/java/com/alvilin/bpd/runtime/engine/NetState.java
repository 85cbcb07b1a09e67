package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Defines the interface for a Net State.  Net state contains the information about the user assigned to
 * a swimlane and the tokens presented in the process
 */
public interface NetState extends Serializable {

    /**
     * Checks ready flow objects and create the tokens for them
     *
     * @return a Map between a BPDToken and BPDFlowObject that is enabled and a token is created
     * @throws AlraNoException
     */
    Map tryToEnableFlowObjects() throws AlraNoException;

    /**
     * Creates a token that represents an opportunity to perform work.
     *
     * @param locationId ID of flow object or flow
     * @return - the created token
     */
    BPDToken createToken(BpmnObjectId locationId);

    /**
     * @param token            - the completed token
     * @param produceNewTokens if true new tokens are generated based on the token location.
     *                         If false no new token is generated.
     * @throws AlraNoException
     */
    void flowObjectInstanceCompleted(BPDToken token, boolean produceNewTokens) throws AlraNoException;

    /**
     * @param token - the token that has completed a flow object
     * @throws AlraNoException
     */
    void continueWithTheNextFlowObjects(BPDToken token) throws AlraNoException;

    /**
     * @return the user ID of the last user that set the lane owner.
     */
    BigDecimal getLastUser();

    /**
     * @param laneId - the Id of a lane
     * @return the user ID associated with the user that owns the lane
     */
    BigDecimal getLaneOwner(BpmnObjectId laneId);

    /**
     * @param laneId the ID of a lane
     * @param userId ID of a user
     */
    void setLaneOwner(BpmnObjectId laneId, BigDecimal userId);

    /**
     * Serializes this object to an XML format
     *
     * @return an XML element representing the serialized state of the Object
     */
    Element toXML();

    /**
     * Returns the tokens held in this net state. The list is raw-typed, so its elements come back
     * as Object and callers must cast them. Whether changing the returned list changes the state
     * depends on the implementation, so callers should add tokens through createToken rather than
     * through this list.
     */
    List getTokens();

    /*
    * Returns the number of times that the flow object with the specified ID that
    * has been executed in this net state.
    */
    int getExecutionCount(BpmnObjectId flowObjectId);

    /*
       Increases the number of times that the flow object with the specified ID that
       has been executed in this net state.
     */
    void incrementExecutionCount(BpmnObjectId flowObjectId);
}
