/*
 * Runs a script component: doJob casts the persisted component to a Script, fetches its compiled
 * script and evaluates it in the worker's execution context, then always continues along the "Out"
 * end state. The fetch and the evaluation are each bracketed by instrumentation begin/end calls,
 * and any exception along the way reaches the caller as a TWComponentWorkerException.
 */
package com.alvilin.component.twscript.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import org.apache.log4j.Logger;

public class ScriptWorker extends TWComponentWorkerImpl
{
	private static final Logger logger = Logger.getLogger(ScriptWorker.class);
	static final long serialVersionUID = 3049035714210582956L;	
    
	/**
	 * Set once by the constructor; in this class only toString reads it.
	 */
	protected String  componentName;

	/**
	 * Protected, so instances come from ScriptWorkerFactory, which passes in the configured
	 * component name.
	 */
	protected ScriptWorker(String componentName)
    {
        this.componentName = componentName;   
    }

    @Override
	public TWComponentWorkerResult doJob(TWComponentPO componentPO)
        throws BusinessDelegateException, TWComponentWorkerException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("ScriptWorker.doJob()");
        }
		try {
			// A component that is not a Script fails this cast, and the catch below wraps that
			// ClassCastException like any other failure.
			Script scriptPO = (Script) componentPO;
			if (logger.isDebugEnabled()) {
				// The isActive flag on the Script component is ignored; it is only logged
				if (!scriptPO.getIsActive()) {
					logger.debug("ignoring is active flag");
				}
			}
            //Get the compiled script from the persistant object
            Object script;
            // begin returns a handle that must go to the matching end call; the finally blocks
            // make sure end runs even when the fetch or the evaluation throws.
            int activity = ProcessServerInstrumentations.workflowEngineGetCompiledScript.begin();
            try
            {
                script = scriptPO.getCompiledScript();
            }
            finally
            {
                ProcessServerInstrumentations.workflowEngineGetCompiledScript.end(activity);
            }
            // A missing compiled script is not an error: evaluation is skipped with a warning and
            // the worker still follows the "Out" end state.
            if (script != null)
            {
                activity = ProcessServerInstrumentations.workflowEngineEvalScript.begin();
                try
                {
                    workerContext.getExecutionContext().evalScript(script, "Script Evaluation: " + scriptPO.getId());
                }
                finally
                {
                    ProcessServerInstrumentations.workflowEngineEvalScript.end(activity);
                }
            }
            else
            {
                logger.warn("No script content");
            }
            
            EndState endState = new EndState("Out", "Out");
			if (logger.isDebugEnabled())
             {
				logger.debug("ScriptWorker.doJobProcessItemFinish(), "
						+ "endState = " + endState);
			}
			return continueWithEndState(endState);
		} catch (Exception e) {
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
