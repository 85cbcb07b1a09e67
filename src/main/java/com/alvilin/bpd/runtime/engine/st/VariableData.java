/*
 * Immutable description of a declared variable, built fresh by each local symbol-table lookup; a
 * null lookup result means the variable is undeclared, and set() uses the class reference to
 * convert values.
 */
package com.alvilin.bpd.runtime.engine.st;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Data pertaining to a BPD symbol table variable.
 */
public class VariableData {
	
	private final String variableName;
	private final Reference<POType.TWClass> twClassRef;
	private final boolean isArrayOf;

	
	VariableData(String variableName, Reference<POType.TWClass> twClassRef, boolean isArrayOf) {
		this.variableName = variableName;
		this.twClassRef = twClassRef;
		this.isArrayOf = isArrayOf;
	}
	
	
	public Reference<POType.TWClass> getTwClassRef() {
		return twClassRef;
	}


	public String getVariableName() {
		return variableName;
	}


	/**
	 * When true, set() checks the value with the array rule instead of the single-value rule.
	 */
	public boolean isArrayOf() {
		return isArrayOf;
	}

}
