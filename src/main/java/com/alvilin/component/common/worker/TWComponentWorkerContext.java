/*
 * Gives a component worker access to its run-time environment by forwarding almost every call to
 * the ExecutionContext it wraps: parameters, shared data, the symbol table, the task, the user
 * transaction and user IDs. The optional process item is used only to read the item's GUID without
 * a lookup; the process item ID and process reference always come from the execution context.
 */
package com.alvilin.component.common.worker;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.core.SymbolTableNamespace;
import com.alvilin.userorg.UserOrgModule;

import java.math.BigDecimal;

import javax.transaction.UserTransaction;

public class TWComponentWorkerContext {
	/**
	 * Package-private, so classes in this package can reach the execution context without the
	 * getter.
	 */
	ExecutionContext execContext;

	private TWProcessItem processItem;

	public TWComponentWorkerContext(ExecutionContext execContext,
			TWProcessItem processItem) {
		this.execContext = execContext;
		this.processItem = processItem;
	}

	/**
	 * 
	 * @return the guid of the containing process item of this component
	 * @throws AlraNoException
	 */
	public String getProcessItemGuid() throws AlraNoException {
		// With no process item supplied, the process is loaded using the root context and the
		// current process reference, and the item is then found by the current process item ID.
		if (processItem != null) {
			return processItem.getGuid();
		} else {
			TWProcess process = TWProcessFactory.getInstance()
					.findByPrimaryKey(execContext.getRootContext(),
							execContext.getCurrentProcessRefFromRoot());
			return process.getItemById(execContext.getCurrentProcessItemId())
					.getGuid();
		}
	}

	public ID<POType.ProcessItem> getProcessItemId() {
		return execContext.getCurrentProcessItemId();
	}

	public Reference<POType.TWProcess> getProcessRefFromRoot() throws WorkflowManagerException {
		return execContext.getCurrentProcessRefFromRoot();
	}

	public Object getParameter(String parameterName) {
		return execContext.getParameter(parameterName);
	}

	public void setParameter(String parameterName, Object value)
			throws AlraNoException {
		execContext.setParameter(parameterName, value);
	}

	public Object getSharedData() {
		return execContext.getSharedData();
	}

	public void setSharedData(Object sharedData) {
		execContext.setSharedData(sharedData);
	}

	public SymbolTable getSymbolTable() {
		return execContext.getSymbolTable();
	}

	public Task getTask() throws WorkflowManagerException {
		return execContext.getTask();
	}

	public UserTransaction getUserTransaction() throws AlraNoException {
		return execContext.getUserTransaction();
	}

	public BigDecimal getUserId() {
		return execContext.getUserId();
	}

	/**
	 * Unlike getUserId, resolves the ID by looking up the context's user name as a principal,
	 * using the user preference, then converting the returned ID to a BigDecimal.
	 */
	public BigDecimal getActiveUserId() throws AlraNoException {
		return ID.getBigDecimal(UserOrgModule.getInstance()
				.getIdFromPrincipalName(execContext.getUserName(), 
						execContext.getUserPreference()));
	}
	
	/**
	 * 
	 * @return the execution context.
	 */
	public ExecutionContext getExecutionContext() {
		return execContext;
	}

	public boolean hasTask() {
		return execContext.hasTask();
	}

	/**
	 * Works on the symbol table returned by the execution context each time; nothing is cached in
	 * this object.
	 */
	public SymbolTableNamespace getLocalNamespace() {
		return execContext.getSymbolTable().getLocalNamespace();
	}

	public void setLocalNamespace(SymbolTableNamespace newNamespace) {
		execContext.getSymbolTable().setLocalNamespace(newNamespace);

	}
}
