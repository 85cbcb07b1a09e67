package com.alvilin.server.eai.engine;

import org.jdom.Element;

/**
 * A handler for when the object of the structure is an Element
 */
public class ElementSerializationHandler implements SerializationHandler {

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
        Element element = new Element(propertyName);
        // This marker is the only attribute on the wrapper; no type or description is written.
        element.setAttribute("isElementValue", "true");
        try {
            // JDOM refuses to add an Element that already has a parent, and a non-Element bean
            // fails the cast; both end up wrapped.
            element.addContent((Element) bean);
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
        // Returns a detached deep copy of the element passed in, so the result can be attached
        // elsewhere without touching the source document.
        return (((Element) element.clone()));
    }


}
