package com.alvilin.server.eai.engine;

import com.alvilin.core.Classes;

import java.util.Iterator;
import java.util.List;

import javax.resource.cci.Record;

import org.jdom.Element;

/**
 * Serialization strategy for objects of type List and Record
 */
public class ListSerializationHandler implements SerializationHandler {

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
     * @exception BeanSerializationException if something goes wrong
     */
    public Element serialize(Object bean,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {

        List list = (List) bean;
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
            String description = recordShortDescription == null ? propertyDescription : recordShortDescription;
            element.setAttribute("description", description);
            // The record name goes in a "name" child. deserialize reads it with getChildText and
            // collects only "element" children, so it never becomes a list item.
            String recordName = ((Record) bean).getRecordName();
            // null recordName is OK
            element.addContent(engine.bean2Element(recordName, "name"));
        } else {
            element.setAttribute("description", propertyDescription);
        }

        for (Iterator listElements =
                list.iterator(); listElements.hasNext();) {
            // Items are written in iterator order, each under the fixed name "element".
            element.addContent(engine.bean2Element(listElements.next(), "element"));
        } // for listElements

        return element;
    }


    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) throws BeanSerializationException {

        try {
            // beanClass needs a public no-arg constructor; instantiation and cast failures are
            // wrapped by the catch.
            List list = (List) beanClass.newInstance();

            int i = 0;

            // Only "element" children become items, added by index so the serialized order is
            // kept; other children are skipped.
            for (Iterator iter = element.getChildren("element").iterator(); iter.hasNext();) {
                Element listElement = (Element) iter.next();
                list.add(i, engine.element2Bean(listElement));
                i++;
            } // for iter

            // The description attribute holds either the record short description or the property
            // description. So a record written without a short description gets the property
            // description back.
            if (Classes.isAssignableFrom("javax.resource.cci.Record",
                    beanClass.getName(),
                    Thread.currentThread().getContextClassLoader())) {

                ((Record) list).setRecordName(element.getChildText("name"));

                ((Record) list).setRecordShortDescription(element.getAttributeValue("description"));
            }

            return list;
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }

    }


}
