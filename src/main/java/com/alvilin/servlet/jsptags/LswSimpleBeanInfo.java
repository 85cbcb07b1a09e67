package com.alvilin.servlet.jsptags;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This provides a simple mechanism for making the subclasses'
 * getPropertyDescriptors() call super.getPropertyDescriptors(...) reasonably
 * easily, mapping each "z"-prefixed property name to its getZ/setZ accessors.
 */
public class LswSimpleBeanInfo extends SimpleBeanInfo
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(LswSimpleBeanInfo.class.getName());

    public LswSimpleBeanInfo()
    {
    }

    /**
     * Every name drops its first character and gains "getZ"/"setZ". For example, "zRole" maps to
     * getZRole and setZRole. An empty name fails in substring.
     */
    public PropertyDescriptor[] getPropertyDescriptors(
        Class klass, String[] propertyNames)
    {
        try
        {
            PropertyDescriptor[] desc =
                new PropertyDescriptor[propertyNames.length];

            for (int i = 0; i < propertyNames.length; i++)
            {
                desc[i] = new PropertyDescriptor(
                    propertyNames[i], klass,
                    makeGetterName(propertyNames[i]),
                    makeSetterName(propertyNames[i]));
            }

            return desc;
        }
        catch (IntrospectionException ie)
        {
            logCat.error("IntrospectionException", ie);
            // If any one descriptor fails, all are dropped. SimpleBeanInfo then returns null, so
            // the Introspector falls back to reflection.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * The first character is dropped whatever it is.
     */
    private String makeGetterName(String propertyName)
    {
        // hope the propertyName starts with lower case "z"
        return "getZ" + propertyName.substring(1);
    }
    private String makeSetterName(String propertyName)
    {
        // hope the propertyName starts with lower case "z"
        return "setZ" + propertyName.substring(1);
    }
}
