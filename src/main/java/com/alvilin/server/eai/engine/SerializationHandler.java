/*
 * Contract for handlers that turn a value into a named JDOM element with type and description
 * attributes, and rebuild a value from one.
 */
package com.alvilin.server.eai.engine;

import org.jdom.Element;

/*
        Interface: SerializationHandler
*/
public interface SerializationHandler {
    public Element serialize(Object bean, String propertyName, String propertyType, String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException;

    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException;
}
