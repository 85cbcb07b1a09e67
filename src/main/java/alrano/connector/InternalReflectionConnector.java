/*
 * Calls a method named in a JDOM config element, using arguments pulled from an input map, and
 * exposes the return value as an output map. Callers must call setConfig and setInputParameters
 * before execute. execute picks a versioning context and, inside the managed asset class loader,
 * resolves the class and parameter types, looks up and converts the arguments, and invokes the
 * method. The result is kept in execOutput and wrapped lazily by getOutputParameters. On failure
 * execOutput is cleared and a ConnectorException is thrown.
 */
package alrano.connector;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.eai.core.Connector2;
import com.alvilin.server.eai.core.ConnectorConfiguration;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.util.XPathWizard;
import com.alvilin.utility.ApplicationServerPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Executes a configured method of a configured class, loaded through the managed asset class loader of the
 * current versioning context.
 */
public class InternalReflectionConnector implements Connector2 {
    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(InternalReflectionConnector.class);

    /**
     * Configuration information
     */
    private Element config;

    /**
     * Input record
     */
    private Map input;

    /**
     * Output record, built on first request from the data stored in execOutput
     */
    private Map output;

    /**
     * The data that was genereted by Internal Reflection Connector
     */
    private Object execOutput;

    /**
     * Name
     */
    private String name;

    /**
     * Get parameters types defined in the configuration
     *
     * @param elements
     * @param newClassLoader
     * @return
     * @throws ClassNotFoundException
     */
    private Class[] getParametersFromConfig(List elements, ClassLoader newClassLoader)
            throws ClassNotFoundException {
        // One slot per parameterTypes child, in document order, so child order must match the
        // method's parameter order; each child's text is resolved as a class name through the
        // given loader.
        Class[] parameters = new Class[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            Element param = (Element) elements.get(i);
            String className = param.getText();
            Class klass = Classes.createClass(className, newClassLoader);
            parameters[i] = klass;
        }
        return parameters;
    }

    /**
     * Looks up the argument values from the input record
     *
     * @return
     * @throws ConnectorException
     */
    private Object[] getArguments() throws ConnectorException {
        // Requires an inputRecord child; each of its children yields one argument, in the same
        // order as parameterTypes.
        List inputRecord = getConfig().getChild("inputRecord").getChildren();
        Object[] arguments = new Object[inputRecord.size()];

        for (int i = 0; i < inputRecord.size(); i++) {
            Element inputElement = (Element) inputRecord.get(i);
            try {
                // The key is derived from the config element by XPathWizard; a key absent from the
                // input map yields a null argument.
                arguments[i] = input.get(XPathWizard.determineXPath(inputElement));

            } catch (ClassNotFoundException e) {
                log.error("Error (" + e + ")", e);
                throw new ConnectorException(e);
            }
        }
        return arguments;
    }

    /**
     * Converts arguments to the parameter types of the method. Supports only conversion to Integer (from numbers
     * and strings) and to jdom Element (from documents and strings).
     *
     * @param parameters
     * @param arguments
     * @return
     */
    private Object[] convertArguments(Class[] parameters, Object[] arguments) throws ConnectorException {
        // Converts in place and returns the same array; only Integer and Element targets are
        // adapted, and any other mismatch is passed to Method.invoke unchanged.
        for (int i = 0; i < parameters.length; i++) {
            try {
                Class parameter = parameters[i];
                Object argument = arguments[i];
                // Null arguments and arguments whose class already equals the parameter type are
                // skipped.
                if (argument != null && argument.getClass() != parameter) {
                    if (parameter == Integer.class) {
                        if (argument instanceof Number) {
                            // Narrows any Number: for example a Long 10 becomes Integer 10, and a
                            // Double 3.7 becomes 3.
                            arguments[i] = ((Number) argument).intValue();
                        } else if (argument.toString().equals("")) {
                            arguments[i] = null;
                        } else {
                            // For example "42" becomes 42, while "abc" throws
                            // NumberFormatException, which the catch below turns into a
                            // ConnectorException.
                            arguments[i] = new Integer(argument.toString());
                        }
                    } else if (parameter == Element.class) {
                        if (argument instanceof Document) {
                            // A Document is replaced by its root element.
                            arguments[i] = ((Document) argument).getRootElement();
                        } else if (argument instanceof String) {
                            // A String is parsed as XML; arguments of other types stay as they
                            // are.
                            arguments[i] = XMLUtilities.stringToElement(argument.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // The cause is only logged; the thrown ConnectorException carries just the message
                // text.
                log.error("Failed to convert parameter " + i + " from " + parameters[i].getName()
                        + " to " + arguments[i].getClass().getName(), e);
                throw new ConnectorException("Failed to convert parameter " + i + " from "
                        + parameters[i].getName() + " to " + arguments[i].getClass().getName());
            }
        }
        return arguments;
    }

    /**
     * Executes the connector
     *
     * @throws ConnectorException
     */
    public void execute() throws ConnectorException {
        if (log.isDebugEnabled()) {
            log.debug("execute()");
        }

        try {
            // Both names are read before entering the class loader and are final so that the
            // anonymous function can capture them.
            final String className = config.getChild("javaClassName").getText();
            final String methodName = config.getChild("methodName").getText();

            // Uses the workflow execution context's root versioning context when one is registered
            // for this call, and otherwise the thread's JS execution context; this context is
            // passed to the class loader utility below.
            ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();

            VersioningContext context;
            if (execContext != null){
                context = execContext.getRootVersioningContext();
            } else {
                context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
            }

            // The function receives the managed asset class loader, and whatever it returns
            // becomes execOutput.
            execOutput = ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
                    new ClassLoaderUtils.ClassLoaderExecuteFunction() {
                public Object execute(ClassLoader cl) throws Exception {
                    try {
                        // Initialising the class runs its static initialisers before the method is
                        // looked up.
                        Class execClass = Class.forName(className, true, cl);
                        // Types are resolved with the same loader as the class, so getMethod
                        // compares against classes from that loader.
                        Class[] parameters = getParametersFromConfig(getConfig().getChild("parameterTypes").getChildren(), cl);
                        Method method = execClass.getMethod(methodName, parameters);
                        // Arguments are read from the input map at call time and then converted to
                        // the resolved parameter types.
                        return method.invoke(execClass, convertArguments(parameters, getArguments()));
                    } catch (InvocationTargetException ex){
                        // Exceptions thrown by the target are unwrapped so that they propagate as
                        // themselves; non-Exception throwables stay wrapped and are handled at the
                        // InvocationTargetException branch below.
                        Throwable cause = ex.getCause();
                        if (cause instanceof Exception){
                            throw (Exception) cause;
                        } else {
                            throw ex;
                        }
                    }
                }
            }, context);

        } catch (Exception e) {
            // Clears any result from an earlier run so a failed call leaves no stale value.
            execOutput = null;
            log.error("Failed to execute() in InternalReflectionConnector (reason: " + e + ")", e);

            Throwable cause = e;
            // A AlraNoException is treated as a wrapper: its cause, when present, is the
            // failure that gets reported.
            if (cause instanceof AlraNoException && e.getCause() != null) cause = e.getCause();
            // ConnectorExceptions, such as conversion failures from convertArguments, are rethrown
            // unchanged.
            if (cause instanceof ConnectorException){
                throw (ConnectorException)cause;
            } else if (cause instanceof InvocationTargetException) {
                // Reached, for example, when the target threw an Error, which the inner function
                // left wrapped; the Error becomes the cause.
                throw new ConnectorException(((InvocationTargetException) cause).getCause());
            } else {
                // When the platform property selects JBoss 4.0.5, only the cause's string goes
                // into the message; elsewhere the cause is chained.
                if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                    throw new ConnectorException("Exception in InternalReflectionConnector.execute(): " + cause);
                }
                else {
                    throw new ConnectorException(cause);
                }
            }
        }
    }

    /**
     * Ignored; configuration arrives only through setConfig.
     */
    public void setConfiguration(ConnectorConfiguration connectorConfig) {
        // empty
    }

    /**
     * Sets connector's name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the input record.
     *
     * @param record Input record of the connector.
     */
    public void setInputParameters(Map record) {
        // Kept by reference and read only when execute runs.
        input = record;
    }

    /**
     * Return the output record.
     *
     * @return Output record of the connector.
     */
    public Map getOutputParameters() {
        // Built on the first call and returned unchanged afterwards, including after later execute
        // calls.
        if (output == null) {
            output = new HashMap();
            // Holds the invoked method's return value, or null after a failure; Method.invoke also
            // returns null for a void method.
            output.put("outputRecord", execOutput);
        }
        return output;
    }

    /**
     * Gets the connector's configuration (the config element of connector XML).
     *
     * @return The connector's configuration.
     */
    public Element getConfig() {
        return config;
    }

    /**
     * Sets the configuration (the config element of connector XML).
     *
     * @param config Configuration for the connector.
     */
    public void setConfig(Element config) {
        this.config = config;
    }

    /**
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // The sample declares three parameter types (String, String, Integer) and three
        // inputRecord entries; the map below supplies values under the same labels as those
        // entries' description attributes.
        String def = "<connector type=\"alrano.connector.ReflectionConnector\" description=\"Reflection Connector\"><name type=\"java.lang.String\" description=\"Connector Name\">Reflection Connector</name><javaClassName type=\"java.lang.String\" description=\"Class Name\">alrano.Queries</javaClassName><methodName type=\"java.lang.String\" description=\"Method Name\">executeSQL</methodName><parameterTypes type=\"[Ljava.lang.String;\" description=\"Parameter Types\"><element type=\"java.lang.String\" description=\"param1\">java.lang.String</element><element type=\"java.lang.String\" description=\"param2\">java.lang.String</element><element type=\"java.lang.String\" description=\"param3\">java.lang.Integer</element></parameterTypes><inputRecord type=\"[Ljava.lang.Object;\" description=\"Arguments\"><element type=\"java.lang.String\" description=\"SQL Command\" /><element type=\"java.lang.String\" description=\"DataSource Location\">jdbc/AlraNoDB</element><element type=\"java.lang.Integer\" description=\"Maximum Records\" /></inputRecord><outputRecord type=\"org.jdom.Element\" description=\"Return Variable\" /></connector>";
        InternalReflectionConnector irc = new InternalReflectionConnector();
        irc.setConfig(XMLUtilities.stringToElement(def));

        HashMap input = new HashMap();
        input.put("SQL Command", "SELECT * FROM LSW_USR");
        input.put("DataSource Location", "jdbc/AlraNoDB");
        // Autoboxes to Integer, which already matches the third parameter type, so no conversion
        // is applied.
        input.put("Maximum Records", 10);
        irc.setInputParameters(input);

        irc.execute();
        // Prints the output map, whose only key is outputRecord.
        System.out.println("Result == '" + irc.getOutputParameters());
    }
}
