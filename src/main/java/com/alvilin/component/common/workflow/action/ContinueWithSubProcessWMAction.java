/*
 * Starts a sub-process at its start item. It uses LEAVE_ON_STACK, so the calling job stays beneath
 * the new one. The start item id is resolved once in the constructor, and the superclass pushes
 * the job and assigns the passed-in variables. After that, every process variable that has a
 * default and was not passed in gets its default expression evaluated as a script and stored as a
 * "local." parameter.
 */
package com.alvilin.component.common.workflow.action;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.common.workflow.WorkflowProcessItemException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * ContinueWithSubProcessWMAction means that the workflow manager on server side
 * will continue process execution from sub process
 */
public class ContinueWithSubProcessWMAction extends ContinueWithProcessItemWMAction {

    private static final Category logCat = Logger.getLogger(ContinueWithSubProcessWMAction.class);

    private TWProcess process;

    /**
     * The superclass keeps its copy of this map private, so this class holds the same reference in
     * order to check which names were passed in.
     */
    private HashMap variablesToAssign;

    /**
     * getStartingProcessItemId must be static because it runs inside the super(...) arguments,
     * before this object's fields exist. A process with no start item id therefore fails at
     * construction with an AlraNoException.
     */
    public ContinueWithSubProcessWMAction(Reference<POType.TWProcess> processRef, TWProcess process, HashMap variablesToAssign) throws AlraNoException {
        super(WMAction.LEAVE_ON_STACK, processRef, getStartingProcessItemId(process), variablesToAssign);
        this.process = process;
        this.variablesToAssign = variablesToAssign;
    }

    private static ID<POType.ProcessItem> getStartingProcessItemId(TWProcess process) throws AlraNoException {
        ID<POType.ProcessItem> startingProcessItemId = process.getStartProcessItem().getId();
        if(startingProcessItemId == null) {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                    "component.subprocess.worker.attached_process_starting_process_item_is_null", new Object[]{process.getName()}));
        }
        return startingProcessItemId;
    }

    public void performAction(ExecutionContext execContext) throws WorkflowManagerException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("ContinueWithSubProcessWMAction.performAction()");
        }
        try {
            super.performAction(execContext);

            // Default values are evaluated after the superclass assigns variablesToAssign, so a
            // variable with a passed-in value of the same name keeps that value.
            try {
                for(Iterator iterator = process.getProcessVariables().iterator(); iterator.hasNext(); ) {
                    TWProcessVariable processVariable = (TWProcessVariable) iterator.next();
                    // For example, with variables x and y that both have defaults and
                    // variablesToAssign {y: 5}, only x is evaluated and y keeps 5. When
                    // variablesToAssign is null, every variable with a default is evaluated.
                    if(processVariable.getHasDefault()
                            && (variablesToAssign == null || !variablesToAssign.containsKey(processVariable.getName()))) {
                        String defaultValue = processVariable.getDefaultValue();
                        // The script runs against the process's parameter-and-variable expression
                        // cache, and its result is converted out of JavaScript form before it is
                        // stored.
                        Object calculatedValue = JSMapperHelperRegistry.fromJSScriptable(
                                execContext.executeJSScript(process.getParameterAndVariableExpressionsCache(), defaultValue, defaultValue));
                        execContext.setParameter("local."+processVariable.getName(), calculatedValue);
                    }
                }
            }
            catch(Throwable e) {
                // Any failure while evaluating a default becomes a WorkflowProcessItemException of
                // TYPE_ITEM, the same type the superclass uses for failed assignments.
                throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_ITEM, e);
            }
        }
        catch(WorkflowProcessItemException e) {
            // Only WorkflowProcessItemException is caught here, and it is rethrown unchanged;
            // other exceptions are not caught.
            throw e;
        }
    }
}
