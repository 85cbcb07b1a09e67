/*
 * Runs a Java connector step in three phases: it turns each input mapping into a value, calls the
 * configured Java method, and writes the result back into a script variable. The connector
 * definition is first loaded into a JavaConnectorConfiguration, which every phase reads. Each
 * phase sits between a begin/end instrumentation pair whose end call is in a finally block. Any
 * exception becomes a TWComponentWorkerException; on success the step continues through the "Out"
 * end state. The result is written in one of two ways. Values the symbol table helpers can't
 * handle, when the config is marked compatible, are first built into an XML element; all other
 * values are assigned directly.
 */
package com.alvilin.component.javaconnector.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.core.script.js.TWDElement;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.core.JavaConnectorConfiguration;
import com.alvilin.server.eai.core.JavaParameterMapping;
import com.alvilin.server.eai.engine.BeanSerializationEngine;
import com.alvilin.server.eai.engine.BeanSerializationException;
import com.alvilin.server.eai.util.XPathWizard;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.mozilla.javascript.Undefined;

import alrano.TWObjectFactory;
import alrano.connector.JavaReflectionConnector;

/**
 * This class contains the logic to start Java Connector components.
 * 
 * @see TWComponentWorkerImpl
 */
public class JavaConnectorWorker extends TWComponentWorkerImpl
{
	// logging
	private static final Logger logger = Logger.getLogger(JavaConnectorWorker.class);

	/**
	 * Name under which the Java result reaches the generated assignment script; it is supplied
	 * through the params map, so the script text only refers to it.
	 */
	private static final String TEMP_JS_VARIABLE = "__alrano_temp_javaconnector_variable_";

	protected String componentName;
	
	/**
	 * This constructor specifies the name of the worker.
	 * 
	 * @param componentName
	 */
	public JavaConnectorWorker(final String componentName)
	{
		super();
		this.componentName = componentName;
	}

    @Override
	public TWComponentWorkerResult doJob(TWComponentPO componentPO) 
	throws BusinessDelegateException, TWComponentWorkerException 
    {
    	JavaConnectorConfiguration config;
        try
        {
    		// The only end state this worker produces, so every successful run continues through
    		// "Out".
    		EndState endState = new EndState("Out");
        	// The component must be a JavaConnector; any other type throws ClassCastException,
        	// which the catch below wraps like every other failure.
        	JavaConnector connector = (JavaConnector) componentPO;
        	config = new JavaConnectorConfiguration();
        	
        	// Loading must happen before the phases, because each of them reads input mappings,
        	// the method setup, the output mapping or the compatibility flag from this config.
        	config.loadFromElement(connector.getDefinitionAsElement());
        	
        	// begin returns an id that must be passed to the matching end; the finally ensures the
        	// measurement is closed even when the phase throws.
        	int resolveInputInstId = ProcessServerInstrumentations.javaConnectorInput.begin();
        	Map<String, Object> inputMap;
        	try
        	{
        		inputMap = prepareInput(connector, config);
        	}
        	finally
        	{
        		ProcessServerInstrumentations.javaConnectorInput.end(resolveInputInstId);
        	}
        	int executionInstId = ProcessServerInstrumentations.javaConnectorExecution.begin();
        	Map<String, Object> outputMap;
        	try
        	{
        		// bindOutput looks up the result under the output mapping's argument string, so
        		// that is the key this map is read with.
        		outputMap = invokeJavaMethod(config, inputMap);
        	}
        	finally
        	{
        		ProcessServerInstrumentations.javaConnectorExecution.end(executionInstId);
        	}
        	int bindingOuputInstId = ProcessServerInstrumentations.javaConnectorOutput.begin();
        	try
        	{
        		bindOutput(connector, config, outputMap);
        	}
        	finally
        	{
        		ProcessServerInstrumentations.javaConnectorOutput.end(bindingOuputInstId);
        	}
        	
        	return continueWithEndState(endState);
        }
        catch (Exception e)
        {
            // Checked and unchecked failures alike, including the RuntimeException thrown from
            // bindOutput, reach the caller as TWComponentWorkerException.
            throw new TWComponentWorkerException(e);
        }
	}    

	private Map<String, Object> prepareInput(JavaConnector connector, JavaConnectorConfiguration config) throws JDOMException, AlraNoException
	{
		// Each argument string is used as the script source, as the cache key and as the map key.
		// For example, "tw.local.x" is evaluated and its value stored under "tw.local.x". With
		// duplicate arguments the last one wins, and an empty mapping list gives an empty map.
		List<JavaParameterMapping> inputParameter = config.getInputParameters();
        Map<String, Object> inputMap = new HashMap<String, Object>();
        for (JavaParameterMapping parameterMapping : inputParameter)
        {
        	ExecutionContextRegistry.getExecutionContext();

        	String argument = parameterMapping.getArgument();
        	Object value = JSMapperHelperRegistry.fromJSScriptable(workerContext.getExecutionContext().executeJSScript(
        			connector.getParameterMappingExpressionCache(), argument, argument));        	
        	
        	// Turning Undefined into null means the Java method receives null rather than a
        	// script-engine marker object.
        	if (value instanceof Undefined) 
        	{
        		// Undefined means the path could not be resolved
        		value = null;
        	}
        	inputMap.put(argument, value);
        }
        return inputMap;
	}

	private Map<String, Object> invokeJavaMethod(JavaConnectorConfiguration config, Map<String, Object> inputMap) throws ConnectorException
	{
		// The root versioning context is put on the thread only for the duration of execute. The
		// finally clears it, so it does not carry over to later work on the same thread.
		ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
		if(executionContext != null)
			TWObjectFactory.setThreadVersioningContext(executionContext.getRootVersioningContext());
		// The connector itself receives the current versioning context, which is separate from the
		// root context placed on the thread above.
		JavaReflectionConnector reflectionConn = new JavaReflectionConnector(executionContext.getCurrentVersioningContext());
		reflectionConn.setConfig(config);
		reflectionConn.setInputParameter(inputMap);
        try
        {
        	reflectionConn.execute();
        }
        finally { TWObjectFactory.setThreadVersioningContext(null); }
        return reflectionConn.getOutputParameter();
	}

	/**
	 * Assigns the method's result to the configured output variable by running a small generated
	 * script such as "tw.local.x = __alrano_temp_javaconnector_variable_;".
	 */
	private void bindOutput(JavaConnector connector, JavaConnectorConfiguration config, Map<String, Object> outputMap)
	{
		// Only the first output mapping is used. Binding is skipped when that mapping is void or
		// its argument is null or empty.
		JavaParameterMapping output = config.getOutputParameters().get(0);
        if (!output.isVoid() && output.getArgument()!=null && !"".equals(output.getArgument()))
        {
        	boolean isCompatible = config.getIsCompatible();
        	// A null result goes to the direct branch below and is assigned as null.
        	Object value = outputMap.get(output.getArgument());

        	// Values are built into XML only when compatibility is on, the value is non-null and
        	// its class is not registered with SymbolTableObjectHelperRegistry; a value of a
        	// registered class goes through the direct branch even with compatibility on.
        	if (isCompatible && value != null && !SymbolTableObjectHelperRegistry.isSupported(value.getClass()))
        	{
        		// maybe a bean ...
        		int bindInstId = ProcessServerInstrumentations.icBindOutputBuildXML.begin();
        		try
        		{
        			String script = output.getArgument() + " = " + TEMP_JS_VARIABLE + ";\n";
        			Map<String, Object> params = CollectionsFactory.newHashMap();
        			ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
					// The scriptable is created through the execution context and then given the
					// element built from the value, before it is passed to the script as the
					// temporary variable.
					TWDElement elementScriptable = (TWDElement) executionContext.newScriptableObject(TWDElement.class);
        			elementScriptable.setElement(deserializeOutput(value));
        			params.put(TEMP_JS_VARIABLE, elementScriptable);
					workerContext.getExecutionContext().executeJSScript(connector.getCachedScripts(), output
                            .getArgument(), script, params);
        		}
        		catch (BeanSerializationException ex)
        		{
        			logger.error(ex.getMessage());
        			ex.printStackTrace();
        			// A value that cannot be serialized is logged and the worker fails, so the
        			// unassigned output does not pass as success.
        			throw new RuntimeException(ex);
        		}
        		finally
        		{
        			ProcessServerInstrumentations.icBindOutputBuildXML.end(bindInstId);
        		}
        	}
        	else
        	{
        		String script = output.getArgument() + " = " + TEMP_JS_VARIABLE + ";\n";
        		Map<String, Object> params = CollectionsFactory.newHashMap();
        		params.put(TEMP_JS_VARIABLE, value);
        		// Conversion is switched on for this single assignment only. The finally switches
        		// it off again, so later scripts run without it whether or not the assignment
        		// throws.
        		workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(true);
        		try
        		{
        			workerContext.getExecutionContext().executeJSScript(connector.getCachedScripts(), output.getArgument(),script, params);
        		}
        		finally
        		{
            		workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(false);
        		}
        	}
        }	
	}
	
    /**
     * Deserialize output.
     * 
     * @param value
     * @return
     * @throws BeanSerializationException
     */
    private Element deserializeOutput(Object value) throws BeanSerializationException
    {
        // Arrays become an "outputRecord" carrying type and description attributes, with one child
        // per entry. Each child is built by this same method and renamed "element". Any other
        // value is converted by XPathWizard and renamed "outputRecord". For example, an array of
        // two beans yields one outputRecord holding two element children.
        boolean isArray = value.getClass().isArray();
        if (isArray)
        {
            Object[] array = (Object[]) value;
            
            new BeanSerializationEngine();
            BeanInfo beanInfo = null;
            try
            {
                // If introspection fails, the error is only logged and beanInfo stays null, so the
                // type and description attributes fall back to empty strings.
                beanInfo = BeanSerializationEngine.getBeanInfo(value.getClass());
            } catch (IntrospectionException e)
            {
                logger.error(e.getMessage());
            }            
            
            String property = beanInfo == null ? "bean" : beanInfo.getBeanDescriptor().getName().toLowerCase();
            String propertyDescription = beanInfo == null ? "" : beanInfo.getBeanDescriptor().getShortDescription();
            String propertyType = beanInfo == null ? "" : beanInfo.getBeanDescriptor().getBeanClass().getName();
            Element output = new Element("outputRecord");            
            output.setAttribute("type", propertyType);
            output.setAttribute("description", propertyDescription);
            for (Object e : array)
            {
                // Because of the recursion, nested arrays also show up as "element" children, each
                // holding its own children.
                Element childElement = deserializeOutput(e);
                childElement.setName("element");
                output.addContent(childElement);                
            }            
            return output;
        } else
        {
            XPathWizard wizard = new XPathWizard(value);
            Element element = wizard.getElement();
            element.setName("outputRecord");
            return element;
        }
    }    
}
