/*
 * Base for workers that need a web page round trip. doJob looks at the execution context's shared
 * data: when it is null the worker asks for a web UI interaction built by the subclass, and when
 * it holds WorkerData the subclass maps that data to an end state and the process continues. The
 * component name is kept across serialization, while the component PO is only set for the current
 * doJob call.
 */
package com.alvilin.component.common.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.web.WebUIInteractionData;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class WebWorker extends TWComponentWorkerImpl {

	/**
	 * The serial version UID can be switched by a system property so that
	 * it matches older serialized workers.
	 */
	static final long serialVersionUID =
			System.getProperty("com.alvilin.3_1_compat_uid", "false")
			.equalsIgnoreCase("true") ? 1384979363955931860l : 1324378882121841438l;

	protected String componentName = null;
	private transient TWComponentPO componentPO;
	private static final Category logCat = Logger.getLogger(WebWorker.class.getName());

	protected WebWorker(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}

	public TWComponentWorkerResult doJob(TWComponentPO componentPO)
			throws BusinessDelegateException, TWComponentWorkerException {
		this.componentPO = componentPO;
		// Shared data must be null or a WorkerData; anything else fails this cast with a
		// ClassCastException.
		WorkerData workerData = (WorkerData) workerContext.getSharedData();
		if (logCat.isDebugEnabled()) {
			logCat.debug("doJob " + workerData);
		}
		try {
			return (null == workerData) ? doJobRequestWebInteraction()
					: doJobProcessWebData(workerData);
		} catch (AlraNoException twe) {
			throw new TWComponentWorkerException(twe);
		}
	}

	protected TWComponentPO getComponentPO() {
		return componentPO;
	}

	protected abstract WebUIInteractionData getWebUIData()
			throws AlraNoException;

	protected TWComponentWorkerResult doJobRequestWebInteraction()
			throws AlraNoException {
		WebUIInteractionData data = getWebUIData();
		return continueWithWebUIInteraction(data);
	}
	
	protected TWComponentWorkerResult doJobProcessWebData(
			WorkerData workerData) throws WorkflowManagerException {
		return continueWithEndState(getEndState(workerData));
	}

	protected abstract EndState getEndState(WorkerData workerData);

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads componentName as the next object in the stream; componentPO is transient and stays
		// null until doJob sets it.
		componentName = (String) in.readObject();
	}
}
