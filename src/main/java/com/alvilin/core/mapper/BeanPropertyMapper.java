package com.alvilin.core.mapper;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class BeanPropertyMapper extends PropertyMapper {
    public static final String fileVersion = "#%#Id#%#";

    public static final Category logCat = Logger.getLogger(BeanPropertyMapper.class.getName());

    protected Class klass = null;
    /**
     * Filled once in setup, in the order introspection reports the descriptors. The order of the
     * child elements follows it.
     */
    protected PropertyMapper[] maps = new PropertyMapper[0];
    /**
     * The bean mapper this one maps a property of, or null for a top-level mapper.
     */
    private BeanPropertyMapper outer = null;
    /**
     * A mapper further out for the same class, whose property mappers this one writes with, or null.
     */
    private BeanPropertyMapper same = null;

    public BeanPropertyMapper(String name, Class klass) throws MapperException {
        super(name, (Method)null);
        this.klass = klass;
        setup();
    }

    BeanPropertyMapper(String name, Method m, Class klass, BeanPropertyMapper outer) throws MapperException {
        super(name, m);
        this.klass = klass;
        this.outer = outer;
        same = outer;
        while (same != null && same.klass != klass) same = same.outer;
        // A class already being mapped further out (a property of its own type, or types that
        // refer to each other) uses that mapper's property mappers instead of building them again.
        if (same == null) setup();
    }

    private void setup() throws MapperException {
        try {
            BeanInfo info = Introspector.getBeanInfo(klass);
            PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
            ArrayList workingMaps = new ArrayList(descriptors.length);
            for (int i = 0; i<descriptors.length; i++) {
                Method readMethod = descriptors[i].getReadMethod();
                if (readMethod != null) {
                    Class declaringClass = readMethod.getDeclaringClass();
                    // skip getters inherited from Object, such as getClass()
                    if (declaringClass!=Object.class) {

                        PropertyMapper mapper = chooseMap(descriptors[i].getName(), readMethod);
                        if (mapper != null) workingMaps.add(mapper);
                    }
                }
            }
            maps = (PropertyMapper[])workingMaps.toArray(new PropertyMapper[workingMaps.size()]);
        } catch (IntrospectionException ie) {
            throw new MapperException("IntrospectionException", ie);
        }
    }

    private PropertyMapper chooseMap(String name, Method readMethod) throws MapperException {
        if (logCat.isDebugEnabled()) logCat.debug("chooseMap("+name+", "+readMethod+")");
        Class propertyClass = readMethod.getReturnType();
        return chooseMap(name, readMethod, propertyClass);
    }

    /**
     * TODO: should treat primitives and regular object differently, for example:
     * always have a blank and non-blank mapper for primitives, and blank mapper only for objects.
     * also, need to allow for null-valued elements
     */
    private PropertyMapper chooseMap(String name, Method readMethod, Class propertyClass) throws MapperException {
        // Mirrors the type choice on the element side, so each child written here can be read back
        // by the element mapper for the same property type.
        if (propertyClass.isArray()) {
            return  new ArrayPropertyMapper(name, readMethod,
                                    chooseMap("element", null, propertyClass.getComponentType()));
        } else if (propertyClass == String.class) {
            return new StringPropertyMapper(name, readMethod);
        } else if (propertyClass == Integer.TYPE || propertyClass == Integer.class) {
            return new IntegerPropertyMapper(name, readMethod);
        } else if (propertyClass == Boolean.TYPE || propertyClass == Boolean.class) {
            return new BooleanPropertyMapper(name, readMethod);
        } else if (propertyClass == Date.class) {
            return new DatePropertyMapper(name, readMethod);
        } else if (propertyClass == BigDecimal.class) {
            return new BigDecimalPropertyMapper(name, readMethod);
        } else if (Map.class.isAssignableFrom(propertyClass)) {
            return new MapPropertyMapper(name, readMethod);
        } else {
            return new BeanPropertyMapper(name, readMethod, propertyClass, this);
        }
    }

    public Element mapProperty(Object o) throws MapperException {
        // A top-level bean mapper has no getter, so it must be used through mapObject or mapBean.
        if (m==null) throw new MapperException("Can't call map without a method");
        return super.mapProperty(o);
    }

    public Element mapObject(Object o) throws MapperException {
        // A null bean gives no element, so a parent leaves this property out.
        if (o == null) return null;
        Element el = new Element(name);
        PropertyMapper[] maps = same != null ? same.maps : this.maps;
        for (int i=0; i<maps.length; i++) {
            Element child = maps[i].mapProperty(o);
            // Properties whose getter returns null are left out rather than written empty.
            if (child != null) el.addContent(child);
        }
        return el;
    }


    public Element mapBean(Object b) throws MapperException {
        Element results = mapObject(b);
        if (results == null ) return null;
        return results;
    }

}
