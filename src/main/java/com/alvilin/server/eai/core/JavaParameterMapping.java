package com.alvilin.server.eai.core;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Single parameter mapping from an argument to a method parameter.
 *
 * These are used both to define input mappings to method
 * parameters and from a method return value.
 *
 * A void type is represented by a native type of "void" or a type of "java.lang.Void".
 */
public class JavaParameterMapping extends TWModelObjectImpl
{
    public static final String PROP_JAVA_TYPE_NAME = "type";
    public static final String PROP_JAVA_NATIVE_TYPE_NAME = "nativeType";
    public static final String PROP_JAVA_ARGUMENT_NAME = "argument";
    public static final String PROP_JAVA_PARAMETER_NAME = "parameter";
    public static final String PROP_JAVA_DESCRIPTION_NAME = "description";
    private static final String NATIVE_TYPE_VOID = "void";
    private static final String TYPE_VOID = "java.lang.Void";

    /**
     * Fully qualified name of the Java type this ParameterMapping represents.
     * This should be a wrapper class such as java.lang.Integer instead of the raw int.
     */
    private String type;

    /**
     * Native java type. For primitives this is the primitive such as "int".
     */
    private String nativeType;

    /**
     * The argument this parameter represents. What this binds to depends on whether this is a input or output mapping.
     * For input this is the local variable the argument is bound one. For output this is the properties path. Example
     * "Version.Property1"
     */
    private String argument;

    /**
     * The name of the method parameter.
     */
    private String parameter;

    /** JavaDoc description **/
    private String description;


    /**
     * Create a new parameter mapping.
     *
     * @param argument local variable or property path bound to the parameter.
     * @param parameter method parameter name.
     * @param type wrapper java class type this parameter represents.
     * @param nativeType primitive type this parameter represents.
     */
    public JavaParameterMapping(String argument, String parameter, String type, String nativeType)
    {
        // No event fires here; only the setters notify listeners.
        this.argument = argument;
        this.parameter = parameter;
        this.type = type;
        this.nativeType = nativeType;
    }

    /**
     * Wrapper type class this parameter represents.
     *
     * @return wrapper class name.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Primitive type this parameter represents or the complex type.
     *
     * @return native java class name.
     */
    public String getNativeType()
    {
        return nativeType;
    }


    /**
     * Get the description
     * @return description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Set the description
     * @param description description
     */
    public void setDescription(String description)
    {
        // Unlike the other setters this fires no property change, and getPropertyNames does not
        // list description even though getPropertyValue answers for it.
        this.description = description;
    }

    /**
     * Set the wrapper java type for this parameter.
     *
     * @param type wrapper type class name.
     */
    public void setType(String type)
    {
        String old = this.type;
        this.type = type;
        firePropertyChange(PROP_JAVA_TYPE_NAME, old, type);
    }

    /**
     * Get the Template path of the source variable.   i.e. "Version.Property1"
     * @return template path.
     */
    public String getArgument()
    {
        return argument;
    }

    /**
     * Set the template path of source variable. i.e.  "Version.Property1"
     * @param argument template path.
     */
    public void setArgument(String argument)
    {
        String old = this.argument;
        this.argument = argument;
        firePropertyChange(PROP_JAVA_ARGUMENT_NAME, old, argument);
    }

    /**
     * Get the java method parameter name.
     * @return parameter name.
     */
    public String getParameter()
    {
        return parameter;
    }

    /**
     * Set the java method parameter name.
     * @param parameter parameter name.
     */
    public void setParameter(String parameter)
    {
        String old = this.parameter;
        this.parameter = parameter;
        firePropertyChange(PROP_JAVA_PARAMETER_NAME, old, parameter);
    }

    @Override
    @SuppressWarnings( { "unchecked", "rawtypes" })
    public Collection<String> getPropertyNames()
    {
        ArrayList propertyNames = new ArrayList();
        propertyNames.add(PROP_JAVA_TYPE_NAME);
        propertyNames.add(PROP_JAVA_ARGUMENT_NAME);
        propertyNames.add(PROP_JAVA_PARAMETER_NAME);
        // Description is left out of this list, so code that walks these names never sees it.
        propertyNames.add(PROP_JAVA_NATIVE_TYPE_NAME);

        return propertyNames;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (PROP_JAVA_TYPE_NAME.equals(propertyName))
            return getType();
        else if (PROP_JAVA_PARAMETER_NAME.equals(propertyName))
            return getParameter();
        else if (PROP_JAVA_ARGUMENT_NAME.equals(propertyName))
            return getArgument();
        else if (PROP_JAVA_NATIVE_TYPE_NAME.equals(propertyName))
            return getNativeType();
        else if (PROP_JAVA_DESCRIPTION_NAME.equals(propertyName))
            return getDescription();
        else
            return super.getPropertyValue(propertyName);
    }

    /**
     * Get an representation of this object suitable for serialization and later
     *  loading into another JavaParameterMapping instance.
     * @return an XML representation of this object.
     */
    public Element toXML()
    {
        Element e = new Element("element");
        // A null type or parameter makes JDOM reject the attribute, so both must be set before
        // serializing.
        e.setAttribute("type", getType());
        // nativeType is the only optional attribute; leaving it out makes it read back as null.
        if (nativeType != null)
            e.setAttribute("nativeType", getNativeType());
        e.setAttribute("parameter", getParameter());
        // A null argument would be rejected; loadFromElemnt turns a missing argument into an empty
        // string.
        e.setAttribute("argument", getArgument());
        String desc = getDescription();
        e.setAttribute("description", desc != null ? desc : "");
        return e;
    }

    /**
     * Load a parameter mapping from an XML representation.
     * @param e XML representation
     * @return loaded parameter mapping.
     */
    public static JavaParameterMapping loadFromElemnt(Element e)
    {
        String par = e.getAttributeValue("parameter");
        Attribute argAtt = e.getAttribute("argument");
        // Missing argument becomes "", while other missing attributes stay null.
        String arg = argAtt != null ? argAtt.getValue() : "";
        String type = e.getAttributeValue("type");
        String nat = e.getAttributeValue("nativeType");
        String desc = e.getAttributeValue("description");
        JavaParameterMapping map = new JavaParameterMapping(arg, par, type, nat);
        map.setDescription(desc);
        return map;
    }

    /**
     * Returns true if this java parameter mapping represents a void type
     *
     * @return true if the native type or the wrapper type is void
     */
    public boolean isVoid()
    {
        // either the native java type or the wrapper java type may mark void
        return NATIVE_TYPE_VOID.equals(getNativeType()) || TYPE_VOID.equals(getType());
    }
}
