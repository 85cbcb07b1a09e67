/*
 * Holds the settings for calling one Java method: a class name, a method name, a compatibility
 * flag and two ordered lists of JavaParameterMapping for the arguments and the return value.
 * Scalar setters fire property-change events, and the list setters fire object removed and added
 * events for each mapping. toXML and loadFromElement write and read a connector element with five
 * children, and loadFromString parses text into that element first. populateMethodMetaData fills
 * the lists from a method description element, while isMatchingSignature and both match methods
 * compare entries position by position.
 */
package com.alvilin.server.eai.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A Java method call configuration.
 */
public class JavaConnectorConfiguration extends TWModelObjectImpl
{

    /**
     * The scalar keys name the firePropertyChange events; the two list keys appear only in
     * getPropertyNames and getPropertyValue, since list changes fire object added and removed
     * events instead.
     */
    public static final String PROP_JAVA_CLASS_NAME = "className";
    public static final String PROP_JAVA_IS_COMPATIBLE = "isCompatible";
    public static final String PROP_JAVA_METHOD_NAME = "methodName";
    public static final String PROP_JAVA_INPUT_PARAMETER_NAME = "inputParameters";
    public static final String PROP_JAVA_OUTPUT_PARAMETER_NAME = "outputParameters";

    private String className = null;
    private String methodName = null;
    private boolean isCompatible = false;
    /**
     * Both lists start empty, so a new instance can be written by toXML before any setter runs;
     * list order is the parameter order that the signature and match checks rely on.
     */
    private List<JavaParameterMapping> inputParameters = CollectionsFactory.newArrayList();
    private List<JavaParameterMapping> outputParameters = CollectionsFactory.newArrayList();

    public List<JavaParameterMapping> getInputParameters()
    {
        return this.inputParameters;
    }

    public List<JavaParameterMapping> getOutputParameters()
    {
        return this.outputParameters;
    }

    /**
     * Works in three steps: each old entry fires a removed event, the given list is stored by
     * reference without copying, and each of its entries fires an added event. Passing null leaves
     * the field null, and later changes made straight to the stored list fire no events.
     */
    public void setInputParameters(List<JavaParameterMapping> inputParameters)
    {
        removeAllInputParameters();
        this.inputParameters = inputParameters;
        if (inputParameters != null)
        {
            for (JavaParameterMapping paramIter : inputParameters)
            {
                fireObjectAdded(paramIter);
            }
        }
    }

    /**
     * Ends by setting the field to null rather than clearing the list, so getInputParameters
     * returns null until a setter or loadFromElement stores a list again;
     * removeAllOutputParameters behaves the same way.
     */
    public void removeAllInputParameters()
    {
        if (this.inputParameters != null)
        {
            for (JavaParameterMapping paramIter : inputParameters)
            {
                fireObjectRemoved(paramIter);
            }
            inputParameters = null;
        }
    }

    public void setOutputParameters(List<JavaParameterMapping> outputParameters)
    {
        removeAllOutputParameters();
        this.outputParameters = outputParameters;
        if (outputParameters != null)
        {
            for (JavaParameterMapping paramIter : outputParameters)
            {
                fireObjectAdded(paramIter);
            }
        }
    }

    public void removeAllOutputParameters()
    {
        if (this.outputParameters != null)
        {
            for (JavaParameterMapping paramIter : this.outputParameters)
            {
                fireObjectRemoved(paramIter);
            }
            this.outputParameters = null;
        }

    }


    public String getClassName()
    {
        return this.className;
    }

    public void setClassName(String className)
    {
        String old = this.className;
        this.className = className;
        firePropertyChange(PROP_JAVA_CLASS_NAME, old, className);
    }

    public boolean isCompatible()
    {
        return this.isCompatible;
    }

    public boolean getIsCompatible()
    {
        return this.isCompatible;
    }

    public void setIsCompatible(boolean isCompatible)
    {
        boolean old = this.isCompatible;
        this.isCompatible = isCompatible;
        firePropertyChange(PROP_JAVA_IS_COMPATIBLE, old, isCompatible);
    }

    public String getMethodName()
    {
        return this.methodName;
    }

    public void setMethodName(String methodName)
    {
        String old = this.methodName;
        this.methodName = methodName;
        firePropertyChange(PROP_JAVA_METHOD_NAME, old, methodName);
    }

    /**
     * Get an representation of this object suitable for serialization and later loading into another JavaConnectorConfiguration instance.
     * @return an XML representation of this object.
     */
    public Element toXML()
    {
        // Child order is javaClassName, isCompatible, methodName, inputRecord, outputRecord. A
        // null or empty name leaves its element without text, so a className of null is written as
        // an empty javaClassName element and comes back from loadFromElement as an empty string.
        Element connector = new Element("connector");
        Element javaClass = new Element("javaClassName");
        if (className != null && className.length () > 0)
            javaClass.setText(this.className);
        connector.addContent(javaClass);
        Element compatibleFlag = new Element("isCompatible");
        // Always written in lowercase, while loadFromElement compares the text case-insensitively.
        compatibleFlag.setText(this.isCompatible?"true":"false");
        connector.addContent(compatibleFlag);
        Element method = new Element("methodName");
        if (methodName != null && methodName.length () > 0)
            method.setText(this.methodName);
        connector.addContent(method);

        // Each mapping becomes one child in list order, and loadFromElement rebuilds the list in
        // document order, which keeps positions aligned for the match checks.
        Element inputRecord = new Element("inputRecord");
        for (JavaParameterMapping par : inputParameters)
        {
            inputRecord.addContent(par.toXML());
        }
        connector.addContent(inputRecord);
        Element outputRecord = new Element("outputRecord");
        for (JavaParameterMapping par : outputParameters)
        {
            outputRecord.addContent(par.toXML());
        }
        connector.addContent(outputRecord);

        return connector;
    }


    public void loadFromElement(Element element)
    {
        // The javaClassName, methodName, inputRecord and outputRecord children are dereferenced
        // without a check, so the element must contain all four; isCompatible alone may be absent.
        Element classElement = element.getChild("javaClassName");
        setClassName(classElement.getText());
        Element compatibleElement = element.getChild ("isCompatible");
        // A missing isCompatible element reads as false, and any text other than true in some
        // letter case, such as yes, also reads as false.
        setIsCompatible(compatibleElement == null ? false : "true".equalsIgnoreCase (compatibleElement.getText()));
        Element methodElement = element.getChild ("methodName");
        setMethodName(methodElement.getText());
        Element inputRecord = element.getChild("inputRecord");
        List<Element> inputList = inputRecord.getChildren();
        // Unlike the setters, the lists are replaced by direct assignment, so no removed or added
        // object events fire for the old or new mappings; every child of inputRecord is read as a
        // mapping whatever its tag name.
        inputParameters = CollectionsFactory.newArrayList();
        for (Element in : inputList)
            inputParameters.add(JavaParameterMapping.loadFromElemnt(in));
        outputParameters = CollectionsFactory.newArrayList();
        Element outputRecord = element.getChild("outputRecord");
        List<Element> outputList = outputRecord.getChildren();
        for (Element out : outputList)
            outputParameters.add(JavaParameterMapping.loadFromElemnt(out));
    }


    public void loadFromString(String definition) throws AlraNoException
    {
        try
        {
            // A null or empty definition is ignored and leaves the current values unchanged.
            if (definition != null && definition.length () > 0)
            {
                Reader reader = new StringReader(definition);
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(reader);
                Element definitionElement = doc.getRootElement ();
                if (definitionElement != null)
                {
                    loadFromElement(definitionElement);
                }
            }
        } catch (JDOMException | java.io.IOException e)
        {
            // Parse failures surface as AlraNoException; I/O errors from the builder are not
            // caught here.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Rebuilds the parameter lists and method name of config from a method description element
     * with a name attribute, parameter children and returnValue children; class name and
     * compatibility flag are left as they are. Lists go through the setters, so listeners see
     * removed and added events for the mappings before the method name change fires.
     */
    public static void populateMethodMetaData(JavaConnectorConfiguration config, Element newMethod)
    {
        String methodName = newMethod.getAttributeValue("name");
        List<JavaParameterMapping> inputParameters = CollectionsFactory.newArrayList();
        List<Element> methodParamaterElements = newMethod.getChildren("parameter");
        // Parameters get names from their position: with two parameter children of types int and
        // java.lang.String, the mappings are named Parameter 0 and Parameter 1, each with an empty
        // argument, the type attribute as native type and the result of
        // Classes.getWrapperTypeForPrimitive as type.
        int i = 0;
        for (Element methodParameterElement : methodParamaterElements)
        {
            String nativeType = methodParameterElement.getAttributeValue("type");
            String type = Classes.getWrapperTypeForPrimitive(nativeType);
            String description = methodParameterElement.getAttributeValue("description");
            JavaParameterMapping map = new JavaParameterMapping("", "Parameter " + i, type, nativeType);
            map.setDescription(description);
            inputParameters.add(map);
            i++;
        }
        List<JavaParameterMapping> outputParameters = CollectionsFactory.newArrayList();
        List<Element> methodReturnValueElements = newMethod.getChildren("returnValue");
        for (Element methodReturnValueElement : methodReturnValueElements)
        {
            String nativeType = methodReturnValueElement.getAttributeValue("type");
            String type = Classes.getWrapperTypeForPrimitive(nativeType);
            // Every returnValue child gets this same name, and unlike parameters no description is
            // copied.
            String parameter = "Return Value";
            JavaParameterMapping map = new JavaParameterMapping("", parameter, type, nativeType);
            outputParameters.add(map);
        }
        config.setInputParameters(inputParameters);
        config.setOutputParameters(outputParameters);
        config.setMethodName(methodName);
    }

    /**
     * Checks a method description element, in the form populateMethodMetaData reads, against this
     * configuration: same name attribute, same number of parameter and returnValue children, and
     * at each position a type attribute equal to the mapping's type or its native type. For a
     * mapping with type java.lang.Integer and native type int, an element type of int or
     * java.lang.Integer matches, while long does not. A null element gives false; methodName must
     * be set, since it is dereferenced first.
     */
    public boolean isMatchingSignature(Element newMethod)
    {
        if (newMethod == null)
            return false;
        List<Element> methodParamaterElements = newMethod.getChildren("parameter");
        List<Element> methodReturnValueElements = newMethod.getChildren("returnValue");
        if (!this.methodName.equals(newMethod.getAttributeValue("name")) || this.inputParameters.size() != methodParamaterElements.size() || this.outputParameters.size() != methodReturnValueElements.size())
            return false;
        for (int i = 0; i < methodParamaterElements.size(); i++)
        {
            Element methodParameterElement = methodParamaterElements.get(i);
            String methodParamType = methodParameterElement.getAttributeValue("type");
            String inputParamType = this.inputParameters.get(i).getType();
            String inputParamNativeType = this.inputParameters.get(i).getNativeType();
            if (!inputParamType.equals(methodParamType) && !inputParamNativeType.equals(methodParamType))
                return false;
        }
        for (int i = 0; i < methodReturnValueElements.size(); i++)
        {
            Element methodReturnElement = methodReturnValueElements.get(i);
            String methodReturnType = methodReturnElement.getAttributeValue("type");
            String outputParamType = this.outputParameters.get(i).getType();
            String outputParamNativeType = this.outputParameters.get(i).getNativeType();
            if (!outputParamType.equals(methodReturnType) && !outputParamNativeType.equals(methodReturnType))
                return false;
        }
        return true;
    }

    @Override
    @SuppressWarnings( { "unchecked", "rawtypes" })
    public Collection<String> getPropertyNames()
    {
        ArrayList propertyNames = new ArrayList();
        propertyNames.add(PROP_JAVA_CLASS_NAME);
        propertyNames.add(PROP_JAVA_METHOD_NAME);
        propertyNames.add(PROP_JAVA_INPUT_PARAMETER_NAME);
        propertyNames.add(PROP_JAVA_OUTPUT_PARAMETER_NAME);
        propertyNames.add(PROP_JAVA_IS_COMPATIBLE);

        return propertyNames;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (PROP_JAVA_CLASS_NAME.equals(propertyName))
            return getClassName();
        else if (PROP_JAVA_METHOD_NAME.equals(propertyName))
            return getMethodName();
        else if (PROP_JAVA_INPUT_PARAMETER_NAME.equals(propertyName))
            return getInputParameters();
        else if (PROP_JAVA_OUTPUT_PARAMETER_NAME.equals(propertyName))
            return getOutputParameters();
        else if (PROP_JAVA_IS_COMPATIBLE.equals(propertyName))
            return getIsCompatible();
        else
            return super.getPropertyValue(propertyName);
    }

    /**
     * Match two java connector configurations from their XML representation. This only checks class name, method name
     * and parameter types.
     *
     * @param e1
     *            first configuration.
     * @param e2
     *            second configuration.
     * @return true if the configurations match.
     */
    public static boolean match(Element e1, Element e2)
    {
        // Parses both elements into fresh instances, so each must meet loadFromElement's need for
        // its four required children.
        JavaConnectorConfiguration config1 = new JavaConnectorConfiguration();
        config1.loadFromElement(e1);
        JavaConnectorConfiguration config2 = new JavaConnectorConfiguration();
        config2.loadFromElement(e2);
        return config1.match(config2);
    }

    /**
     *
     * Match a java connector configuration by class name, method name and parameter types.
     *
     * @param other
     *            other configuration to match against.
     * @return true if the configurations match.
     */
    public boolean match(JavaConnectorConfiguration other)
    {
        // This instance's class name must be non-null because equals is called on it; a null class
        // name on the other side simply yields false.
        String className = getClassName();
        String otherClassName = other.getClassName();
        if (!className.equals(otherClassName))
            return false;
        if (!getMethodName().equals(other.getMethodName()))
            return false;
        // Only getType is compared position by position; native types, arguments, parameter names,
        // descriptions and the isCompatible flag are ignored. Two inputs of type java.lang.Integer
        // bound to different arguments still match, but swapping the order of a java.lang.String
        // and a java.lang.Integer input does not.
        List<JavaParameterMapping> in = this.inputParameters;
        List<JavaParameterMapping> otherInput = other.getInputParameters();
        if (in.size() != otherInput.size())
            return false;
        int i = 0;
        for (JavaParameterMapping par : in)
        {
            if (!otherInput.get(i).getType().equals(par.getType()))
                return false;
            i++;
        }
        List<JavaParameterMapping> out = this.outputParameters;
        List<JavaParameterMapping> otherOutput = other.getOutputParameters();
        if (out.size() != otherOutput.size())
            return false;
        i = 0;
        for (JavaParameterMapping par : out)
        {
            if (!otherOutput.get(i).getType().equals(par.getType()))
                return false;
            i++;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return XMLUtilities.getXMLAsString(toXML(), true, true, true);
    }
}
