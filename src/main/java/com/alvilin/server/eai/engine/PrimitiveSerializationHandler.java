/*
 * Writes primitive, wrapper and other simple values as a JDOM element holding their toString text,
 * and reads them back by matching the requested class against each primitive type, falling back to
 * a constructor that takes one String. Serializing also reports the new node to the engine as a
 * leaf through fireOnLeafEncountered.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.server.eai.util.LeafEncounteredEvent;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;
import org.jdom.Element;

/*
    Handler for serializing and deserializing primitives
*/
public class PrimitiveSerializationHandler implements SerializationHandler {
    /*
        logger for this class
     */
    private static final Logger log = Logger.getLogger(PrimitiveSerializationHandler.class);

    /*
        serialize primitive types
     */
    public Element serialize(Object primitive, String propertyName, String propertyType, String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException {
        Element primitiveNode = new Element(propertyName);
        primitiveNode.setAttribute("type", propertyType);
        primitiveNode.setAttribute("description", propertyDescription);
        primitiveNode.setText(primitive.toString());

        // The event fires after the text is set, so listeners receive the finished node.
        engine.fireOnLeafEncountered(new LeafEncounteredEvent(this, primitiveNode));
        return primitiveNode;
    }

    /*
        deserialize primitive types
     */
    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException {
        try {
            // Empty text yields null whatever the class, so an empty String property also comes
            // back as null rather than an empty string.
            if (element.getText() == null || "".equals(element.getText())) {
                 return null;
            } else if (int.class.equals(beanClass)) {
                return Integer.valueOf(element.getText());
            } else if (char.class.equals(beanClass)) {
                // Only the first character is kept; text ab gives 'a'.
                return Character.valueOf(element.getText().charAt(0));
            } else if (short.class.equals(beanClass)) {
                return Short.valueOf(element.getText());
            } else if (long.class.equals(beanClass)) {
                return Long.valueOf(element.getText());
            } else if (double.class.equals(beanClass)) {
                return Double.valueOf(element.getText());
            } else if (float.class.equals(beanClass)) {
                return Float.valueOf(element.getText());
            } else if (boolean.class.equals(beanClass)) {
                // Boolean.valueOf gives true only for the text true in any letter case; any other
                // text, such as yes, gives false.
                return Boolean.valueOf(element.getText());
            } else if (byte.class.equals(beanClass)) {
                return Byte.valueOf(element.getText());
            }  else if (String.class.equals(beanClass)) {
                return element.getText();
            } else {
                // Any other class, wrapper classes such as Integer included because they are not
                // equal to int.class, needs a public constructor taking one String; e.g.
                // BigDecimal with text 1.50 gives new BigDecimal("1.50").
                Constructor constructor = beanClass.getConstructor(new Class[]{String.class});
                return constructor.newInstance(new Object[]{element.getText()});
            }

        } catch (Exception e) {
            // Number format errors, a missing constructor and exceptions thrown by that
            // constructor are all wrapped in BeanSerializationException.
            throw new BeanSerializationException(e);
        }
    }

}
