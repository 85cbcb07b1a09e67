/*
 * Invokes a configured Java method by reflection and exposes its return value as the connector
 * output. The caller sets the configuration and an input map, then calls execute. execute loads
 * the class through the managed-asset class loader of the current root versioning context, builds
 * the method signature from each configured input parameter's native type and fetches each
 * argument by its position. It then invokes the method. getOutputParameters returns null until the
 * first execute finishes successfully. After that it returns the map built by the latest
 * successful run, which holds the result under "outputRecord".
 */
package alrano.connector;

import com.alvilin.client.persistence.ReflectionConnectorConfiguration;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.eai.core.Connector2;
import com.alvilin.server.eai.core.ConnectorConfiguration;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.core.ConnectorParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ReflectionConnector2 implements Connector2 {

    private String name;
    private ReflectionConnectorConfiguration config;
    /**
     * Holds the caller's map itself, not a copy; keys take the form "inputRecord/element[n]" and
     * values are passed unchanged as method arguments.
     */
    private Map<String, Object> inputParameters;
    private Map<String, Object> outputParameters;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setConfiguration(ConnectorConfiguration connectorConfig) {
        // The configuration must really be a ReflectionConnectorConfiguration; otherwise the cast
        // throws ClassCastException here, outside execute's handler, so it is not turned into a
        // ConnectorException.
        this.config = (ReflectionConnectorConfiguration)(Object)connectorConfig;
    }

    @Override
    public void setInputParameters(Map parameterValues) {
        inputParameters = parameterValues;
    }

    @Override
    public void execute() throws ConnectorException {
        try {
            ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();
            // The root versioning context is handed to the class loader helper, so the class and
            // parameter types are resolved against that context's managed assets.
            final VersioningContext context = execContext.getRootVersioningContext();
            Object result = ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
                    new ClassLoaderUtils.ClassLoaderExecuteFunction() {
                        public Object execute(ClassLoader cl) throws Exception {
                            try {
                                // Passing true runs the class's static initializers on first load;
                                // a missing class throws ClassNotFoundException, which ends up in
                                // the outer catch.
                                Class instanceClass = Class.forName(config.getJavaClassName(), true, cl);

                                // Both arrays follow the configured parameter order, so position i
                                // gives both the i-th signature type and the i-th argument.
                                Class[] parameterTypes = new Class[(config.getInputParameters().size())];
                                Object[] arguments = new Object[config.getInputParameters().size()];
                                for (int i = 0; i < config.getInputParameters().size(); i++) {
                                    ConnectorParameter parameter = config.getInputParameters().get(i);
                                    // Types are resolved with the same loader as the target class,
                                    // so the signature matches the class that was actually loaded.
                                    parameterTypes[i] = Classes.createClass(parameter.getNativeType(), cl);

                                    // input values are keyed by their 1-based position in the input record
                                    String inputName = "inputRecord/element[" + (i + 1) + "]";
                                    // A missing key yields a null argument, which Method.invoke
                                    // rejects with IllegalArgumentException when the parameter
                                    // type is primitive.
                                    arguments[i] = inputParameters.get(inputName);
                                }

                                // getMethod finds only public methods, inherited ones included; a
                                // signature mismatch throws NoSuchMethodException.
                                Method method = instanceClass.getMethod(config.getMethodName(), parameterTypes);
                                // Instance methods get a new object from the no-argument
                                // constructor on every execute; static methods are called with a
                                // null receiver.
                                Object instance = (Modifier.isStatic(method.getModifiers()) ? null : instanceClass.newInstance());
                                return method.invoke(instance, arguments);
                            } catch (InvocationTargetException ex) {
                                // Rethrowing the target's own exception lets the outer handler
                                // report the real failure; an Error cause stays wrapped in the
                                // InvocationTargetException.
                                Throwable cause = ex.getCause();
                                if (cause instanceof Exception) {
                                    throw (Exception)cause;
                                } else {
                                    throw ex;
                                }
                            }
                        }
                    }, context);

            outputParameters = new HashMap<String, Object>();
            if (config.getOutputParameters().size() > 0) {
                ConnectorParameter parameter = config.getOutputParameters().get(0);
                // Only whether at least one output parameter exists matters; the result is always
                // stored under "outputRecord", and a void method stores null.
                outputParameters.put("outputRecord", result);
            }
        } catch (Exception e) {
            // unwrap the original failure when it was wrapped in a AlraNoException
            Throwable cause = e;
            // Only one level is unwrapped. A AlraNoException with no cause is passed on as it
            // is.
            if (cause instanceof AlraNoException && e.getCause() != null) {
                cause = e.getCause();
            }

            // Every failure inside execute leaves as a ConnectorException, and outputParameters
            // keeps whatever the previous run produced.
            throw new ConnectorException(cause);
        }
    }

    @Override
    public Map getOutputParameters() {
        return outputParameters;
    }

}
