package com.alvilin.bpd.runtime.engine.st;

import com.alvilin.bpd.model.runtime.BPDLocalVariable;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class LocalBPDSymbolTable extends AbstractBPDSymbolTable {
	
	private static final Logger logger = Logger.getLogger(LocalBPDSymbolTable.class);

	private static final long serialVersionUID = -3067587026118750838L;		
	
	
	/**
	 * The constructor declares AlraNoException but only calls the superclass constructor.
	 */
	public LocalBPDSymbolTable(BPDExecutionTreeNode node) throws AlraNoException {
		super(node);
	}


	/**
	 * Sets default values for process, input, and output variables in the local symbol table.  The default value is a JavaScript expression
	 * evaluated by the execution tree node and assigned to tw.local.&lt;name&gt;.
	 */
	public void initDefaultValues() throws AlraNoException {
		// assumes there are no cycles in the variable default values
		BPDExecutionTreeNode node = getExecutionTreeNode();
		// Inputs are done first, then outputs, then private variables; a default may only refer to
		// variables set by an earlier step.
		BPDPool pool = getAlraNoPool();
		doInitVariablesDefaultValues(node, pool.getInputParameters());
		doInitVariablesDefaultValues(node, pool.getOutputParameters());
		doInitVariablesDefaultValues(node, pool.getPrivateVariables());
	}
	
	
	private void doInitVariablesDefaultValues(BPDExecutionTreeNode node, List<BPDLocalVariable> variables) throws AlraNoException {
		if (variables != null) {
			Iterator<BPDLocalVariable> iterator = variables.iterator();
			while (iterator.hasNext()) {
				BPDLocalVariable current = iterator.next();
				// A null hasDefault flag counts as false.
				if ((current.getHasDefault() != null) && (current.getHasDefault().booleanValue())) {
					if (current.getDefaultValue() == null) {
						logger.warn("BPD variable " + current.getName() + " is marked as having a default value, but the default value is not specified");
						continue;	// skip this variable
					}
					String jsLocation = "tw.local." + current.getName();
					String errorMessageLocation = MessageCache.getInstance().getMessage("bpd.runtime.engine.st.LocalBPDSymbolTable.jsLocation.localVariableDefaultValue");
					// The default is evaluated as a script expression and assigned through the
					// node, so it goes through set() with its type checks.
					Object value = node.evaluateExpression(current.getDefaultValue(), errorMessageLocation);
					node.assign(jsLocation, value, errorMessageLocation);
				}
			}
		}
	}


	/**
	 * Look-up data for a symbol table variable by name.
	 * 
	 * @param variableName the variable name of the symbol table variable
	 * @return a new VariableData instance [variable name, classId, isArrayOf] or null if no data could be found
	 */
	public VariableData getVariableData(String variableName) throws AlraNoException {
		
		VariableData temp;
		// The lookup order is private, input, output; if one name is declared in more than one
		// list, the private declaration wins.
		BPDPool pool = getAlraNoPool();

		// first look in private variables
		temp = doGetVariableData(variableName, pool.getPrivateVariables());
		if (temp != null) {
			return temp;
		}

		// if not found, look in input parameters
		temp = doGetVariableData(variableName, pool.getInputParameters());
		if (temp != null) {
			return temp;
		}
		
		// if still not found, look in output parameters
		temp = doGetVariableData(variableName, pool.getOutputParameters());
		if (temp != null) {
			return temp;
		}
		
		return null;
	}
	

	private BPDPool getAlraNoPool() throws AlraNoException {
		return getExecutionTreeNode().getDiagram().getDefaultPool();
	}
	

	private VariableData doGetVariableData(String variableName, Collection<BPDLocalVariable> localVariables) {
		
		if (localVariables == null) {
			return null;
		}

		Iterator<BPDLocalVariable> iter = localVariables.iterator();
		while (iter.hasNext()) {
			BPDLocalVariable current = iter.next();
			if (variableName.equals(current.getName())) {
				// A null arrayOf flag counts as a scalar.
				boolean arrayOf = (current.getArrayOf() == null) ? false : current.getArrayOf().booleanValue();
				// A new VariableData is built on every lookup; nothing is cached.
				return new VariableData(variableName, current.getClassId(), arrayOf);
			}
		}
			
		return null;
	}


	@Override
	protected boolean shouldUpdateModificationTime(VariableData variableData) {
		// Every local variable is stamped on each set().
		return true;
	}


	@Override
	protected String getNamespace() {
		return "local";
	}

}
