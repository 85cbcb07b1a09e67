/*
 * Base for mappers that read XML back into beans. Subclasses turn an element into a value via
 * unmapObject. mapElement checks the element's name and stores that value on a target object by
 * invoking the stored setter reflectively. A null value leaves the property untouched.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class ElementMapper {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger( ElementMapper.class.getName() );
    private String name = null;
    private Method m = null;

    public ElementMapper(String name, Method m) {
        this.name = name;
        this.m = m;
    }

    public String getName() {
        return name;
    }

    protected void setPropertyValue(Object o, Object value) throws MapperException {
        // Reflection failures are rethrown as MapperException with the cause kept. These include a
        // null setter and a value of the wrong type.
        try {
            m.invoke(o, new Object[] {value} );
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

    public void mapElement( Object o, Element e ) throws MapperException {
        if (!e.getName().equals(name) )
            throw new MapperException("Wrong element name, expecting " + name + " got " + e.getName());
        Object value = unmapObject(e);
        // A null from unmapObject, e.g. for blank date text, skips the setter, so a primitive
        // setter is never handed null here.
        if (value != null) {
            setPropertyValue(o, value);
        }
    }


    public abstract Object unmapObject(Element e) throws MapperException;


}
