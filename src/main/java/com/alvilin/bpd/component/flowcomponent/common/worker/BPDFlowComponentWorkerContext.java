package com.alvilin.bpd.component.flowcomponent.common.worker;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.core.AlraNoException;

import java.util.Calendar;

/**
 * A WorkerContext is used as a handle to an API that the Worker can use to perform certain operations. 
 * Through this API a Worker can access data for the flow component or set various parameters. 
 */
public interface BPDFlowComponentWorkerContext {
    /**
     * Returns the data kept for this flow component; its concrete type depends on the component
     * implementation.
     */
    public BPDFlowComponentWorkerData getWorkerData();
    public BPDToken getToken();
    public BPDExecutionContext getBPDExecutionContext();
    public BPDExecutionTreeNode getBPDExecutionTreeNode();
    public BPDInstanceId getBPDInstanceId();
    
    /**
     * Assign a new value to a variable.
     *  
     * @param variableName The name of the variable to assign
     * @param value The new value
     * @param type The type of the new value
     */
    public void assign(String variableName, Object value, String type) throws AlraNoException;

    /**
     * Evaluate the assignment expression for the passed in variable name.
     *
     * @param variableName  The name of the variable for which the expression is sought
     * @param expectedType  The expected type of the resulting value
     *
     * @throws AlraNoException
     *    If an exception occurs while evaluating.
     * 
     * @return The value of the expression
     */
    public Object evaluateExpression(String variableName, String expectedType) throws AlraNoException;

	/**
	 * Evaluate a JavaScript string.
	 *
	 * @param script  The JavaScript code to evaluate
	 * @param expectedType  Possible return type of the JavaScript
	 *
	 * @throws AlraNoException
	 *    If an exception occurs while evaluating.
	 * 
	 * @return The result of evaluating the fragment
	 */
	public Object evaluateEmbeddedJSScript(String script, String expectedType) throws AlraNoException;

	/**
     * Execute the script with the passed in name.
     * 
     * @param name The name of the script that should be executed
     * @param expectedReturnType The expected return type of the script
     * @throws AlraNoException
     */ 
    public void executeJSScript(String name, String expectedReturnType) throws AlraNoException;
    
    /**
     * Reports whether this component's execution node has child nodes.
     */
    public boolean hasChildren();

    /**
     * Converts a value of the named expected type to an int, throwing AlraNoException if it
     * cannot be converted.
     */
    public int convertToInt(Object value, String expectedType) throws AlraNoException;

    /**
     * Converts a value of the named expected type to a Calendar, throwing AlraNoException if it
     * cannot be converted.
     */
    public Calendar convertToCalendar(Object value, String expectedType) throws AlraNoException;
}
