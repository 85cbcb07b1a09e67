package alrano.connector;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.eai.core.Connector;
import com.alvilin.server.eai.core.ConnectorException;
import com.alvilin.server.eai.engine.BeanSerializationEngine;
import com.alvilin.server.eai.engine.BeanSerializationException;
import com.alvilin.server.eai.util.NullHelper;
import com.alvilin.utility.ExceptionLogger;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Implementation of the reflection connector
 */
public class ReflectionConnector implements Connector {
    /**
     * version UID
     */
    private static final long serialVersionUID = -1708738654491153038L;

    /**
     * log4j category for diagnostic data logging
     */
    private static final Category cat = Category.getInstance(ReflectionConnector.class.getName());

    /**
     * Name of the connector
     */
    private String _name;

    /**
     * Java class to execute
     */
    private String _javaClassName;

    /**
     * Java method to execute
     */
    private String _methodName;

    /**
     * Parameter types of the java method
     */
    private String[] _parameterTypes;

    /**
     * Information on property changes
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * input parameter list
     */
    private Object[] _inputRecord;

    /**
     * output parameter
     */
    private Object _outputRecord;

    /**
     * Default Constructor
     */
    public ReflectionConnector() {
    }

    /*
     * (non-Javadoc)
     * @see com.alvilin.server.eai.core.Connector#getInputRecord()
     */
    public Object getInputRecord() {
        return (_inputRecord);
    }

    /*
     * (non-Javadoc)
     * @see com.alvilin.server.eai.core.Connector#setInputRecord(java.lang.Object)
     */
    public void setInputRecord(Object inputRecord) {
        // The input must be an Object array, or this cast throws ClassCastException. The array is
        // kept by reference and not copied.
        _inputRecord = (Object[]) inputRecord;
        if (cat.isDebugEnabled()) {
            cat.debug("setInputRecord(...)");
            // A null record passes the cast but fails here when debug logging is enabled.
            for (int i = 0; i < _inputRecord.length; i++) {
                String currentClass = null;
                if (_inputRecord[i] != null) {
                    currentClass = _inputRecord[i].getClass().getName();
                }
                cat.debug("_inputRecord[" + i + "] " + ", currentClass = " + currentClass
                        + ", value = " + _inputRecord[i]);
            }
        }
    }

    /**
     * Gets the class attribute
     *
     * @return the class to be used to execute the method
     */
    public String getJavaClassName() {
        if (cat.isDebugEnabled()) cat.debug("getJavaClassName()");

        return (_javaClassName);
    }

    /**
     * Set the class attribute
     *
     * @param newJavaClassName the class to be set to execute the method
     */
    public void setJavaClassName(String newJavaClassName) {
        if (cat.isDebugEnabled()) cat.debug("setJavaClassName(newJavaClassName: " + newJavaClassName + ")");

        _javaClassName = newJavaClassName;
    }

    /**
     * Gets the method name attribute
     *
     * @return the method name
     */
    public String getMethodName() {
        if (cat.isDebugEnabled()) cat.debug("getMethodName().");
        return (_methodName);
    }

    /**
     * Sets the method name attribute
     *
     * @param newMethodName the method name to be used to execute the method
     */
    public void setMethodName(String newMethodName) {

        if (cat.isDebugEnabled()) cat.debug("setMethodName(newMethodName: " + newMethodName + ").");

        String oldMethodName = _methodName;
        _methodName = newMethodName;

        // Property listeners receive the old and new method names. Changes to other fields, such
        // as the class name, fire no event.
        _propertyChangeSupport.firePropertyChange("methodName", oldMethodName, newMethodName);
    }

    public String getName() {
        return (this._name);
    }

    public void setName(String name) {
        this._name = name;
    }

    public Object getOutputRecord() {
        return (this._outputRecord);
    }

    public void setOutputRecord(Object outputRecord) {
        this._outputRecord = outputRecord;
    }

    /**
     * Gets the parameter types of the java method
     *
     * @return array of strings with parameter types
     */
    public String[] getParameterTypes() {
        if (cat.isDebugEnabled()) cat.debug("getParameterTypes().");
        return (_parameterTypes);
    }

    /**
     * Gets the specified parameter type of the java method
     *
     * @return parameter type of the specified index
     */
    public String getParameterTypes(int index) {
        if (cat.isDebugEnabled()) cat.debug("getParameterTypes(index: " + index + ").");
        return (_parameterTypes[index]);
    }

    /**
     * Set the parameter type of the java method
     *
     * @param newParameterTypes - list of parameter types as Strings
     */
    public void setParameterTypes(String[] newParameterTypes) {

        if (cat.isDebugEnabled()) cat.debug("setParameterTypes(newParameterTypes: " + newParameterTypes + ").");

        String[] oldParameterTypes = _parameterTypes;
        _parameterTypes = newParameterTypes;

        _propertyChangeSupport.firePropertyChange("parameterTypes", oldParameterTypes, newParameterTypes);
    }

    /**
     * Sets the specified parameter type of the java method
     *
     * @param index - position in the parameter list
     * @param newParameterType - parameter type
     */
    public void setParameterTypes(int index, String newParameterType) {
        if (cat.isDebugEnabled()) cat.debug("setParameterTypes(index: " + index + ", newParameterType: " + newParameterType + ").");
        // Replaces one entry in place. Listeners receive the old and new single type strings under
        // the same "parameterTypes" property used for the whole array.
        String oldParameterType = _parameterTypes[index];
        _parameterTypes[index] = newParameterType;

        _propertyChangeSupport.firePropertyChange("parameterTypes", oldParameterType, newParameterType);
    }

    /**
     * Calculates hashCode for this object
     *
     * @return the hash code
     */
    public int hashCode() {
        // A constant hash code stays consistent with equals, whatever fields that compares, at the
        // cost of putting every instance in one hash bucket.
        return 1;
    }

    /**
     * Compares this object with the specified object.
     *
     * @param other the object to compare
     * @return true if its equal; otherwise false
     */
    public boolean equals(Object other) {
        try {
            if (this == other) return true;

            if (other == null) return false;

            if (!(other instanceof ReflectionConnector)) return false;

            ReflectionConnector otherConnector = (ReflectionConnector) other;

            // NOTE: do not compare the connector executor fields, only compare
            // the user-data fields on this connector.
            if (!NullHelper.equals(_name, otherConnector._name) || !NullHelper.equals(_inputRecord, otherConnector._inputRecord) || !NullHelper.equals(_outputRecord, otherConnector._outputRecord)) {
                return false;
            }

            return true;

        } catch (Throwable t) {
            ExceptionLogger.ignoreException(t);
            return false;
        }
    }

    /**
     * Interface method, called from component execution engine. Executes the configured method and records the
     * call with the process server instrumentation.
     *
     * @throws ConnectorException when the connector fails to execute
     */
    public void execute() throws ConnectorException {
        // The instrumentation is closed in finally, so a call is recorded even when execution
        // throws.
        int instId = ProcessServerInstrumentations.reflectionConnectorCall.begin();
        try {
            executeInternal();
        } finally {
            ProcessServerInstrumentations.reflectionConnectorCall.end(instId);
        }
    }

    private void executeInternal() throws ConnectorException {

        if (cat.isDebugEnabled()) cat.debug("execute()");

        try {
            ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();

            VersioningContext context;

            if (execContext != null) {
                context = execContext.getRootVersioningContext();
            } else {
                // When no workflow execution context is registered, falls back to the root
                // versioning context of the current script thread.
                context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
            }

            _outputRecord = ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(new ClassLoaderUtils.ClassLoaderExecuteFunction() {
                public Object execute(ClassLoader cl) throws Exception {
                    try {
                        Class instanceClass = Class.forName(_javaClassName, true, cl);

                        String[] paramTypeNames = _parameterTypes;
                        // Every configured parameter type name must resolve through the managed
                        // asset loader; a null parameter types array fails here.
                        Class[] parameterTypes = new Class[paramTypeNames.length];
                        for (int i = 0; i < paramTypeNames.length; i++) {
                            parameterTypes[i] = Classes.createClass(paramTypeNames[i], cl);
                        }

                        // The input record is passed directly, so its length and order must match
                        // the parameter types.
                        Object[] arguments = _inputRecord;

                        Method method = instanceClass.getMethod(_methodName, parameterTypes);

                        Object instance;
                        if (Modifier.isStatic(method.getModifiers())) {
                            instance = null;
                        } else {
                            // Instance methods require the class to have an accessible no-argument
                            // constructor.
                            instance = instanceClass.newInstance();
                        }
                        if (cat.isDebugEnabled())
                            cat.debug("_execute: invoking method: " + method + " on class: " + instanceClass
                                    + " with arguments: " + Arrays.asList(arguments));

                        return method.invoke(instance, arguments);
                    } catch (InvocationTargetException ex){
                        Throwable cause = ex.getCause();
                        // Rethrows the invoked method's own exception; Errors stay wrapped in
                        // InvocationTargetException.
                        if (cause instanceof Exception){
                            throw (Exception) cause;
                        } else {
                            throw ex;
                        }
                    }
                }
            }, context);

            if (cat.isDebugEnabled()) cat.debug("_execute: outputRecord: " + _outputRecord);
        } catch (Exception e) {
            Throwable cause = e;
            // A AlraNoException with a cause is unwrapped so that the cause is the one
            // reported.
            if (cause instanceof AlraNoException && e.getCause() != null) cause = e.getCause();
            throw new ConnectorException(cause);
        }
    }

    /**
     * Serializes this object into a JDOM element
     *
     * @return populated JDOM <code>Element</code>
     * @throws BeanSerializationException
     */
    public Element toJDOM() throws BeanSerializationException {
        BeanSerializationEngine mapper = new BeanSerializationEngine();
        return mapper.bean2Element(this, null);
    }

    /**
     * Convenience method that outputs the xml as a string
     *
     * @return
     * @throws BeanSerializationException
     * @throws IOException
     */
    public String toXML() throws BeanSerializationException, IOException {
        XMLOutputter outputter = new XMLOutputter();
        StringWriter writer = new StringWriter();
        outputter.output(toJDOM(), writer);
        return writer.toString();
    }

}
