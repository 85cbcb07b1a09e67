/*
 * Stops the process: it marks the execution context as halted and requests a workflow manager
 * result with code 4 and no payload. LEAVE_ON_STACK means the base step leaves the current job in
 * place.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class HaltProcessWMAction extends WMActionImpl {
    private static final Category logCat = Logger.getLogger(HaltProcessWMAction.class.getName());

    public HaltProcessWMAction() {
        super(WMAction.LEAVE_ON_STACK);
    }
    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("HaltProcessWMAction.performAction()");
        }
        super.performAction(execContext);
        execContext.setProcessHalted(true);
        // Unlike the suspend and web UI actions, this one also sets the halted flag before the
        // result is requested.
        EJBWorkflowManagerResult workflowManagerResult = new EJBWorkflowManagerResult(4, null);
        execContext.setRequstedWorkflowManagerResult(workflowManagerResult);
    }
}
