/*
 * Runs an exit point component for one process item. The worker casts the component's persistence
 * object to an ExitPoint. If the exit point is set to halt the process, it returns a halt action.
 * Otherwise it builds an end state keyed by the process item's GUID, stores that end state as the
 * worker context's shared data, and returns a no-op action that carries it. Any exception raised
 * inside the job is rethrown wrapped in TWComponentWorkerException.
 */
package com.alvilin.component.exitpoint.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.action.HaltProcessWMAction;
import com.alvilin.component.common.workflow.action.NOPWMAction;
import com.alvilin.component.exitpoint.persistence.ExitPoint;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ExitPointWorker extends TWComponentWorkerImpl {
    static final long serialVersionUID = -4530847587518440158L;
    /**
     * Set once by the constructor and reported by toString.
     */
    protected String componentName;

    private static final Category logCat = Logger.getLogger(ExitPointWorker.class
            .getName());

    protected ExitPointWorker(String componentName) {
        this.componentName = componentName;
    }

    public TWComponentWorkerResult doJob(TWComponentPO componentPO)
            throws BusinessDelegateException, TWComponentWorkerException {

        if (logCat.isDebugEnabled()) {
            logCat.debug("ExitPointWorker.doJob()");
        }
        try {
            // The cast assumes the caller passes an ExitPoint; any other type raises
            // ClassCastException, which the catch below wraps.
            ExitPoint exitPoint = (ExitPoint) componentPO;

            // a halting exit point halts the process instead of recording an end state
            if (exitPoint.getHaltProcess()) {
                return new TWComponentWorkerResult(new HaltProcessWMAction());
            }

            // The inherited workerContext must already be set; a null context fails here and the
            // failure is wrapped like any other.
            EndState endState = new EndState(this.workerContext.getProcessItemGuid());
            if (logCat.isDebugEnabled()) {
                logCat.debug("ExitPointWorker.doJob(), endState = " + endState);
            }
            this.workerContext.setSharedData(endState);

            return new TWComponentWorkerResult(new NOPWMAction(
                    endState));
        } catch (Exception e) {
            // This catches every Exception, so a BusinessDelegateException thrown inside the try
            // also leaves wrapped rather than as its declared type.
            throw new TWComponentWorkerException(e);
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("componentName = " + this.componentName);
        return buf.toString();
    }
}
