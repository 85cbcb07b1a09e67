package com.alvilin.server.eai.engine;

import java.io.File;

import org.jdom.Element;

/**
 * An example of syntax-specific serializaton handler.  This serialization
 * handler converts all Files into absolute pathnames
 */
public class FileSerializationHandler implements SerializationHandler {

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
                               BeanSerializationEngine engine) {
        File file = (File) bean;
        Element element = new Element(propertyName);
        // Null type or description is written as an empty attribute, so both attributes are always
        // present.
        element.setAttribute("type", (propertyType == null) ? "" : propertyType);
        element.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);
        // Relative paths resolve against the working directory at write time; "data/x.txt" run
        // from /srv is written as "/srv/data/x.txt".
        element.setText(file.getAbsolutePath());
        return element;
    }


    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) {
        // Surrounding whitespace is trimmed; the path is used as written, with nothing checking
        // that it exists.
        File file = new File(element.getTextTrim());
        return file;
    }

}
