/*
 * Requests a workflow manager result with code 2 and no payload, leaving the current job on the
 * stack. Unlike HaltProcessWMAction, it does not set the context's halted flag.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SuspendProcessWMAction extends WMActionImpl {
    private static final Category logCat = Logger.getLogger(SuspendProcessWMAction.class.getName());

    public SuspendProcessWMAction() {
        super(WMAction.LEAVE_ON_STACK);
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("SuspendProcessWMAction.performAction()");
        }
        super.performAction(execContext);
        EJBWorkflowManagerResult workflowManagerResult = new EJBWorkflowManagerResult(2, null);
        execContext.setRequstedWorkflowManagerResult(workflowManagerResult);
    }
}
