package com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Interface for the Sub Bpd activity
 *
 */
public interface BPDSubBpdActivity {
   /**
     * Return the attached process ID or null if not specified.
     *
     * @return the reference to the attached process
     */
    Reference<POType.BPD> getAttachedProcessId();

    /**
     * Return the expression used to determined the dynamic sub process that will be executed.
     * @return the expression.
     */
    String getDynamicSubProcessExpression();

    /**
     * Set the expression used to determined the dynamic sub process that will be executed.
     * @param dynamicSubProcessExpression The new expression.
     */
    void setDynamicSubProcessExpression(String dynamicSubProcessExpression) throws BpmnException;

    /**
     * Property for the input parameter mapping array.
     *
     * @return the ProcessParameterMapping array
     */
    BPDProcessParameterMapping[] getInputProcessParameterMapping();

    /**
     * Property for the input parameter mapping array.
     *
     * @param index The index of the element to get.
     * @return the ProcessParameterMapping for the array
     */
    BPDProcessParameterMapping getInputProcessParameterMapping(int index);

    /**
     * Property for the output parameter mapping array.
     *
     * @return the ProcessParameterMapping array
     */
    BPDProcessParameterMapping[] getOutputProcessParameterMapping();

    /**
     * Property for the output parameter mapping array.
     *
     * @param index The index of the element to get.
     * @return the ProcessParameterMapping for the array
     */
    BPDProcessParameterMapping getOutputProcessParameterMapping(int index);

    /**
     * Check if a dynamic expression is used to determine the sub process that will be executed.
     * @return true if a dynamic expression is used.
     */
    boolean usesDynamicSubProcessExpression();
    
}
