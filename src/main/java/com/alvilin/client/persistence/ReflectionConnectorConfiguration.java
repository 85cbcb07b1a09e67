/*
 * Holds a reflection connector's settings on top of the inherited input and output parameter
 * lists: a connector class name, a Java class name and a method name. It converts them to and from
 * a connector XML element. loadFromElement fills all five values through setters, so each raises a
 * property change, and toXML writes them back in the layout loadFromElement reads. Input
 * parameters are stored as two sibling lists, parameterTypes and inputRecord, matched by position,
 * while the output side keeps at most one parameter. The property methods expose the three string
 * settings alongside the inherited ones.
 */
package com.alvilin.client.persistence;

import com.alvilin.server.eai.core.ConnectorConfiguration;
import com.alvilin.server.eai.core.ConnectorParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class is a ConnectorConfiguration subclass that encapsulates reflection connector data in a POJO.
 */
public class ReflectionConnectorConfiguration extends ConnectorConfiguration {

    /**
     * These keys name the change events and property lookups. The Java class and method keys also
     * serve as the XML child element names.
     */
    public static final String PROP_CONNECTOR_CLASS_NAME = "connectorClassName";
    public static final String PROP_JAVA_CLASS_NAME = "javaClassName";
    public static final String PROP_METHOD_NAME = "methodName";

    /**
     * When read from XML that lacks them, the Java class and method names become empty strings and
     * the connector class name becomes the reflection connector class.
     */
    private String connectorClassName;
    private String javaClassName;
    private String methodName;

    public String getConnectorClassName() {
        return connectorClassName;
    }

    /**
     * Stores the new value, then fires a change event carrying the old and new values; the other
     * two setters work the same way.
     */
    public void setConnectorClassName(String connectorClassName) {
        String old = this.connectorClassName;
        this.connectorClassName = connectorClassName;
        firePropertyChange(PROP_CONNECTOR_CLASS_NAME, old, this.connectorClassName);
    }

    public String getJavaClassName() {
        return javaClassName;
    }

    public void setJavaClassName(String javaClassName) {
        String old = this.javaClassName;
        this.javaClassName = javaClassName;
        firePropertyChange(PROP_JAVA_CLASS_NAME, old, this.javaClassName);
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        String old = this.methodName;
        this.methodName = methodName;
        firePropertyChange(PROP_METHOD_NAME, old, this.methodName);
    }

    @Override
    protected void loadFromElement(Element element) {
        // Translate from XML to POJO

        // First: connector parameter data (input and output records)
        List<ConnectorParameter> inputParameters = new ArrayList<ConnectorParameter>();
        // Input parameters are read only when both list elements exist; otherwise an empty list is
        // set, replacing any earlier parameters.
        Element parameterTypesElement = element.getChild("parameterTypes");
        Element inputRecordElement = element.getChild("inputRecord");
        if (parameterTypesElement != null && inputRecordElement != null) {
            // first collect the ConnectorParameter base info (native type, desc, test val, etc.)...
            @SuppressWarnings("unchecked")
            List<Object> parameterTypeElements = parameterTypesElement.getChildren();
            @SuppressWarnings("unchecked")
            List<Object> inputRecordElements = inputRecordElement.getChildren();
            // The inputRecord child count drives the loop, and the same index picks the
            // parameterTypes child. parameterTypes therefore needs at least as many children, or
            // get(i) throws IndexOutOfBoundsException, and any extra parameterTypes children are
            // ignored.
            int length = inputRecordElements.size();
            for (int i = 0; i < length; i++) {
                Element parameterTypeChildElement = (Element)parameterTypeElements.get(i);
                Element inputRecordChildElement = (Element)inputRecordElements.get(i);
                ConnectorParameter connectorParameter = new ConnectorParameter();
                // The parameterTypes child's text becomes the native type. The name, type and
                // default come from the matching inputRecord child's description and type
                // attributes and its text.
                connectorParameter.setNativeType(parameterTypeChildElement.getText());
                connectorParameter.setName(inputRecordChildElement.getAttributeValue("description"));
                connectorParameter.setType(inputRecordChildElement.getAttributeValue("type"));
                connectorParameter.setDefaultValue(inputRecordChildElement.getText());
                inputParameters.add(connectorParameter);
            }
        }
        setInputParameters(inputParameters);
        // now all output parameters...
        List<ConnectorParameter> outputParameters = new ArrayList<ConnectorParameter>();
        Element outputRecordElement = element.getChild("outputRecord");
        // An output parameter is kept only if outputRecord has both type and description
        // attributes. A bare outputRecord, as toXML writes when there are no outputs, yields an
        // empty list.
        if (outputRecordElement != null) {
            // note - only one possible Output Parameter
            String type = outputRecordElement.getAttributeValue("type");
            String description = outputRecordElement.getAttributeValue("description");
            if (type != null && description != null) {
                ConnectorParameter connectorParameter = new ConnectorParameter();
                connectorParameter.setType(type);
                connectorParameter.setName(description);
                connectorParameter.setDefaultValue(outputRecordElement.getText());
                outputParameters.add(connectorParameter);
            }
        }
        setOutputParameters(outputParameters);

        // second: connector class name
        Attribute connectorClassNameAttribute = element.getAttribute("type");
        // The root element's type attribute holds the connector class name; without it the
        // built-in reflection connector class name is used.
        setConnectorClassName(connectorClassNameAttribute != null ? connectorClassNameAttribute.getValue()
            : "alrano.connector.ReflectionConnector");

        // Third: java class name and method name
        Element javaClassNameElement = element.getChild(PROP_JAVA_CLASS_NAME);
        // A missing child element yields an empty string rather than null.
        setJavaClassName(javaClassNameElement != null ? javaClassNameElement.getText() : "");
        Element methodNameElement = element.getChild(PROP_METHOD_NAME);
        setMethodName(methodNameElement != null ? methodNameElement.getText() : "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toXML() {
        // Serialize back to XML form

        // get first part: the face of this connector
        Element result = new Element("connector");
        // The connector class name goes in the type attribute, where loadFromElement reads it
        // back.
        result.setAttribute("type", getConnectorClassName());
        result.setAttribute("description", "Reflection Connector");
        // -- name
        Element nameElement = new Element("name");
        nameElement.setAttribute("type", String.class.getName());
        nameElement.setAttribute("description", "Connector Name");
        // The name element always carries this fixed text, whatever the settings hold.
        nameElement.setText("Reflection Connector");
        result.addContent(nameElement);
        // -- Java class name
        Element javaClassNameElement = new Element(PROP_JAVA_CLASS_NAME);
        javaClassNameElement.setAttribute("type", String.class.getName());
        javaClassNameElement.setAttribute("description", "Class Name");
        javaClassNameElement.setText(getJavaClassName());
        result.addContent(javaClassNameElement);
        // -- method name
        Element methodNameElement = new Element(PROP_METHOD_NAME);
        methodNameElement.setAttribute("type", String.class.getName());
        methodNameElement.setAttribute("description", "Method Name");
        methodNameElement.setText(getMethodName());
        result.addContent(methodNameElement);

        // get second part: the input record for the connector - method parameter types and Java param values
        List<ConnectorParameter> inputParameters = getInputParameters();
        // Each input parameter adds one child to both lists in the same order, which is the
        // positional pairing loadFromElement relies on.
        Element parameterTypesElement = new Element("parameterTypes");
        parameterTypesElement.setAttribute("type", String[].class.getName());
        parameterTypesElement.setAttribute("description", "Parameter Types");
        Element inputRecordElement = new Element("inputRecord");
        inputRecordElement.setAttribute("type", Object[].class.getName());
        inputRecordElement.setAttribute("description", "Arguments");
        if (inputParameters != null) {
            int paramIndex = 1;
            for (Iterator<ConnectorParameter> inputParamIter = inputParameters.iterator(); inputParamIter.hasNext();) {
                ConnectorParameter connectorParameter = inputParamIter.next();
                Element parameterTypeChildElement = new Element("element");
                Element inputRecordChildElement = new Element("element");
                parameterTypeChildElement.setAttribute("type", String.class.getName());
                // paramIndex is post-incremented, so descriptions are numbered from 1; two
                // parameters give param1 and param2.
                parameterTypeChildElement.setAttribute("description", "param" + paramIndex++);
                parameterTypeChildElement.setText(connectorParameter.getNativeType());
                inputRecordChildElement.setAttribute("type", connectorParameter.getType());
                inputRecordChildElement.setAttribute("description", connectorParameter.getName());
                inputRecordChildElement.setText(connectorParameter.getDefaultValue());
                parameterTypesElement.addContent(parameterTypeChildElement);
                inputRecordElement.addContent(inputRecordChildElement);
            }
        }
        result.addContent(parameterTypesElement);
        result.addContent(inputRecordElement);

        // get third part: finally, output parameter for result of method call
        List<ConnectorParameter> outputParameters = getOutputParameters();
        Element outputRecordElement = new Element("outputRecord");
        // Only the first output parameter is written. With none, outputRecord is still added, but
        // with no attributes.
        if (outputParameters != null && !outputParameters.isEmpty()) {
            // this should only be 1!
            ConnectorParameter connectorParameter = outputParameters.iterator().next();
            outputRecordElement.setAttribute("type", connectorParameter.getType());
            outputRecordElement.setAttribute("description", connectorParameter.getName());
        }
        result.addContent(outputRecordElement);

        return result;
    }

    @Override
    public Collection<String> getPropertyNames() {
        // Copies the inherited names into a new list, so the additions leave the superclass's
        // collection unchanged.
        List<String> propertyNames = new ArrayList<String>(super.getPropertyNames());
        propertyNames.add(PROP_CONNECTOR_CLASS_NAME);
        propertyNames.add(PROP_JAVA_CLASS_NAME);
        propertyNames.add(PROP_METHOD_NAME);
        return propertyNames;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        // Answers the three string settings here and passes any other key to the superclass.
        if (PROP_CONNECTOR_CLASS_NAME.equals(propertyName)) {
            return getConnectorClassName();
        } else if (PROP_JAVA_CLASS_NAME.equals(propertyName)) {
            return getJavaClassName();
        } else if (PROP_METHOD_NAME.equals(propertyName)) {
            return getMethodName();
        }
        return super.getPropertyValue(propertyName);
    }

}
