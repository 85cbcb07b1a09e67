/*
 * Contract for actions performed on an execution context; the two constants tell the base class
 * whether to pop the current job first.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;

public interface WMAction {

    public static final int LEAVE_ON_STACK = 1;
    public static final int REMOVE_FROM_STACK = 2;

    void performAction(ExecutionContext execContext) throws WorkflowManagerException;
}
