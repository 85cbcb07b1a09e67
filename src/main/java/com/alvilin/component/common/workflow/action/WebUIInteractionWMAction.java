/*
 * Asks the caller to interact with a user through a web UI. It requests a workflow manager result
 * with code 3 whose payload is the webUIData given at construction, and it leaves the current job
 * on the stack.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * WebUIInteractionWMAction means that the current activity needs to interact with the user
 * via a webui to come to a conclusion.
 * 
 */
public class WebUIInteractionWMAction extends WMActionImpl {

    private static final Category logCat = Logger.getLogger(WebUIInteractionWMAction.class.getName());

    Object webUIData;

    public WebUIInteractionWMAction(Object webUIData) {
        super(WMAction.LEAVE_ON_STACK);
        this.webUIData = webUIData;
    }

    /**
     * Returns the same object that was passed to the constructor, which is also the object placed
     * in the requested result.
     */
    public Object getWebUIData() {
        return webUIData;
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("WebUIInteractionWMAction.performAction()");
        }
        super.performAction(execContext);
        // Of the result-requesting actions here, this is the only one whose result carries a
        // payload.
        EJBWorkflowManagerResult workflowManagerResult = new EJBWorkflowManagerResult(3, webUIData);
        execContext.setRequstedWorkflowManagerResult(workflowManagerResult);
    }
}
