package com.alvilin.core.mapper;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class BeanElementMapper extends ElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(BeanElementMapper.class.getName());

    protected Class klass = null;
    /**
     * Maps an element name, which is the property name, to the mapper that calls that property's
     * setter.
     */
    protected HashMap maps = new HashMap();
    /**
     * The bean mapper this one maps a property of, or null for a top-level mapper.
     */
    private BeanElementMapper outer = null;

    public BeanElementMapper(String name, Class klass) throws MapperException {
        super(name, (Method)null);
        this.klass = klass;
        setup();
    }

    BeanElementMapper(String name, Method m, Class klass, BeanElementMapper outer) throws MapperException {
        super(name, m);
        this.klass = klass;
        this.outer = outer;
        BeanElementMapper same = outer;
        while (same != null && same.klass != klass) same = same.outer;
        // A class already being mapped further out (a property of its own type, or types that
        // refer to each other) shares that mapper's property mappers instead of building them again.
        if (same != null) maps = same.maps;
        else setup();
    }

    /**
     * Introspection runs once, at construction. Nested bean property types are introspected in
     * turn, each by its own mapper, unless a mapper further out already maps that type.
     */
    private void setup() throws MapperException {
        try {
            BeanInfo info = Introspector.getBeanInfo(klass);
            PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
            for (int i = 0; i<descriptors.length; i++) {
                Method writeMethod = descriptors[i].getWriteMethod();
                // Read-only properties are skipped, since unmapping needs a setter.
                if (writeMethod != null) {
                    ElementMapper mapper = getMap(descriptors[i].getName(), writeMethod);
                    if (mapper != null)  {
                        maps.put(mapper.getName(), mapper);
                    }
                }
            }
        } catch (IntrospectionException ie) {
            throw new MapperException("IntrospectionException", ie);
        }
    }

    private ElementMapper getMap(String name, Method writeMethod) throws MapperException {
        Class[] parameterTypes = writeMethod.getParameterTypes();
        // Only one-argument setters are mapped. Setters with two or more parameters are skipped
        // with a debug note.
        if (parameterTypes.length != 1) {
            if (parameterTypes.length>0 && logCat.isDebugEnabled()) logCat.debug("Can not handle writeMethod " + writeMethod + " too many parameters");
            return null;
        }
        return getMap(name, writeMethod, parameterTypes[0]);
    }

    /**
     * TODO: should treat primitives and regular object differently, for example:
     * always have a blank and non-blank mapper for primitives, and blank mapper only for objects.
     * also, need to allow for null-valued elements
     */
    private ElementMapper getMap(String name, Method writeMethod, Class propertyClass) throws MapperException {
        // Order matters: arrays are tested first, and any type not matched falls through to a
        // nested bean mapper. Primitive and boxed int or boolean share one mapper.
        if (propertyClass.isArray()) {
            // Array components are read as children named "element" with no setter, because only
            // unmapObject is called on them.
            return  new ArrayElementMapper(name, writeMethod,
                                    getMap("element", null, propertyClass.getComponentType()),
                                    propertyClass.getComponentType());
        } else if (propertyClass == String.class) {
            return new StringElementMapper(name, writeMethod);
        } else if (propertyClass == Integer.TYPE || propertyClass == Integer.class) {
            return new IntegerElementMapper(name, writeMethod);
        } else if (propertyClass == Boolean.TYPE || propertyClass == Boolean.class) {
            return new BooleanElementMapper(name, writeMethod);
        } else if (propertyClass == Date.class) {
            return new DateElementMapper(name, writeMethod);
        } else if (propertyClass == BigDecimal.class) {
            return new BigDecimalElementMapper(name, writeMethod);
        } else if (Map.class.isAssignableFrom(propertyClass)) {
            return new MapElementMapper(name, writeMethod);
        } else {
            return new BeanElementMapper(name, writeMethod, propertyClass, this);
        }
    }

    public Object mapBean(Element e) throws MapperException {
        // The top-level entry point. It takes no target object and returns the new bean, while
        // mapElement sets a property on an existing one.
        if (!e.getName().equals(getName()))
            throw new MapperException("Wrong element name, got " + e.getName() + " was expecting " + getName());
        return unmapObject(e);
    }

    public Object unmapObject(Element e) throws MapperException {
        if (e == null) return null;
        // need to create the object first
        Object o = null;
        try {
            // Requires an accessible no-argument constructor on klass.
            o = klass.newInstance();
        } catch (InstantiationException ie) {
            throw new MapperException("InstantiationException", ie);
        } catch (IllegalAccessException iae) {
            throw new MapperException("IllegalAccessException", iae);
        }
        List children = e.getChildren();
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element child = (Element) it.next();
            ElementMapper map = (ElementMapper)maps.get(child.getName());
            // Children with no matching writable property are ignored without error.
            if (map == null) continue;
            if (logCat.isDebugEnabled()) logCat.debug("mapping " + map.getName());
            map.mapElement(o, child);
        }
        return o;
    }

}
