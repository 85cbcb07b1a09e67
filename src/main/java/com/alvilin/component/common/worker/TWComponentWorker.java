package com.alvilin.component.common.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.server.core.SymbolTableNamespace;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A worker runs a component's job and returns the action the workflow manager should take next.
 * Workers are Serializable and are stored with the process state.
 */
public interface TWComponentWorker<T extends POType.Component<T>> extends Serializable {
	public void setWorkerContext(TWComponentWorkerContext workerContext);

	/**
	 * The TWComponent linked to this worker.
	 */
	public void setTWComponentId(ID<T> id);

	/**
	 * Called after setWorkerContext and setTWComponentId, because implementations read the worker
	 * context here.
	 */
	public TWComponentWorkerResult doJob(TWComponentPO<T> componentPO)
			throws BusinessDelegateException, TWComponentWorkerException;

	public Element toXML();

	/**
	 * 
	 * @param newRootContext
	 * @param originalProcessRefFromRoot
	 * @param originalContainingProcess
	 * @param originalProcessItem
	 * @return the fixed copy, or null if no change.
	 */
	public Reference<POType.TWProcess> fixProcessRefFromRoot(
			VersioningContext newRootContext,
			Reference<POType.TWProcess> originalProcessRefFromRoot,
			TWProcess originalContainingProcess, TWProcessItem originalProcessItem) throws WorkflowManagerException;

	/**
	 * Each worker can define its own local symbol table in case the process
	 * versions have changed this method can be used to indicate how the nodes
	 * object in the workers symbol table should be remapped.
	 * 
	 * @return null for no action, or the updated namespace object.
	 */
	public SymbolTableNamespace getLocalSymbolTable();
}
