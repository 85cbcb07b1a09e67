/*
 * Serializes Date objects by reading their "time" bean property reflectively and nesting the
 * resulting value as one child element produced by the engine. The outer element takes the given
 * name, type and description unchanged.
 */
package com.alvilin.server.eai.engine;

import java.beans.PropertyDescriptor;
import java.util.Date;

import org.jdom.Element;

/**
 * Serialization strategy for objects of type DATE.
 */
public class DateSerializationHandler implements SerializationHandler {
    /**
     * Method serialize
     *
     * @param    bean                a  Object
     * @param    propertyName        a  String
     * @param    propertyType        a  String
     * @param    propertyDescription a  String
     * @param    engine              a  BeanSerializationEngine
     *
     * @return   an Element
     *
     */
    public Element serialize(Object bean,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {
        // Any failure is rethrown wrapped in BeanSerializationException. This includes a
        // ClassCastException when the bean is not a Date, and any introspection or invocation
        // error.
        try {
            Date date = (Date) bean;
            Element element = new Element(propertyName);
            element.setAttribute("type", propertyType);
            element.setAttribute("description", propertyDescription);

            // For a Date, getTime returns a primitive long, so invoke hands back a boxed Long. A
            // Date of 1000 ms therefore yields a child named time with type java.lang.Long.
            // Subclasses resolve the accessors through their own runtime class.
            PropertyDescriptor timePropertyDescriptor =
                    new PropertyDescriptor("time", date.getClass());
            Object timeProperty =
                    timePropertyDescriptor.getReadMethod().invoke(date);
            String timePropertyType = timeProperty == null ? timePropertyDescriptor.getPropertyType().getName() : timeProperty.getClass().getName();
            // When a descriptor has no short description set, java.beans falls back to its display
            // name, which in turn defaults to the property name, time.
            element.addContent(engine.bean2Element(timeProperty,
                    timePropertyDescriptor.getName(),
                    timePropertyType,
                    timePropertyDescriptor.getShortDescription()));

            return element;
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }

    }

    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) throws BeanSerializationException {
        throw new UnsupportedOperationException("Method deserialize() not yet implemented.");
    }


}
