/*
 * Converts a java.awt.Point to and from a JDOM element whose x and y child elements hold the
 * integer coordinates as text; serialize builds that element and deserialize reads the two
 * children back into a new Point.
 */
package com.alvilin.server.eai.engine;

import java.awt.Point;

import org.jdom.Element;

public class PointSerializationHandler implements SerializationHandler {
    /*
        Serialize a Point instance.
     */
    public Element serialize(Object bean, String propertyName, String propertyType, String propertyDescription, BeanSerializationEngine engine) throws BeanSerializationException {
        Point point = (Point)bean;
        Element beanNode = new Element(propertyName);
        // A null type or description is written as an empty attribute value.
        beanNode.setAttribute("type", (propertyType == null) ? "" : propertyType);
        beanNode.setAttribute("description", (propertyDescription == null) ? "" : propertyDescription);

        Element propNode = new Element("x");
        // getX returns a double, cast back to int; e.g. Point(3, -7) gives x text 3 and y text -7.
        propNode.setText(String.valueOf((int) point.getX()));
        beanNode.addContent(propNode);

        propNode = new Element("y");
        propNode.setText(String.valueOf((int) point.getY()));
        beanNode.addContent(propNode);
      return beanNode;
  }
    /*
        Deserialize a JDOM element into a Point object
     */
    public Object deserialize(Element element, Class beanClass, BeanSerializationEngine engine) throws BeanSerializationException {
            // If the x or y child is missing, getChild returns null and this call fails; text that
            // is not an integer throws NumberFormatException, which is not wrapped.
            Point point = new Point(Integer.parseInt(element.getChild("x").getTextTrim()),
                                    Integer.parseInt(element.getChild("y").getTextTrim()));
            return point;
    }

}
