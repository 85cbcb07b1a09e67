/*
 * Writes a Throwable as an element holding one child per displayable bean property, then a
 * toString child and a stackTrace child with the printed trace. Each property value goes back
 * through the engine's bean2Element, so nested values such as a cause are serialized by whatever
 * handler fits them. Reading a Throwable back is not supported.
 */
package com.alvilin.server.eai.engine;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdom.Element;

/*
    Serializes a Throwable's properties, toString and stack trace into a JDOM element
 */
public class ThrowableSerializationHandler implements SerializationHandler {

    public Element serialize(Object bean, String propertyName, String propertyType,  String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException {
        try {
            Throwable throwable = (Throwable) bean;
            Element beanNode =  new Element(propertyName);
            beanNode.setAttribute("type", (propertyType == null) ? "" : propertyType);
            beanNode.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);

            Class propertyClass = throwable.getClass();
            // Properties come from the engine's BeanInfo for the exception's runtime class.
            BeanInfo beanInfo = BeanSerializationEngine.getBeanInfo(propertyClass);

            PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
            Element[] children = new Element[properties.length];
            for (int i = 0; i < properties.length; i++)
            {
                // Properties the engine does not mark as displayable are skipped.
                if (!engine.isDisplayable(properties[i]))
                    continue;
                Object p = properties[i].getReadMethod().invoke(throwable);
                // Description and type come from the value's runtime class when it is non-null,
                // otherwise from the declared property; e.g. a null cause gets type
                // java.lang.Throwable and the property's own short description.
                BeanInfo bi = (p == null) ? null : Introspector.getBeanInfo(p.getClass());

                String desc = (bi == null)
                    ? properties[i].getShortDescription()
                    : bi.getBeanDescriptor().getShortDescription();
                String type		= (p == null)
                    ? properties[i].getPropertyType().getName()
                    : p.getClass().getName();

                beanNode.addContent(engine.bean2Element(p, properties[i].getName(), type, desc));
            }
            Element descriptionElement = new Element("toString");
            descriptionElement.addContent(throwable.toString());
            beanNode.addContent(descriptionElement);


            Element stackTraceElement = new Element("stackTrace");
            StringWriter sw = new StringWriter();
            PrintWriter out = new PrintWriter(sw);
            // The trace is printed into a StringWriter so the whole printed trace, including any
            // causes it lists, becomes the element's text.
            throwable.printStackTrace(out);
            stackTraceElement.addContent(sw.toString());
            beanNode.addContent(stackTraceElement);
            return beanNode;

        } catch (Exception e) {
            // Failures from invoking getters or from introspection are wrapped in
            // BeanSerializationException.
            throw new BeanSerializationException(e);
        }
    }

    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException {
        throw new UnsupportedOperationException("Method deserialize() not yet implemented.");
    }
}
