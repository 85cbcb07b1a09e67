/*
 * Base for mappers that write bean properties out as XML. mapProperty reads a value through the
 * stored getter by reflection, and subclasses turn each non-null value into an element via
 * mapObject.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class PropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger( PropertyMapper.class.getName() );
    /**
     * Shared empty argument list for invoking no-argument getters.
     */
    private static Object[] emptyArray = new Object[0];
    protected String name = null;
    protected Method m = null;

    public PropertyMapper(String name, Method m) {
        this.name = name;
        this.m = m;
    }

    protected Object getPropertyValue(Object o) throws MapperException {
        // Reflection failures, including a null getter method, are rethrown as MapperException
        // with the original as cause. An exception thrown by the getter itself arrives wrapped in
        // InvocationTargetException.
        try {
            return m.invoke(o, PropertyMapper.emptyArray );
        } catch (IllegalAccessException iae) {
            throw new MapperException("IllegalAccessException", iae);
        } catch (IllegalArgumentException iarge) {
            throw new MapperException("IllegalArgumentException", iarge);
        } catch (InvocationTargetException ite) {
            throw new MapperException("InvocationTargetException", ite);
        } catch (NullPointerException npe) {
            throw new MapperException("NullPointerException", npe);
        } catch (ExceptionInInitializerError eiie) {
            throw new MapperException("ExceptionInInitializerError", eiie);
        }
    }

    public Element mapProperty(Object o) throws MapperException {
        Object value = getPropertyValue(o);
        // Null property values produce no element, so mapObject implementations are never called
        // with null from here.
        if (value == null) return null;
        return mapObject(value);
    }

    public abstract Element mapObject(Object propertyValue) throws MapperException;


}
