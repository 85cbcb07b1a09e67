/*
 * A worker that pauses its process once and then lets it continue. The first doJob call sets a
 * flag and asks for the process to be suspended. Every later call on the same instance continues
 * with the "Out" end state.
 */
package com.alvilin.component.taskaction.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.action.SuspendProcessWMAction;

import org.apache.log4j.Logger;

public class PostponeTaskActionWorker extends TWComponentWorkerImpl
{
    private static final Logger log = Logger.getLogger(PostponeTaskActionWorker.class);

    protected String componentName;

	/**
	 * Per-instance flag; it stays true once set, so only the first run on this instance suspends.
	 */
	protected boolean isSuspended = false;


    protected PostponeTaskActionWorker(String componentName)
    {
        this.componentName = componentName;
    }


    public TWComponentWorkerResult doJob(TWComponentPO componentPO)
		throws BusinessDelegateException,
	           TWComponentWorkerException
	{
	    try
	    {
		    // Built before the branch but used only when the worker continues.
		    EndState endState = new EndState("Out");

		    if (!isSuspended)
		    {
			    // first run suspends the process, the next run continues
			    isSuspended = true;
			    return new TWComponentWorkerResult(new SuspendProcessWMAction());
		    }

		    return continueWithEndState(endState);
	    }
	    catch (Exception e)
	    {
		    // Any failure is printed and then rethrown wrapped, so the caller still sees it as a
		    // worker exception.
		    e.printStackTrace();
		    throw new TWComponentWorkerException(e);
	    }
	}



}
