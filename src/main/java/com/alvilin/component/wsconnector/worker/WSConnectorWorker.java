/*
 * Calls a configured SOAP web service as one process step and always continues with the "Out" end
 * state. First it resolves each input parameter, either from its default value or by running its
 * argument script. It then parses the endpoint, WSDL location and username and runs the
 * SOAPConnector. Finally it assigns each named output to its argument variable through a generated
 * script. Input resolution, execution and output binding each run inside an instrumentation span
 * that is closed in a finally block, and any exception is wrapped in TWComponentWorkerException.
 */
package com.alvilin.component.wsconnector.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.wsconnector.persistence.WSConnector;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.eai.core.ConnectorParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrano.TWObjectFactory;
import alrano.connector.SOAPConnector;
import alrano.connector.WSConnectorResolver;

public class WSConnectorWorker extends TWComponentWorkerImpl {

  // This is a temp variable to store the return value from the connector,
  // to use it in the out binding script
  private static final String TEMP_JS_VARIABLE = "__alrano_temp_wsconnector_variable_";

  protected String componentName;

  public WSConnectorWorker(String componentName) {
    this.componentName = componentName;
  }

  public TWComponentWorkerResult doJob(TWComponentPO componentPO)
          throws BusinessDelegateException, TWComponentWorkerException {
    try {
      EndState endState = new EndState("Out");
      WSConnector connector = (WSConnector) componentPO;
      SOAPConnectorConfiguration config = connector.getConnectorConfig();
      // nothing to call if the operation name is not set
      if("".equals(config.getOperationName())) { return continueWithEndState(endState); }
      List<ConnectorParameter> inputList = config.getInputParameters();
      ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
      // The thread's versioning context is set to the root context only when the registry returns
      // an execution context for this thread.
      if (executionContext != null) {
        TWObjectFactory.setThreadVersioningContext(executionContext.getRootVersioningContext());
      }
      // One script cache serves both the input parameter parsing and the three resolver values
      // parsed below.
      ScriptCache cacheScript = new ScriptCache(-1);
      Map<String,Object> inputMap = new HashMap<String,Object>();
      final int resolveInputInstId = ProcessServerInstrumentations.wsConnectorInput.begin();
      try {
        if (inputList != null) {
          for (ConnectorParameter connectionParameter : inputList) {
            String key=connectionParameter.getName();
            String argument=connectionParameter.getArgumentVariable();
            String defaultValue = connectionParameter.getDefaultValue();
            Object value;
            // A non-empty default value takes precedence over the argument script. For example, a
            // default of "abc" is parsed as a component value, while a null or empty default runs
            // the argument script and converts the JS result with fromJSScriptable.
            if (defaultValue != null && defaultValue.length() > 0) {
              value = workerContext.getExecutionContext().parseComponentValue(cacheScript, defaultValue, defaultValue, false);
            }
            else {
              value = JSMapperHelperRegistry.fromJSScriptable(
                  workerContext.getExecutionContext().executeJSScript(cacheScript, argument, argument));
            }
            // If two parameters share a name, the later one overwrites the earlier one in the map.
            inputMap.put(key, value);
          }
        }
      } finally {
        // Closing the span in finally keeps the instrumentation balanced even when a script
        // throws.
        ProcessServerInstrumentations.wsConnectorInput.end(resolveInputInstId);
      }
      SOAPConnector _connector = new SOAPConnector();
      _connector.setConfiguration(config);
      String uri = config.getWsdlURI();
      String endpointAddress = config.getEndpointAddress();
      String username = config.getAuthUsername();
      // The endpoint, WSDL URI and username may contain component value expressions, so each is
      // parsed before the resolver is built.
      WSConnectorResolver wscResolver = new WSConnectorResolver(
              (String)workerContext.getExecutionContext().parseComponentValue(cacheScript, endpointAddress, endpointAddress, false),
              (String)workerContext.getExecutionContext().parseComponentValue(cacheScript, uri, uri, false),
              (String)workerContext.getExecutionContext().parseComponentValue(cacheScript, username, username, false));
      _connector.setWscResolver(wscResolver);
      _connector.setInputParameters(inputMap);
      final int executionInstId = ProcessServerInstrumentations.wsConnectorExecution.begin();
      try {
        _connector.execute();
      } finally {
        ProcessServerInstrumentations.wsConnectorExecution.end(executionInstId);
      }
      // Output values are looked up by parameter name in bindOutput, so an output with no entry in
      // this map is bound as null.
      Map output = _connector.getOutputParameters();
      final int bindingOutputInstId = ProcessServerInstrumentations.wsConnectorOutput.begin();
      try {
        bindOutput(config, output);
      } finally {
        ProcessServerInstrumentations.wsConnectorOutput.end(bindingOutputInstId);
      }
      return continueWithEndState(endState);
    }
    catch (Exception e) {
      // Catching Exception also wraps unchecked exceptions, so every failure reaches the caller as
      // a TWComponentWorkerException.
      throw new TWComponentWorkerException(e);
    }
  }

  /**
   * Bind each output to its argument variable (if supplied)
   */
  private void bindOutput(SOAPConnectorConfiguration config, Map<String,Object> resultMap) {
    // Outputs with a null or empty argument variable are skipped. Each assignment runs with
    // structure-to-complex-type conversion enabled, and the finally block sets that flag back to
    // false rather than to its earlier value.
    List<ConnectorParameter> outPutList = config.getOutputParameters();
    if (outPutList != null) {
      for (ConnectorParameter out : outPutList) {
        String key = out.getName();
        Object value = resultMap.get(key);
        String argumentName = out.getArgumentVariable();
        if (argumentName != null && argumentName.length() != 0) {
          // For example, argument tw.local.result yields the script "tw.local.result =
          // __alrano_temp_wsconnector_variable_;" with the value passed as a parameter.
          String script = argumentName + " = " + TEMP_JS_VARIABLE + ";\n";
          Map<String,Object> params = CollectionsFactory.newHashMap();
          params.put(TEMP_JS_VARIABLE, value);
          // Each output assignment uses its own new script cache.
          ScriptCache cacheScript = new ScriptCache(-1);
          workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(true);
          try {
            workerContext.getExecutionContext().executeJSScript(cacheScript, argumentName, script, params);
          } finally {
            workerContext.getExecutionContext().getSymbolTable().setAllowStructureToComplexTypeConversion(false);
          }
        }
        else { continue; }
      }
    }
  }
}
