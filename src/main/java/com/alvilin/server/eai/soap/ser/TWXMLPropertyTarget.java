/*
 * Receives each finished child element from a child deserializer and appends it, in completion
 * order, to the parent JDOM element.
 */
package com.alvilin.server.eai.soap.ser;

import org.apache.axis.encoding.Target;
import org.jdom.Element;
import org.xml.sax.SAXException;

public class TWXMLPropertyTarget implements Target
{
  private Element element;
  private String childName;

  public TWXMLPropertyTarget(Element element, String childName)
  {
    this.element = element;
    this.childName = childName;
  }

  public void set(Object value) 
    throws SAXException
  {
    element.addContent((Element) value);
  }

}
