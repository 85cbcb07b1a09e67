package com.alvilin.simulation.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;

/**
 * BPD implementation of the ProcessInstance interface
 *
 */
public interface SimBPDProcessInstance extends ProcessInstance {

    /**
     * This is the prefix passed to Simulation.newId for instance ids.
     */
    String INSTANCE_ID_SCOPE = "INSTANCE_ID";

    Token createToken();
    
    /**
     * Tokens added here count as active in this instance until removeActiveToken is called.
     */
    void addActiveToken(Token t);
    
    void removeActiveToken(Token t);
    
    void cancel();
    
    void throwException();
    
    void addListener(SimBPDProcessInstanceListener l);

    void addTokenMarkingListener(SimBPDTokenMarkingListener listener);

    void removeTokenMarkingListener(SimBPDTokenMarkingListener listener);

    /**
     * For a nested instance this is the top of its parent chain. A top-level instance is
     * presumably its own root.
     */
    SimBPDProcessInstance getRootInstance();

    /**
     * This returns the number of times an element has executed within this instance.
     * @return int the execution count
     */
    int getExecutionCount(BpmnObjectId id);

    /**
     * Increments the execution count of an element within this instance.
     */
    void incrementExecutionCount(BpmnObjectId id);
}
