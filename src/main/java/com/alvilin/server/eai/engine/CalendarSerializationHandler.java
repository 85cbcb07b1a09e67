/*
 * Serializes Calendar objects by reading their "time" bean property through reflection and nesting
 * that value as a single child element built by the engine. The outer element carries the name,
 * type and description it is given. The child is named after the property and typed by the value
 * it holds at runtime.
 */
package com.alvilin.server.eai.engine;

import java.beans.PropertyDescriptor;
import java.util.Calendar;

import org.jdom.Element;

/**
 * Serialization strategy for objects of type Calendar.
 */
public class CalendarSerializationHandler implements SerializationHandler {
    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#serialize(java.lang.Object, java.lang.String, java.lang.String, java.lang.String, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Element serialize(Object bean,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {


        try {
            Calendar calendar = (Calendar) bean;

            Element element = new Element(propertyName);
            element.setAttribute("type", propertyType);
            element.setAttribute("description", propertyDescription);

            // PropertyDescriptor resolves getTime and setTime on the concrete class. On a
            // Calendar, getTime yields a Date, so the child element is typed java.util.Date.
            PropertyDescriptor timePropertyDescriptor =
                    new PropertyDescriptor("time", calendar.getClass());
            Object timeProperty =
                    timePropertyDescriptor.getReadMethod().invoke(calendar);

            // The runtime class of the value is preferred. Only a null value falls back to the
            // declared type name from the descriptor.
            String timePropertyType = timeProperty == null ? timePropertyDescriptor.getPropertyType().getName() : timeProperty.getClass().getName();
            // The four-argument engine call keeps the property name as the element name. It still
            // passes through the engine's identity map, which tracks objects that are reached more
            // than once.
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
