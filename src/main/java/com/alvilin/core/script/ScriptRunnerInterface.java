package com.alvilin.core.script;

import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.server.core.SymbolTable;

/**
 * Abstracts the interface to a script engine.
 */
public interface ScriptRunnerInterface {

	/**
	 * Assigns the symbol table to this runner to make global symbols retrievable
	 *
	 * @param symTab the symbol table
	 */
	void setSymbolTable(SymbolTable symTab);

	/**
	 * Evaluates ECMA Script
	 *
	 * @param scriptName
	 * @param script
	 * @param exeContext
	 */
	void evalScript(Object scriptName, String script, JSExecutionContext exeContext);

	/**
	 * Evaluates a condition
	 *
	 * @param scriptName
	 * @param condition
	 * @param cx
	 * @return the result of the condition
	 */
	boolean evalCondition(Object scriptName, String condition, JSExecutionContext cx);

	/**
	 * Evaluates an expression
	 *
	 * @param scriptName
	 * @param condition
	 * @param cx
	 * @return the evaluated value as a string
	 */
	String evalExpression(Object scriptName, String condition, JSExecutionContext cx);

	/**
	 * Removes everything in the scope
	 */
	void dispose();

	/**
	 * Puts/updates a variable of the given name in the current scope.
	 */
	void putProperty(final String name, final Object value);

	/**
	 * Gets the value of a property of the given name from the current scope.
	 */
	Object getProperty(String name);

	/**
	 * <p>
	 * Deletes a property of the given name from the current scope.
	 * </p>
	 */
	void deleteProperty(String name);
}
