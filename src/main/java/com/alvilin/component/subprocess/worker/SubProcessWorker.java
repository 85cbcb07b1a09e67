/*
 * Runs a process item that hands control to a nested process and, on a later call, copies that
 * process's outputs back into the caller's variables. doJob is a two-step state machine. The first
 * call evaluates the input parameter expressions, swaps in a fresh local namespace and returns a
 * ContinueWithSubProcessWMAction. The second call reads each mapped output under the "local."
 * prefix, restores the saved namespace and assigns the outputs by script. oldLocalNS and
 * currentLocalNS carry the caller's and the nested namespace between the two calls.
 * fixProcessRefFromRoot re-resolves the attached process reference against a new root versioning
 * context.
 */
package com.alvilin.component.subprocess.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerContext;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.common.workflow.action.ContinueWithSubProcessWMAction;
import com.alvilin.component.common.workflow.action.WMAction;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.SymbolTableNamespace;
import com.alvilin.server.core.SymbolTableNamespaceImpl;
import com.alvilin.server.ejb.workflow.ServiceInstanceNodeDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The Worker for the subprocess Process Item Component. The behaviour is to start another
 * process and wait for it to finish.
 * 
 */
public class SubProcessWorker extends TWComponentWorkerImpl {
	static final long serialVersionUID = -7323086715170280535L;
	private final static Category logCat = Logger.getLogger(SubProcessWorker.class.getName());

	/**
	 * The state starts at 1 and moves to 2 after the first successful doJob. Nothing shown resets
	 * it, so every later call runs the finish step.
	 */
	private static final int STATE_START_PROCESS_ITEM = 1;
	private static final int STATE_PROCESS_ITEM_FINISH = 2;
	/**
	 * Name of the script parameter that carries an output value into its assignment script.
	 */
	private static final String TEMP_JS_VARIABLE = "__alrano_temp_subprocess_variable_";
	private String componentName;
	private int state;
	/**
	 * Holds the caller's namespace, saved at start. While it is non-null, outputs still have to be
	 * copied back, and restoreOldLocalNS clears it.
	 */
	private SymbolTableNamespace oldLocalNS = null;
	private SymbolTableNamespaceImpl currentLocalNS = null;
	/**
	 * Set at start and possibly replaced by fixProcessRefFromRoot, so later re-resolution starts
	 * from the last reference that was fixed.
	 */
	private Reference<POType.TWProcess> attachedProcessRef;
	/**
	 * Set only when debug mode 3 was switched to 0 at start. It is never cleared, so every finish
	 * call afterwards sets debug mode 1.
	 */
	private boolean displayDebugOnNextItem = false;

	protected SubProcessWorker(String componentName) {
		this.componentName = componentName;
		state = STATE_START_PROCESS_ITEM;
	}

	@Override
	public TWComponentWorkerResult doJob(TWComponentPO componentPO) throws BusinessDelegateException, TWComponentWorkerException {
		if (logCat.isDebugEnabled())
            logCat.debug("SubProcessWorker.doJob(), state = " + state);
		TWComponentWorkerResult result = null;

		try {
			SubProcess subProcess = (SubProcess)componentPO;
			// The check comes before the switch, so both states fail alike. The AlraNoException is
			// wrapped into a TWComponentWorkerException by the catch below.
			if (subProcess.getAttachedProcessRef() == null)
				throw new AlraNoException(MessageCache.getInstance().getMessage("component.subprocess.worker.no_attached_service_defined"));

			switch (state) {
				case STATE_START_PROCESS_ITEM:
					result = doJobStartSubProcess((SubProcess) componentPO);
					// The state advances only after the start step returns normally. If the start
					// step throws, the state stays 1 and the next call starts again.
					state = STATE_PROCESS_ITEM_FINISH;
					break;
				case STATE_PROCESS_ITEM_FINISH:
					result = doJobSubProcessFinish((SubProcess)componentPO);
					break;
			}
		} catch (AlraNoException e) {
			throw new TWComponentWorkerException(e);
		}

		return result;
	}

	private TWComponentWorkerResult doJobStartSubProcess(SubProcess subProcess) throws BusinessDelegateException, AlraNoException {
		if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: SubProcessWorker.doJobStartProcessItem(), subProcess = " + subProcess.toXMLString());

		// Set the debug mode. If the mode is "until", we switch to off when we start
		// this subprocess and set displayDebugOnNextItem.
		if (workerContext.getExecutionContext().getDebugMode() == 3) {
			displayDebugOnNextItem = true;
			workerContext.getExecutionContext().setDebugMode(0);
		}

		// Prepend the current dependency path to get the attached process reference from the root
		DependencyPath dp = workerContext.getProcessRefFromRoot().getDependencyPath();
		// The caller's dependency path is prepended so that the workflow action gets a reference
		// relative to the root. The lookup below uses the unprefixed reference within the
		// subprocess's own versioning context.
		Reference<POType.TWProcess> processRefFromRoot = Reference.prepend(dp, subProcess.getAttachedProcessRef());
		
		attachedProcessRef = subProcess.getAttachedProcessRef();
		
		TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(
				subProcess.getVersioningContext(), subProcess.getAttachedProcessRef());

		// collect the parameters
		Iterator iterator;
		HashMap toBeAssigned = new HashMap();

		SymbolTableNamespaceImpl newLocalNS = new SymbolTableNamespaceImpl();
		iterator = process.getProcessParameters().iterator();

		while (iterator.hasNext()) {
			TWProcessParameter processParameter = (TWProcessParameter)iterator.next();

			// Only input parameters are collected here. Output parameters are handled in
			// doJobSubProcessFinish.
			if (TWProcessParameter.PARAMETER_TYPE_INPUT.equals(processParameter.getParameterType())) {
				ParameterMapping parameterMapping = subProcess.getParameterMappingByProcessParameterId(processParameter.getId());

				String valueExpression;

				// With no mapping, or a mapping set to use the default, the parameter's default is
				// used, or an empty expression if it has none; that expression is still evaluated.
				if (parameterMapping == null || parameterMapping.getUseDefault()) {
					if (processParameter.getHasDefault()) {
						valueExpression = processParameter.getDefaultValue();
					} else {
						valueExpression = "";
					}
				} else {
					valueExpression = parameterMapping.getValue();
				}

                if (logCat.isDebugEnabled())
                    logCat.debug("Invoking evalExpression(). name = " + processParameter.getName() + ", expression = " + valueExpression);

				// Evaluation runs before the namespace swap below, so expressions see the caller's
				// local variables. The script result is converted to a Java object before it is
				// stored.
				Object value = JSMapperHelperRegistry.fromJSScriptable(
						workerContext.getExecutionContext().executeJSScript(subProcess.getParameterMappingExpressionCache(), valueExpression, valueExpression));
                if (logCat.isDebugEnabled())
                    logCat.debug("Assigning input parameter. name = " + processParameter.getName() + ", value = " + value);

				// Keyed by parameter name, so a repeated name keeps only the last value.
				toBeAssigned.put(processParameter.getName(), value);
			}
		}

		// This swap must follow the evaluation loop. The new namespace starts empty, and the
		// inputs reach the nested process through toBeAssigned in the action, not through this
		// namespace.
		oldLocalNS = workerContext.getLocalNamespace();
		workerContext.setLocalNamespace(newLocalNS);
		currentLocalNS = newLocalNS;
		
		if (logCat.isDebugEnabled())
            logCat.debug("SubProcessWorker.doJobStartProcessItem(), invoke process = " + process.getName());

		WMAction wmAction = new ContinueWithSubProcessWMAction(processRefFromRoot, process, toBeAssigned);
		return new TWComponentWorkerResult(wmAction, false);
	}

	/**
	 * Does nothing when no namespace is saved, so a second call after a restore has no effect.
	 * Clears both fields, which also makes getLocalSymbolTable return null.
	 */
	public void restoreOldLocalNS(TWComponentWorkerContext workerContext) {
		if (oldLocalNS != null) {
			workerContext.setLocalNamespace(oldLocalNS);
			oldLocalNS = null;// don't need the old localNS any more
			currentLocalNS = null;
		}
	}

	public SymbolTableNamespace getOldLocalNS() {
		return oldLocalNS;
	}

	/**
	 * Adds a local-namespace node and, under it, one child per variable name in the saved caller
	 * namespace. Nothing is listed when no namespace is saved or it has no keys.
	 */
	public void describe(ServiceInstanceNodeDescriptor execJobDescriptor) {
		ServiceInstanceNodeDescriptor nodeSubProcessLocalVars = execJobDescriptor.createChild(
				MessageCache.getInstance().getMessage("server.ejb.workflow.ServiceInstanceDescriptor.localNamespaceLabel"), 4, null);

		if (oldLocalNS != null && oldLocalNS.getKeys() != null) {
			Iterator iterator = oldLocalNS.getKeys().iterator();

			while (iterator.hasNext()) {
				String name = ((String)iterator.next());
				nodeSubProcessLocalVars.createChild(name, 6, null);
			}
		}
	}

	private TWComponentWorkerResult doJobSubProcessFinish(SubProcess subProcess) throws TWComponentWorkerException {
		if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: SubProcessWorker.doJobSubProcessFinish()");
		// Turn debugging back on if it was switched off when this subprocess started
		if (displayDebugOnNextItem) {
			workerContext.getExecutionContext().setDebugMode(1);
		}

		try {
			// We are coming back from the process
            if (logCat.isDebugEnabled())
                logCat.debug("oldLocalNS = " + oldLocalNS);

			// With no saved namespace, output copying is skipped, but the end state is still
			// returned.
			if (oldLocalNS != null) {
				// find the outputs of the process and write them into the output variables and free oldLocalNameSpace
				workerContext.getSymbolTable().enableVariableDeclarationCheck(false);
				
				try {
					SymbolTableNamespace newLocalNS = workerContext.getLocalNamespace();
                    if (logCat.isDebugEnabled())
                        logCat.debug("newLocalNS = " + newLocalNS);
	
					// The process is fetched again with the subprocess's reference, not with
					// attachedProcessRef, to list its output parameters.
					TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(
							subProcess.getVersioningContext(), subProcess.getAttachedProcessRef());
					Iterator iterator = process.getProcessParameters().iterator();
	
					HashMap toBeAssigned = new HashMap();
	
					while (iterator.hasNext()) {
						TWProcessParameter processParameter = (TWProcessParameter)iterator.next();
                        if (logCat.isDebugEnabled())
                            logCat.debug("processParameter = " + processParameter);
						if (TWProcessParameter.PARAMETER_TYPE_OUTPUT.equals(processParameter.getParameterType())) {
							ParameterMapping parameterMapping = subProcess.getParameterMappingByProcessParameterId(processParameter.getId());
	
							if (parameterMapping == null) {
                                if (logCat.isDebugEnabled())
                                    logCat.debug("Skipping output assignment. No parameterMapping specified. parameter = " + processParameter.getName());
								// An output with no mapping, or a mapping with no target name
								// below, is left unassigned.
								continue;
							}
	
							// Read while the nested namespace is still the local one, before
							// restoreOldLocalNS runs.
							Object value = workerContext.getParameter("local." + processParameter.getName());
	
							String toVariableName = parameterMapping.getValue();
	
							if (toVariableName == null) {
                                if (logCat.isDebugEnabled())
                                    logCat.debug("Skipping output assignment. No value for ParameterMapping specified. parameter = " + processParameter.getName());
								continue;
							}
	
                            if (logCat.isDebugEnabled())
                                logCat.debug("Processing output parameter. parameterName = " + processParameter.getName() + ", value = " + value + ", toVariableName=" + toVariableName);
	
							// Keyed by the mapping object, so each mapped output yields one
							// assignment. HashMap iteration leaves the order of the assignments
							// unspecified.
							toBeAssigned.put(parameterMapping, value);
						}
					}
	
					// The restore must come after the reads above and before the scripts below, so
					// that the target names resolve in the caller's namespace.
					restoreOldLocalNS(workerContext);
	
					iterator = toBeAssigned.keySet().iterator();

					while (iterator.hasNext()) {
						ParameterMapping parameterMapping = (ParameterMapping)iterator.next();
						Object value = toBeAssigned.get(parameterMapping);
	
						String assignToName = parameterMapping.getValue();
	
						// The value is passed in as a script parameter instead of being written
						// into the script text, so any object can be assigned. For example, target
						// tw.local.x gives "tw.local.x = __alrano_temp_subprocess_variable_;".
						String script = assignToName + " = " + TEMP_JS_VARIABLE + ";\n";
						Map<String,Object> params = CollectionsFactory.newHashMap();
						params.put(TEMP_JS_VARIABLE, value);
	
						// Structure-to-complex-type conversion is allowed only for this one script
						// and is reset in the finally even when the script throws.
						workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(true);
						try {
							workerContext.getExecutionContext().executeJSScript(subProcess.getCachedScripts(), assignToName, script, params);
						} finally {
							workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(false);
						}
					}
				} finally {
					workerContext.getSymbolTable().enableVariableDeclarationCheck(true);
				}
			}

			// The shared data is cast to EndState. A value of another type throws
			// ClassCastException, which the catch wraps.
			EndState endState = (EndState)workerContext.getSharedData();

            if (logCat.isDebugEnabled())
                logCat.debug("END: SubProcessWorker.doJobProcessItemFinish(), endState = " + endState);
			return continueWithEndState(endState);
		} catch (Exception e) {
			throw new TWComponentWorkerException(e);
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("componentName = " + componentName);
		buf.append(", state = " + state);

		return buf.toString();
	}

	@Override
	public Reference fixProcessRefFromRoot(VersioningContext newRootContext, Reference newProcessRefFromRoot, TWProcess containingProcess, TWProcessItem processItem)
			throws WorkflowManagerException {
		// The new reference's dependency path is applied to the new root context, giving the
		// context that the attached reference must resolve in.
		VersioningContext localContext = Reference.resolve(newRootContext, newProcessRefFromRoot.getDependencyPath());

		// If the start step never ran, the reference is taken from the process item. With neither
		// a start step nor an item, null is returned.
		if (attachedProcessRef == null && processItem != null)
			attachedProcessRef = ((SubProcess)processItem.getTWComponentPO()).getAttachedProcessRef();

		if (attachedProcessRef == null)
			return null;

		// A reference that still resolves is kept. Otherwise the item's current reference is used
		// if it has the same target id and resolves; failing that, a breadth-first search by
		// target id; failing both, the old reference is kept.
		if (!ReferenceFixerHelper.resolvesToExistingObject(localContext, attachedProcessRef)) {
            if (logCat.isDebugEnabled())
                logCat.debug("Nested service reference=" + attachedProcessRef + " not found under current reference, searching...");

			Reference<POType.TWProcess> latestAttachedProcessRef = (processItem == null) ? null : ((SubProcess)processItem.getTWComponentPO()).getAttachedProcessRef();

			if (latestAttachedProcessRef != null && Reference.getTargetId(attachedProcessRef).equals(Reference.getTargetId(latestAttachedProcessRef))
					&& ReferenceFixerHelper.resolvesToExistingObject(localContext, latestAttachedProcessRef)) {
				attachedProcessRef = latestAttachedProcessRef;
                if (logCat.isDebugEnabled())
                    logCat.debug("Nested service found based on parent component; new ref = " + attachedProcessRef);
			} else {
				Reference<POType.TWProcess> searchedProcessRef = ReferenceHelper.breadthFirstIdSearch(localContext, Reference.getTargetId(attachedProcessRef));

				if (searchedProcessRef != null) {
					attachedProcessRef = searchedProcessRef;
                    if (logCat.isDebugEnabled())
                        logCat.debug("Nested service found based on search from parent context; new ref = " + attachedProcessRef);
				} else {
                    if (logCat.isDebugEnabled())
                        logCat.debug("Nested service not found; using best guess new ref = " + attachedProcessRef);
				}
			}
		}

		// Re-prefixes the chosen reference with the new root path, as the start step does with the
		// old path.
		return Reference.prepend(newProcessRefFromRoot.getDependencyPath(), attachedProcessRef);
	}

    @Override
    public SymbolTableNamespace getLocalSymbolTable() {
        // Non-null only between the start step and restoreOldLocalNS.
        return currentLocalNS;
    }
}
