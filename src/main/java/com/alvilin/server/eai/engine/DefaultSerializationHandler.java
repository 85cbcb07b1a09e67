/*
 * Serializes an ordinary JavaBean by introspecting its properties and emitting one child element
 * per readable property, each built recursively by the engine. Deserialization instantiates the
 * class and applies each matching child through its setter. The engine's mode decides which
 * properties are written, and its identity tracking handles beans that are reached more than once.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.core.XMLUtilities;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The default serialization strategy, with basic handling of typical Java Beans.
 * This is sufficient for ordinary JavaBeans classes.
 */
public class DefaultSerializationHandler implements SerializationHandler {

    private static final Category logCat =
            Logger.getLogger(DefaultSerializationHandler.class);

    /**
     * Method serialize
     *
     * @param    property            a  Object
     * @param    propertyName        a  String
     * @param    propertyType        a  String
     * @param    propertyDescription a  String
     * @param    engine              a  BeanSerializationEngine
     *
     * @return   an Element
     *
     */
    public Element serialize(Object property,
                               String propertyName,
                               String propertyType,
                               String propertyDescription,
                               BeanSerializationEngine engine) throws BeanSerializationException {


        if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: serialize(), property = " + property +
                    ", propertyName = " + propertyName +
                    ", propertyType = " + propertyType);

        try {
            Element element = new Element(propertyName);
            element.setAttribute("type", (propertyType == null) ? "" : propertyType);
            element.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);

            Class propertyClass = property.getClass();

            // The cached BeanInfo stops at Object, so properties inherited from Object, such as
            // class, are not serialized.
            BeanInfo beanInfo = BeanSerializationEngine.getBeanInfo(propertyClass);

            PropertyDescriptor[] properties =
                    beanInfo.getPropertyDescriptors();
            Element[] children = new Element[properties.length];
            for (int i = 0; i < properties.length; i++) {

                // isDisplayable rejects properties that have no read method, then filters by the
                // engine mode. For example, MODE_READ_WRITE_PROPERTIES_ONLY skips a getter that
                // has no setter.
                if (!engine.isDisplayable(properties[i])) continue; // process next property
                if (properties[i].getReadMethod() == null) continue; // process next property

                Method method = properties[i].getReadMethod();

                // p represents the property, not any object tree inside the property!
                Object p = null;

                // If the getter throws IllegalAccessException, for instance a public method
                // declared on a non-public class, it is made accessible and retried once. A second
                // failure propagates and is wrapped.
                try {
                    p = method.invoke(property);
                } catch (IllegalAccessException iae) {
                    method.setAccessible(true);
                    p = method.invoke(property);

                }

                // for a null property the declared type is stored
                BeanInfo bi = p == null ? null : Introspector.getBeanInfo(p.getClass());
                // A non-null value takes its description from the bean descriptor of its own
                // class, which is introspected without the cache. A null value keeps the
                // property's own description and its declared type name.
                String desc = bi == null ?
                        properties[i].getShortDescription() : bi.getBeanDescriptor().getShortDescription();
                String type = p == null ?
                        (properties[i].getPropertyType().getName()) : p.getClass().getName();
                // Each child is named after its property, so a bean with getName and getAge
                // produces children named name and age.
                element.addContent(engine.bean2Element(p, properties[i].getName(),
                        type, desc));

            } // for i

            return element;
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }
    }


    /**
     * Method deserialize
     *
     * @param    element             an Element
     * @param    beanClass           a  Class
     * @param    engine              a  BeanSerializationEngine
     *
     * @return   a Object
     *
     */
    public Object deserialize(Element element,
                                       Class beanClass,
                                       BeanSerializationEngine engine) throws BeanSerializationException {
        try {
            // beanClass needs an accessible no-argument constructor. Properties that have no
            // matching child keep whatever values that constructor sets.
            Object bean =
                    beanClass.newInstance();
            BeanInfo beanInfo =
                    BeanSerializationEngine.getBeanInfo(beanClass);
            PropertyDescriptor[] props =
                    beanInfo.getPropertyDescriptors();
            for (int i = 0; i < props.length; i++) {
                Element child = null;
                // getChild returns the first child with the property's name. Children that match
                // no property are ignored.
                if ((child = element.getChild(props[i].getName())) != null) {
                    if (logCat.isDebugEnabled()) {
                        String xml = child == null ? null : XMLUtilities.getXMLAsString(child);
                        logCat.debug("child xml = " + xml);
                    }
                    Object childBean =
                            engine.element2Bean(child);
                    // A null result is never passed to a primitive setter, because reflection
                    // cannot unbox null. Such properties keep their constructed default, and
                    // properties without a setter are skipped.
                    if (props[i].getWriteMethod() != null
                            && (childBean != null || !props[i].getPropertyType().isPrimitive()))
                        props[i].getWriteMethod().invoke(bean, childBean);
                }
            }
            return bean;
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }
    }
}
