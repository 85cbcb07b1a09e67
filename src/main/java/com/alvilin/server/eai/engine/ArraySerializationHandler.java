/*
 * Converts Java arrays of any component type to and from JDOM elements, handing each slot to the
 * engine so that nested beans, nulls and repeated objects follow the engine's rules. Serialization
 * emits one child named "element" per slot in index order. Deserialization builds an array sized
 * by the child count and fills it in document order.
 */
package com.alvilin.server.eai.engine;

import java.lang.reflect.Array;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Serialization strategy for objects of type [] (Java arrays).
 */
public class ArraySerializationHandler implements SerializationHandler {

    private static final Category logCat =
            Logger.getLogger(ArraySerializationHandler.class);

    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#serialize(java.lang.Object, java.lang.String, java.lang.String, java.lang.String, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Element serialize(Object bean,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {

        Element element = new Element(propertyName);
        element.setAttribute("type", propertyType);
        element.setAttribute("description", propertyDescription);

        // Array reflection works the same way for primitive and object arrays. For example,
        // int[]{3,5} gives a length of 2, and Array.get boxes each slot, so each child carries
        // type java.lang.Integer.
        int length = Array.getLength(bean);

        for(int i=0;i<length;i++) {
            Object obj = Array.get(bean, i);
            element.addContent(engine.bean2Element(obj, "element"));
        } // for i

        return element;

    }

    /* (non-Javadoc)
     * @see com.alvilin.server.eai.engine.SerializationHandler#deserialize(org.jdom.Element, java.lang.Class, com.alvilin.server.eai.engine.BeanSerializationEngine)
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine)
            throws BeanSerializationException {

        // beanClass must be an array class. The number of children, counted regardless of their
        // names, fixes the array length, and Array.set unboxes wrappers into primitive slots.
        Class arrayItemClass = beanClass.getComponentType();
        Object array = Array.newInstance(arrayItemClass, element.getChildren().size());
        int i = 0;

        for(Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
            Element arrayElement = (Element) iter.next();
            Object childBean = engine.element2Bean(arrayElement);
            Array.set(array, i, childBean);
            i++;
        } // for iter

        return array;

    }

}
