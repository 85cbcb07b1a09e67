/*
 * Base for the workflow actions. It stores the stack action given at construction, and
 * performAction pops the top job only when that value is REMOVE_FROM_STACK; any other value,
 * including LEAVE_ON_STACK, leaves the stack unchanged. The subclasses here call it first, so the
 * pop happens before their own work. getProcess resolves a process reference through the execution
 * context.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract  class WMActionImpl implements WMAction {
    private static final Category logCat = Logger.getLogger(WMActionImpl.class.getName());

    int stackAction;

    public WMActionImpl(int stackAction) {
        this.stackAction = stackAction;
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(stackAction == WMAction.REMOVE_FROM_STACK) {
            execContext.popJob();
        }
    }

    protected TWProcess getProcess(ExecutionContext execContext, Reference<POType.TWProcess> processRef) throws AlraNoException {
        return execContext.findProcessByRef(processRef);
    }

}
