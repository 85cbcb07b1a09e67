/*
 * Stores a URL as the text of its element in external form and rebuilds it by parsing the trimmed
 * text.
 */
package com.alvilin.server.eai.engine;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Element;

/*
        Serialization Handler for URL objects
*/
public class URLSerializationHandler  implements SerializationHandler {

    public Element serialize(Object bean, String propertyName, String propertyType, String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException {
        URL url = (URL)bean;
        Element beanNode = new Element(propertyName);
        beanNode.setAttribute("type", (propertyType == null) ? "" : propertyType);
        beanNode.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);
        // toExternalForm writes the whole URL string, protocol included, so the constructor below
        // can parse it back.
        beanNode.setText(url.toExternalForm());
        return beanNode;
    }

    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException {
        try {
            // Text that is not a valid URL, empty text included, raises MalformedURLException,
            // which is wrapped as BeanSerializationException.
            URL url = new URL(element.getTextTrim());
            return url;
        } catch (MalformedURLException mue) {
            throw new BeanSerializationException(mue);
        }
    }
}
