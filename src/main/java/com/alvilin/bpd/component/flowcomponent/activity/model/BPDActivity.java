package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;

/**
 * Loop, multi-instance and implementation type values are plain int codes; stored values must stay
 * stable because implementation types are persisted and used by the restore switch in
 * BPDActivityImpl.
 */
public interface BPDActivity extends BpmnActivity, BPDFlowComponentModel
{
    public static final int LOOP_TYPE_NONE= 0;
    public static final int LOOP_TYPE_STANDARD=1;
    public static final int LOOP_TYPE_MULTI_INSTANCE=2;

	public static final int MI_ORDER_SEQUENTIAL = 0;
    public static final int MI_ORDER_PARALLEL = 1;

    public static final int MI_FLOW_CONDITION_ALL = 0;
    public static final int MI_FLOW_CONDITION_COMPLEX = 1;
    
    /**
     * Implementation type codes are not contiguous: 7 and 9 are unused, so range checks such as
     * "type <= 10" would accept codes that no branch handles.
     */
    public static final int IMPLEMENTATION_TYPE_NONE = 0;
    public static final int IMPLEMENTATION_TYPE_TASK_ACTIVITY = 1;
    public static final int IMPLEMENTATION_TYPE_SUB_BPD = 2;
    public static final int IMPLEMENTATION_TYPE_SCRIPT = 3;
    
    /**
     * Task-related variants (4, 5, 6, 10) are restored by the switch in
     * BPDActivityImpl.createForRestoreImplementation; any new code needs a case there and a branch
     * in setImplementation, or it restores with no implementation object.
     */
    public static final int IMPLEMENTATION_TYPE_TASK_ACTIVITY_NO_TASK = 4;
    
    public static final int IMPLEMENTATION_TYPE_TASK_ACTIVITY_INFOPATH_FORM = 5;
    
    public static final int IMPLEMENTATION_TYPE_TASK_ACTIVITY_SHAREPOINT_2007_COLLABORATION = 6;
    
    public static final int IMPLEMENTATION_TYPE_INJECTION_ACTIVITY = 8;
    
    public static final int IMPLEMENTATION_TYPE_TASK_ACTIVITY_EXTERNAL = 10;
    /**
     * Returns the loop type.
     * 
     * @return <code>Integer</code>
     */
    public Integer getLoopType();
    
    /**
     * Sets the loop type.
     * 
     * @param loopType
     * @throws BpmnException
     */
    public void setLoopType(Integer loopType) throws BpmnException;
    
    /**
     * Returns the loop maximum.
     * 
     * @return <code>String</code>
     */
    public String getLoopMaximum();
    
    /**
     * Sets the loop maximum.
     * 
     * @param loopMaximum
     * @throws BpmnException
     */
    public void setLoopMaximum(String loopMaximum) throws BpmnException;

    /**
     * Returns the loop condition.
     * 
     * @return <code>String</code>
     */
    public String getLoopCondition();
    
    /**
     * Sets the loop condition.
     * 
     * @param loopCondition
     * @throws BpmnException
     */
    public void setLoopCondition(String loopCondition) throws BpmnException;
    

    /**
     * Returns the start quantity.
     * @return <code>String</code>
     */
    public String getStartQuantity();

    /**
     * Sets the start quantity.
	 * 
     * @param startQuantity
     * @throws BpmnException
     */
    public void setStartQuantity(String startQuantity) throws BpmnException;

    /**
     * Returns the MI ordering.
     * 
     * @return <code>Integer</code>
     */
    public Integer getMIOrdering();

    /**
     * Sets the MI ordering.
     * 
     * @param miOrdering
     * @throws BpmnException
     */
    public void setMIOrdering(Integer miOrdering) throws BpmnException;

    /**
     * Returns the MI flow condition.
     * 
     * @return <code>Integer</code>
     */
    public Integer getMIFlowCondition();

    /**
     * Sets the MI flow condition.
	 * 
     * @param miFlowCondition
     * @throws BpmnException
     */
    public void setMIFlowCondition(Integer miFlowCondition) throws BpmnException;
    
    /**
     * Returns the complex condition for MI flow.
     * 
     * @return <code>String</code>
     */
    public String getMIComplexCondition();

    /**
     * Sets the complex condition for MI flow.
     * 
     * @param miComplexCondition
     * @throws BpmnException
     */
    public void setMIComplexCondition(String miComplexCondition) throws BpmnException;

    /**
     * Returns the implementation of the activity.
     * 
     * @return <code>BPDActivityImplementation</code>
     */
    public BPDActivityImplementation getImplementation();

    /**
     * Returns the flag of whether to automatically cancel the remaining instances when an MI task completes.
     * 
     * @return <code>Boolean</code>
     */
    public Boolean getCancelRemainingInstances();

    /**
     * Sets the flag of whether to automatically cancel the remaining instances when an MI task completes.
     * 
     * @param cancelRemainingInstances
     */
    public void setCancelRemainingInstances(Boolean cancelRemainingInstances);
}
