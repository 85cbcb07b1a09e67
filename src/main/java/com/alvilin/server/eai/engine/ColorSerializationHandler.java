package com.alvilin.server.eai.engine;

import java.awt.Color;

import org.jdom.Element;

/**
 * An example of syntax-specific serializaton handler.  Colors are encoded as
 * the RGB number.
 */
public class ColorSerializationHandler implements SerializationHandler {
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
     @throws  BeanSerializationException 
     */
    public Element serialize(Object bean,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {
        Color color = (Color) bean;
        Element element = new Element(propertyName);
        // Null type or description is written as an empty attribute, so both attributes are always
        // present.
        element.setAttribute("type", (propertyType == null) ? "" : propertyType);
        element.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);
        // Stored as the packed int from getRGB, alpha in the top byte; opaque red is 0xFFFF0000,
        // written as -65536.
        element.setText(String.valueOf(color.getRGB()));
        return element;
    }


    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) throws BeanSerializationException {
        // Text is trimmed before parsing. Color(int) reads only the low 24 bits as RGB and gives
        // an opaque color, so -65536 gives opaque red.
        Color color = new Color(Integer.parseInt(element.getTextTrim()));
        return color;
    }
}
