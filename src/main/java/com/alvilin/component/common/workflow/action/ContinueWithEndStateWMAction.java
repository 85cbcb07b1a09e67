/*
 * Moves execution along the process link that leaves a given item with a given end state. It
 * resolves the process from fromProcessRef through the execution context and scans its links for
 * one whose from item is fromProcessItemId and whose end-state id matches. It then pushes a new
 * job for that link's target item. The base class step runs first, so with REMOVE_FROM_STACK the
 * current job is popped before the new job is pushed.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionJob;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.util.MessageCache;

import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ContinueWithEndStateWMAction extends WMActionImpl {
    private static final Category logCat = Logger.getLogger(ContinueWithEndStateWMAction.class.getName());

    private EndState endState;
    private ID<POType.ProcessItem> fromProcessItemId;
    private Reference<POType.TWProcess> fromProcessRef;

    /**
     * stackAction goes to WMActionImpl and decides whether performAction pops the current job
     * before pushing the next one.
     */
    public ContinueWithEndStateWMAction(int stackAction, Reference<POType.TWProcess> fromProcessRef, ID<POType.ProcessItem> fromProcessItemId, EndState endState) {
        super(stackAction);
        this.fromProcessRef = fromProcessRef;
        this.fromProcessItemId = fromProcessItemId;
        this.endState = endState;
    }
    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("ContinueWithEndStateWMAction.performAction(), fromProcessItemId = " + fromProcessItemId +
                         ", endStateId = "+endState.getId());
        }
        // Runs before the push, so that when the current job is popped the new job ends up on top
        // of the stack.
        super.performAction(execContext);
        try {
            String endStateId = endState.getId();
            // A null end-state id is rejected before the link search, because the search calls
            // endStateId.equals and a null id could never identify a link.
            if(endStateId == null) {
                throw new WorkflowManagerException(MessageCache.getInstance().getMessage(
                        "component.common.workflow.action.ContinueWithEndStateWMAction.end_state_id_is_null"));
            }
            TWProcess process = getProcess(execContext, fromProcessRef);
            ID<POType.ProcessItem> toProcessItemId = getToProcessItemIdFor(process, fromProcessItemId, endStateId);
            execContext.pushJob(new ExecutionJob(execContext, fromProcessRef, toProcessItemId));
        }
        catch(Exception e) {
            // Every failure here, whether a null id, an unresolvable process or a missing link,
            // reaches the caller as a WorkflowManagerException.
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }
    }

    /**
     * Checks links in the order the process returns them, and the first match wins. For example,
     * with links (from 5, "ok" → 7) and (from 5, "fail" → 9), end state "fail" from item 5 returns
     * 9.
     */
    private ID<POType.ProcessItem> getToProcessItemIdFor(TWProcess process, ID<POType.ProcessItem> fromProcessItemId, String endStateId)
                                                   throws WorkflowManagerException {
        for(Iterator iterator = process.getProcessLinks().iterator(); iterator.hasNext(); ) {
            TWProcessLink current = (TWProcessLink) iterator.next();
            // Both conditions must hold. A link whose end-state id is null never matches, because
            // endStateId is known to be non-null here.
            if(((Object) fromProcessItemId).equals(current.getFromItem().getId()) && endStateId.equals(current.getEndStateId())) {
                return current.getToItem().getId();
            }
        }
        // Reaching this point means no link matched, so the ids are logged and an exception with
        // the to_process_item_is_not_defined message is thrown.
        logCat.error("Cannot find next process item, fromProcessItemId = " + fromProcessItemId + ", endState = " + endStateId);
        throw new WorkflowManagerException(MessageCache.getInstance().getMessage(
                "component.common.workflow.action.ContinueWithEndStateWMAction.to_process_item_is_not_defined"));
    }
}
