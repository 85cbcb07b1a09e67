package alrano.connector;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.core.JavaConnectorConfiguration;
import com.alvilin.server.eai.core.JavaParameterMapping;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection connector allows the execution of a given method from a given class.
 */
public class JavaReflectionConnector {

    /**
     * Input paramter values
     */
    private Map<String, Object> inputParameter;

    /**
     * Output parameter values
     */
    private Map<String, Object> outputParameter;

    /**
     * Configuration object
     */
    private JavaConnectorConfiguration config;

    /**
     * Creates an instance of the connector with a given versioning context
     *
     */
    public JavaReflectionConnector(VersioningContext context) {
        this.context = context;
    }

    private VersioningContext context;

    public Map<String, Object> getOutputParameter() {
        return outputParameter;
    }

    public void setInputParameter(Map<String, Object> inputParameter) {
        this.inputParameter = inputParameter;
    }

    /**
     * Executes a given class with a given parameters.
     *
     * @throws ConnectorException
     */
    public void execute() throws ConnectorException {
        try {

            // The class and its parameter types are resolved inside the managed asset class loader
            // of the versioning context held by this connector.
            Object result = ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
                    new ClassLoaderUtils.ClassLoaderExecuteFunction() {
                public Object execute(ClassLoader cl) throws Exception {

                    // LOADING CLASS
                    Class instanceClass = Class.forName(config.getClassName(), true, cl);

                    // PERFORM INTROSPECTION ON THIS METHOD
                    // GET THE TYPES
                    Class[] parameterTypes = new Class[config.getInputParameters().size()];
                    // One argument per configured input mapping, in configuration order, which
                    // must match the method's parameter order.
                    Object[] arguments = new Object[config.getInputParameters().size()];
                    for (int i = 0; i < config.getInputParameters().size(); i++) {
                        JavaParameterMapping parameterMapping = config
                                .getInputParameters().get(i);
                        // The returned value is discarded; only the native type name is used to
                        // resolve the parameter class.
                        parameterMapping.getType();
                        String nativeType = parameterMapping.getNativeType();

                        // resolve the native type name with the managed asset class loader
                        parameterTypes[i] = Classes.createClass(nativeType, cl);
                        // A mapping whose argument name is missing from the input map passes null
                        // to the method.
                        arguments[i] = inputParameter.get(parameterMapping.getArgument());
                    }

                    Method method = instanceClass.getMethod(config.getMethodName(), parameterTypes);

                    // INVOKE THE METHOD NOW
                    Object instance;
                    // Static methods are called without a target; other methods are called on a
                    // new instance created with the no-argument constructor.
                    if (Modifier.isStatic(method.getModifiers())) {
                        instance = null;
                    } else {
                        instance = instanceClass.newInstance();
                    }
                    return method.invoke(instance, arguments);

                }

            }, context);

            // BUILDING OUTPUT PARAMTER
            List<JavaParameterMapping> returnList = config.getOutputParameters();

            // The map is reused across runs, so keys written by an earlier execute stay in place
            // unless they are overwritten.
            if (outputParameter == null){
                outputParameter = new HashMap<String, Object>();
            }

            // take care of return type
            if (returnList.size() > 0) {
                outputParameter.put(returnList.get(0).getArgument(), result);
            }

        } catch (Exception e) {
            Throwable cause = e;
            // When a AlraNoException carries a cause, that cause is reported instead.
            // Exceptions thrown by the invoked method reach here still wrapped in
            // InvocationTargetException.
            if (cause instanceof AlraNoException && e.getCause() != null) cause = e.getCause();
            throw new ConnectorException(cause);
        }
    }

    /**
     * Sets a new connector configuration
     *
     * @param config The configuration to connector
     */
    public void setConfig(JavaConnectorConfiguration config) {
        this.config = config;
    }

    public VersioningContext getContext() {
        return context;
    }

    public void setContext(VersioningContext context) {
        this.context = context;
    }
}
