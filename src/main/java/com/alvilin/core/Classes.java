package com.alvilin.core;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * <p/>
 * Helper for common metadata on java classes.
 */
public class Classes
{
    private static final Category logCat = Logger.getLogger(Classes.class);

    /**
     * Maps a primitive keyword such as "int" to its Class, because Class.forName cannot resolve
     * primitive names and the createClass methods fall back to this map.
     */
    public static final Map PRIMITIVE_CLASS_MAP = new HashMap(9);
    static {
        PRIMITIVE_CLASS_MAP.put("int", int.class);
        PRIMITIVE_CLASS_MAP.put("char", char.class);
        PRIMITIVE_CLASS_MAP.put("short", short.class);
        PRIMITIVE_CLASS_MAP.put("long", long.class);
        PRIMITIVE_CLASS_MAP.put("double", double.class);
        PRIMITIVE_CLASS_MAP.put("float", float.class);
        PRIMITIVE_CLASS_MAP.put("boolean", boolean.class);
        PRIMITIVE_CLASS_MAP.put("byte", byte.class);
        PRIMITIVE_CLASS_MAP.put("void", void.class);
    }

    /**
     * Maps each primitive keyword to its wrapper class; its keys match PRIMITIVE_CLASS_MAP, so any
     * name isTypePrimitive accepts has an entry here.
     */
    private static final Map WRAPPER_PRIMTIVE_MAP = new HashMap(9);
    static {
        WRAPPER_PRIMTIVE_MAP.put("int", Integer.class);
        WRAPPER_PRIMTIVE_MAP.put("char", Character.class);
        WRAPPER_PRIMTIVE_MAP.put("short", Short.class);
        WRAPPER_PRIMTIVE_MAP.put("long", Long.class);
        WRAPPER_PRIMTIVE_MAP.put("double", Double.class);
        WRAPPER_PRIMTIVE_MAP.put("float", Float.class);
        WRAPPER_PRIMTIVE_MAP.put("boolean", Boolean.class);
        WRAPPER_PRIMTIVE_MAP.put("byte", Byte.class);
        WRAPPER_PRIMTIVE_MAP.put("void", Void.class);
    }

     /**
     * Creates the class with the specified name in the specified class loader
     *
     * @param className - the name of the class to create
     * @param cl - the classloader to use
     * @return the class
     * @throws ClassNotFoundException
     */
    public static Class createClass(String className, ClassLoader cl) throws ClassNotFoundException {
         if(logCat.isDebugEnabled()){
             logCat.debug("createClass(" + className + ")");
         }

         Class c = null;
         try{
             // The class is initialized on load, so static initializers of the named class run
             // here.
             c = Class.forName(className, true, cl);
         }
         catch(ClassNotFoundException cnfe){
             // Only reached when normal loading fails; a primitive keyword resolves here, anything
             // else rethrows the original exception.
             c = (Class)PRIMITIVE_CLASS_MAP.get(className);
             if(c == null)
                 throw cnfe;
         }

         return c;
    }

    /**
     * Creates the class with the specified name in the caller's classloader
     *
     * @param className - the name of the class to create
     * @return the class
     * @throws ClassNotFoundException
     */
    public static Class createClass(String className) throws ClassNotFoundException {
         if(logCat.isDebugEnabled()){
             logCat.debug("createClass(" + className + ")");
         }

         Class c = null;
         try{
             // Uses the loader of Classes itself rather than a supplied one, so classes visible
             // only to another loader are not found.
             c = Class.forName(className);
         }
         catch(ClassNotFoundException cnfe){
             c = (Class)PRIMITIVE_CLASS_MAP.get(className);
             if(c == null)
                 throw cnfe;
         }

         return c;
    }

    /**
     * Generates the standard display name given a Method object
     *
     * @param m - the method
     * @return the display name, e.g. "String getName(int, Object)"
     */
    public static String generateMethodDisplayName(Method m)
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("generateMethodDisplayName(" + m + ")");
        }

        String returnValue = Classes.getClassShortName(m.getReturnType());
        StringBuffer displayMethodText = new StringBuffer(returnValue + " ");
        displayMethodText.append(m.getName() + "(");
        Class[] parms = m.getParameterTypes();
        for(int i=0; i<parms.length; i++){
            displayMethodText.append(Classes.getClassShortName(parms[i]));
            if(i+1<parms.length)
                displayMethodText.append(", ");

        }
        displayMethodText.append(")");
        return displayMethodText.toString();
    }

    /**
     * Generate an xml representation of all public methods and properties for the named class
     *
     * @param className - class name of the object for which to get metadata
     * @param cl - the classloader to use
     * @return xml string of method descriptors and properties
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws IntrospectionException
     */
    public static String getClassMetaData(String className, ClassLoader cl) throws IOException, ClassNotFoundException, IntrospectionException
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("getClassMetaData(" + className + ")");
        }

        Class c = createClass(className, cl);
        // Stopping introspection at Object keeps getClass and the other Object members out; Object
        // itself and interfaces have no Object superclass to stop at, so they are introspected in
        // full.
        BeanInfo beanInfo = (Object.class.equals(c) || c.isInterface())
                ?Introspector.getBeanInfo(c)
                :Introspector.getBeanInfo(c, Object.class);

        Element classMetaDataElement = new Element("class");
        classMetaDataElement.setAttribute("name", c.getName());
        classMetaDataElement.setAttribute("modifiers", Integer.toString(c.getModifiers()));
        // Empty for non-array classes; for an array such as String[] it is the element type name
        // "java.lang.String".
        String componentType = (c.getComponentType() == null
                ? ""
                : c.getComponentType().getName());
        classMetaDataElement.setAttribute("componentType", componentType);

        //get methods
        MethodDescriptor[] methods = beanInfo.getMethodDescriptors();
        Method m = null;
        for(int i=0; i<methods.length; i++){
            m = methods[i].getMethod();
            // Skips methods declared on Object and non-public ones, since Object and interfaces
            // are introspected without a stop class.
            if(m.getDeclaringClass().equals(Object.class) ||
               !Modifier.isPublic(m.getModifiers()))
                continue;
            classMetaDataElement.addContent(getMethodMetaData(methods[i]));
        }

        //get properties
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        String name = null;
        String description = null;
        for(int i=0; i<properties.length; i++){
            Element propertyElement = new Element("property");
            name = properties[i].getName();
            propertyElement.setAttribute("name", name);
            // An indexed property with no plain getter or setter has no property type, so the type
            // attribute is then left off.
            if(properties[i].getPropertyType() != null){
                String type = properties[i].getPropertyType().getName();
                propertyElement.setAttribute("type", type);
            }

            description = properties[i].getShortDescription();
            propertyElement.setAttribute("description", description);

            classMetaDataElement.addContent(propertyElement);
        }

        return XMLUtilities.getXMLAsString(classMetaDataElement, true, true, false);
    }

    /**
     * Returns a class' short name given the class and rigorously decomposing arrays
     * into their component types.
     *
     * @param c - the class to get the short name for
     * @return the class short name
     */
    public static String getClassShortName(Class c)
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("getClassShortName(" + c + ")");
        }

        // Null input gives null, so callers that build text from the result must allow for it.
        if(c == null)
            return null;
        if(c.isPrimitive())
            return c.getName();
        if(c.isArray())
            return getClassShortName(c.getComponentType()) + "[]";

        String fullyQualifiedClassName = c.getName();
        String packageName = null;
        // Without package information the text after the last period is taken, so
        // "a.b.Outer$Inner" gives "Outer$Inner" and a name with no period is returned whole.
        if(c.getPackage() == null || c.getPackage().getName() == null){
            int lastPeriodIndex = fullyQualifiedClassName.lastIndexOf(".");
            if(lastPeriodIndex == -1)
                return fullyQualifiedClassName;
            else
                return fullyQualifiedClassName.substring(lastPeriodIndex + 1);
        }
        else{
            packageName = c.getPackage().getName();
            // Strips the package plus its trailing period, so java.lang.String gives "String" and
            // a nested class keeps its "Outer$Inner" form.
            return fullyQualifiedClassName.substring(packageName.length() + 1);
        }
    }

    /**
     * Returns a MethodDescriptor converted to xml Element format
     * 
     * @param md - the MethodDescriptor
     * @return the "method" element
     */
    public static Element getMethodMetaData(MethodDescriptor md)
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("getMethodMetaData(" + md + ")");
        }
        
        Method m = md.getMethod();
        //get method metadata
        Element methodElement = new Element("method");
        methodElement.setAttribute("name", md.getName());
        methodElement.setAttribute("modifiers", Integer.toString(m.getModifiers()));

        //get display name
        Element displayNameElement = new Element("displayName");
        String methodDisplayName = generateMethodDisplayName(m);
        displayNameElement.setText(methodDisplayName);
        methodElement.addContent(displayNameElement);

        ParameterDescriptor[] pd = md.getParameterDescriptors();
        Element parameterElement = null;
        Class[] parameters = m.getParameterTypes();
        String parameterDescription = null;
        for(int p=0; p<parameters.length; p++){
            parameterElement = new Element("parameter");
            parameterElement.setAttribute("type", parameters[p].getName());
            // Assumes the parameter descriptors, when present, line up one to one with the
            // parameter types; a shorter array would throw here.
            if(pd != null &&
               pd[p] != null &&
               pd[p].getDisplayName() != null &&
               pd[p].getDisplayName().trim().length() != 0){
                
                // Prefers the short description, then the display name, and falls back to a
                // 1-based label such as "Parameter 2" when neither is usable.
                if(pd[p].getShortDescription() != null &&
                   pd[p].getShortDescription().trim().length() != 0)
                    parameterDescription = pd[p].getShortDescription();
                else
                    parameterDescription = pd[p].getDisplayName();
            }
            else
                parameterDescription = "Parameter " + (p + 1);

            parameterElement.setAttribute("description", parameterDescription);
            methodElement.addContent(parameterElement);
        }
        Element returnValueElement = new Element("returnValue");
        Class returnType = m.getReturnType();
        returnValueElement.setAttribute("type", returnType.getName());
        // Records the modifiers of the return type class, not of the method.
        returnValueElement.setAttribute("modifiers", Integer.toString(returnType.getModifiers()));
        methodElement.addContent(returnValueElement);

        return methodElement;
    }

    /**
     * Returns a wrapper class type for the passed in type if the
     * type was primitive, otherwise it returns the passed in type.
     *
     * @param primitiveType - the type to get the wrapper for
     *
     * @return - the wrapper type if one exists, otherwise passed in type
     */
    public static String getWrapperTypeForPrimitive(String primitiveType)
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("getWrapperTypeForPrimitive(" + primitiveType + ")");
        }

        // Non-primitive and unresolvable names are returned unchanged; for a primitive the wrapper
        // name is returned, e.g. "int" gives "java.lang.Integer".
        if(!isTypePrimitive(primitiveType))
            return primitiveType;
        else
            return ((Class)WRAPPER_PRIMTIVE_MAP.get(primitiveType)).getName();
    }

    /**
     * Determines if a given class implements a given interface
     * 
     * @param potentialSuperClassOrInterfaceName - the class to check for superclass or interface inheritance
     * @param potentialSubClassOrImplementationName - the class to check for subclass or implementation inheritance
     * @param cl - the classloader to use
     * @return true if potentialSuperClassOrInterface is implemented by potentialSubClassOrImplementation
     */
    public static boolean isAssignableFrom(String potentialSuperClassOrInterfaceName, String potentialSubClassOrImplementationName, ClassLoader cl)
    {
        if(logCat.isDebugEnabled()){
            logCat.debug("isAssignableFrom(" + potentialSuperClassOrInterfaceName + ", " + potentialSubClassOrImplementationName + ")");
        }

        // Empty or blank names give false instead of a load failure.
        if(potentialSuperClassOrInterfaceName == null ||
           potentialSuperClassOrInterfaceName.trim().length() == 0 ||
           potentialSubClassOrImplementationName == null ||
           potentialSubClassOrImplementationName.trim().length() == 0){
            //invalid input
            return false;
        }

        try{
            //load classes
            Class potentialSuperClass = createClass(potentialSuperClassOrInterfaceName, cl);
            Class potentialSubClass = createClass(potentialSubClassOrImplementationName, cl);

            return potentialSuperClass.isAssignableFrom(potentialSubClass);
        }
        catch(Throwable t){
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Determines if the given type is an array type.
     *
     * @param type - the type to examine
     * @param cl - the classloader to use
     * @return whether the type is an array
     */
    public static boolean isTypeArray(String type, ClassLoader cl)
    {
        if(type == null || type.trim().length() == 0)
            return false;

        try{
            Class c = createClass(type, cl);
            return c.isArray();
        }
        catch(Throwable t){
            return false;
        }
    }

    /**
     * Determines if the given type is a java.util.List
     * 
     * @param type - the type to check
     * @return true if the passed in type implements java.util.List, false otherwise
     */
    public static boolean isTypeList(String type)
    {
        if(type == null || type.trim().length() == 0)
            return false;
        
        try{
            Class c = createClass(type);
            return List.class.isAssignableFrom(c);
        }
        catch(Throwable t){
            return false;
        }
    }

    /**
     * Determines if the given type is a java.util.Map
     *
     * @param type - the type to check
     * @return true if the passed in type implements java.util.Map, false otherwise
     */
    public static boolean isTypeMap(String type)
    {
        if(type == null || type.trim().length() == 0)
            return false;

        try{
            Class c = createClass(type);
            return Map.class.isAssignableFrom(c);
        }
        catch(Throwable t){
            t.printStackTrace();
            return false;
        }
    }
    
    /**
     * Determines if the given type is a primitive
     * 
     * @param type - the type to check
     * @return true if the passed in type is primitive, false otherwise
     */
    public static boolean isTypePrimitive(String type)
    {
        if(type == null || type.trim().length() == 0)
            return false;

        try{
            Class c = createClass(type);
            return c.isPrimitive();
        }
        catch(Throwable t){
            t.printStackTrace();
            return false;
        }
    }
}
