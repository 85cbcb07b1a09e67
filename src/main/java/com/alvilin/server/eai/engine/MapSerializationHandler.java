/*
 * Converts Map instances, including those that are also JCA Records, to and from JDOM elements.
 * Each entry becomes an "entry" child that holds engine-serialized key and value children, with
 * the key's string form also stored as an attribute. Records additionally carry their name as a
 * child and their short description as the element description. Deserialization instantiates the
 * recorded class, reloads the entries in document order and then restores the Record fields.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.core.Classes;

import java.util.Iterator;
import java.util.Map;

import javax.resource.cci.Record;

import org.jdom.Element;

/**
 * Serialization strategy for objects of type Map and Record.
 */
public class MapSerializationHandler implements SerializationHandler {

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
        Map map = (Map) bean;
        Element element = new Element(propertyName);
        element.setAttribute("type", propertyType);

        // if it is a JCA Record
        if (Classes.isAssignableFrom("javax.resource.cci.Record",
                bean.getClass().getName(),
                Thread.currentThread().getContextClassLoader())) {
            // if the recordShortDescription is specified, then it
            // takes precedence over the given property description.
            String recordShortDescription =
                    ((Record) bean).getRecordShortDescription();
            // When the Record's short description is null, the given property description is
            // written instead. A round trip then sets the Record's description to that property
            // description.
            String description = recordShortDescription == null ? propertyDescription : recordShortDescription;

            element.setAttribute("description", description);
            // The record name is passed through the engine under the element name "name".
            // Deserialization reads it back as that child's text.
            element.addContent(engine.bean2Element(((Record) bean).getRecordName(), "name"));

        } else {
            element.setAttribute("description", propertyDescription);
        }

        for (Iterator entries =
                map.entrySet().iterator(); entries.hasNext();) {
            Map.Entry entry = (Map.Entry) entries.next();

            Element mapEntryElement = new Element("entry");
            // The key attribute uses toString, so an Integer key of 7 gives key="7". The typed key
            // child still records java.lang.Integer.
            mapEntryElement.setAttribute("key", entry.getKey().toString());
            mapEntryElement.setAttribute("description", "Map Entry");
            mapEntryElement.addContent(
                    engine.bean2Element(entry.getKey(), "key")
            );
            mapEntryElement.addContent(
                    engine.bean2Element(entry.getValue(), "value"));
            element.addContent(mapEntryElement);
        }
        return element;
    }


    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) throws BeanSerializationException {

        try {
            // beanClass must be a Map type with an accessible no-argument constructor.
            Map map = (Map) beanClass.newInstance();

            for (Iterator iter = element.getChildren("entry").iterator(); iter.hasNext();) {
                Element mapEntryElement = (Element) iter.next();

                Element keyElement = null;
                Object key = null;
                // A typed key child is preferred. Entries that carry only the key attribute load
                // with that attribute's text as a String key.
                if (mapEntryElement.getChild("key") != null) {
                    keyElement = mapEntryElement.getChild("key");
                    key = engine.element2Bean(keyElement);
                } else {
                    key = mapEntryElement.getAttributeValue("key");
                }

                // A missing value child passes null to element2Bean, which returns null, so the
                // entry maps to null.
                Element valueElement = mapEntryElement.getChild("value");
                Object value = engine.element2Bean(valueElement);
                // When two entries deserialize to equal keys, put keeps the value from the later
                // one.
                map.put(key, value);
            } // for iter

            // if it is a JCA Record
            if (Classes.isAssignableFrom("javax.resource.cci.Record",
                    beanClass.getName(),
                    Thread.currentThread().getContextClassLoader())) {
                ((Record) map).setRecordName(element.getChildText("name"));
                ((Record) map).setRecordShortDescription(element.getAttributeValue("description"));

            }

            return map;
        } catch (Exception e) {

            throw new BeanSerializationException(e);
        }

    }
}
