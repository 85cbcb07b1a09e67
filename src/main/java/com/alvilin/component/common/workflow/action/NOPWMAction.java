/*
 * Its only effect is the base class step: because it is built with REMOVE_FROM_STACK, performing
 * it pops the current job and does nothing more. The given end state is kept in a package-visible
 * field.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.component.common.EndState;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class NOPWMAction extends WMActionImpl {
    private static final Category logCat = Logger.getLogger(NOPWMAction.class.getName());
    EndState endState;


    public NOPWMAction(EndState endState) {
        super(WMAction.REMOVE_FROM_STACK);
        this.endState = endState;
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("NOPWMAction.performAction()");
        }
        super.performAction(execContext);
    }
}
