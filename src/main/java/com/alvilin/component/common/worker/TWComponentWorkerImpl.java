/*
 * Base for component workers: holds the worker context and component ID, and turns a worker's
 * decision into a TWComponentWorkerResult wrapping a workflow manager action (continue with an end
 * state, request a web UI interaction, or suspend the process). Expression helpers forward to the
 * execution context, and the versioning hooks default to doing nothing. setWorkerContext must be
 * called before any helper that reads the context, or that helper throws NullPointerException.
 */
package com.alvilin.component.common.worker;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.web.WebUIInteractionData;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.common.workflow.action.ContinueWithEndStateWMAction;
import com.alvilin.component.common.workflow.action.SuspendProcessWMAction;
import com.alvilin.component.common.workflow.action.WMAction;
import com.alvilin.component.common.workflow.action.WebUIInteractionWMAction;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.server.core.SymbolTableNamespace;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class TWComponentWorkerImpl<T extends POType.Component<T>> implements
		TWComponentWorker<T> {
	private static final Category logCat = Logger
			.getLogger(TWComponentWorkerImpl.class.getName());

	static final long serialVersionUID = 5881191725211469885L;

	/**
	 * Transient, so after deserialization it is null until setWorkerContext is called again.
	 */
	protected transient TWComponentWorkerContext workerContext;
	
	private ID<T> twComponentId;

	public void setWorkerContext(TWComponentWorkerContext workerContext) {
		if (logCat.isDebugEnabled()) {
			logCat.debug("setWorkerContext, workerContext = " + workerContext);
		}
		this.workerContext = workerContext;
	}

	public void setTWComponentId(ID<T> id) {
		this.twComponentId = id;
	}

	protected ID<T> getTWComponentId() {
		return twComponentId;
	}
	
	protected TWComponentWorkerResult continueWithEndState(EndState endState)
			throws WorkflowManagerException {
		// The numeric first argument is passed through unchanged; the process reference and item
		// ID come from the current execution context, so they refer to the process this worker is
		// running in.
		WMAction wmAction = new ContinueWithEndStateWMAction(
				2,
				workerContext.getProcessRefFromRoot(), 
				workerContext.getProcessItemId(), endState);
		
		if (logCat.isDebugEnabled()) {
			logCat.debug("continueWithEndState(), wmAction = " + wmAction);
		}
		return new TWComponentWorkerResult(wmAction);
	}

	protected TWComponentWorkerResult continueWithWebUIInteraction(
			WebUIInteractionData webUIData) {
		return new TWComponentWorkerResult(
				new WebUIInteractionWMAction(webUIData));
	}

	protected TWComponentWorkerResult requestSuspendProcess() {
		return new TWComponentWorkerResult(
				new SuspendProcessWMAction());
	}

	public Element toXML() {
		Element element = new Element("worker");
		// Uses the runtime class, so a subclass reports its own name without overriding this
		// method.
		element.setAttribute("java-class", this.getClass().getName());
		return element;
	}
	
	protected String parseComponentValue(ScriptCache scriptCache, String text,
			String fieldname) {
		return workerContext.getExecutionContext().parseComponentValue(
				scriptCache, text, fieldname);
	}
	
	protected String parseComponentValue(ScriptCache scriptCache, String text,
			String fieldName, Map contextParams) {
		// Passes true and the caller's parameter map through, and casts the result to String.
		return (String) workerContext.getExecutionContext().parseComponentValue(
				scriptCache, text, fieldName, true, contextParams);
	}
	
	protected String evaluateJavaScriptExpression(ScriptCache scriptCache, String text,
			String fieldname) {
		// Mind the argument order: fieldname goes before text here, unlike in this method's own
		// parameter list.
		return workerContext.getExecutionContext().evaluateJSScript(scriptCache, fieldname, text);
	}

	public Reference<POType.TWProcess> fixProcessRefFromRoot(
			VersioningContext newRootContext,
			Reference<POType.TWProcess> newProcessRefFromRoot,
			TWProcess containingProcess,
			TWProcessItem processItem) throws WorkflowManagerException {
		// Returning null tells the caller the process reference needs no change.
		return null;
	}

	public SymbolTableNamespace getLocalSymbolTable() {
		return null; // null symbol table means no action.
	}
}
