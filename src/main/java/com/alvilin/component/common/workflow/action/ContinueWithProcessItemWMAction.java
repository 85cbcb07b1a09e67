/*
 * Pushes a new job for a given process item onto the execution context, after the base class has
 * popped the current job when the stack action asks for it. It then copies any supplied variables
 * into the context as parameters named "local." plus the variable name.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionJob;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.common.workflow.WorkflowProcessItemException;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * ContinueWithProcessItemWMAction means that the workflow manager will continue process execution,
 * using the specified process item
 */
public class ContinueWithProcessItemWMAction extends WMActionImpl {

    private static final Category logCat = Logger.getLogger(ContinueWithProcessItemWMAction.class.getName());

    private Reference<POType.TWProcess> processRefFromRoot;
    private ID<POType.ProcessItem> processItemId;
    /**
     * May be null, which the three-argument constructor passes, and then no variables are
     * assigned; keys are cast to String when read.
     */
    private HashMap variablesToAssign;

    public ContinueWithProcessItemWMAction(int stackAction, Reference<POType.TWProcess> processRefFromRoot, ID<POType.ProcessItem> processItemId) {
        this(stackAction, processRefFromRoot, processItemId, null);
    }

    public ContinueWithProcessItemWMAction(int stackAction, Reference<POType.TWProcess> processRefFromRoot, ID<POType.ProcessItem> processItemId, HashMap variablesToAssign) {
        super(stackAction);
        this.processItemId = processItemId;
        this.processRefFromRoot = processRefFromRoot;
        this.variablesToAssign = variablesToAssign;
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("ContinueWithProcessItemWMAction.performAction()");
        }
        super.performAction(execContext);
        try {
            // The job is pushed before any variable is set, so if an assignment fails afterwards
            // the new job is already on the stack.
            ExecutionJob job = new ExecutionJob(execContext, processRefFromRoot, processItemId);
            execContext.pushJob(job);
        }
        catch(Exception e) {
            // The two steps use separate catch blocks: a failure to push arrives as a
            // WorkflowManagerException, while a failure to assign arrives as a
            // WorkflowProcessItemException of TYPE_ITEM.
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }

        try {
            if(variablesToAssign != null) {
                for(Iterator iterator = variablesToAssign.keySet().iterator(); iterator.hasNext(); ) {
                    String name = (String) iterator.next();
                    Object value = variablesToAssign.get(name);
                    // For example, the key "count" with value 3 sets the parameter "local.count"
                    // to 3.
                    execContext.setParameter("local."+name, value);
                }
            }
        }
        catch(Throwable e) {
            throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_ITEM, e);
        }
    }
}
