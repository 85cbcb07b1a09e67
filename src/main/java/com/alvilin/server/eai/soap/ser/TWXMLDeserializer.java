/*
 * Rebuilds an incoming XML fragment as a JDOM element tree during Axis SAX parsing. onStartElement
 * creates the element and copies its attributes. onStartChild gives each child a new deserializer
 * whose target appends the finished child element to this one. onEndElement adds the buffered
 * text, so an element's text comes after its child elements.
 */
package com.alvilin.server.eai.soap.ser;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.message.SOAPHandler;
import org.apache.commons.logging.Log;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Deserializer for xml schema elements. TWXMLDeserializer builds up a JDOM
 * object corresponding to a schema element.
 *
 */
public class TWXMLDeserializer extends DeserializerImpl implements Serializable
{
  protected static Log log = LogFactory.getLog(TWXMLDeserializer.class.getName());

  private QName xmlType;

  /**
   * Holds the text gathered by characters until onEndElement; reset empties it.
   */
  private StringBuffer buf = new StringBuffer();

  public TWXMLDeserializer()
  {
  }

  public TWXMLDeserializer(QName xmlType)
  {
    this.xmlType = xmlType;
  }

  public SOAPHandler onStartChild(String namespace, String localName,
                                  String prefix, Attributes attributes,
                                  DeserializationContext context)
          throws SAXException
  {
    // The child's target captures value here, so onStartElement must already have set it to this
    // element.
    TWXMLDeserializer handler = new TWXMLDeserializer(this.xmlType);

    TWXMLPropertyTarget target = new TWXMLPropertyTarget((Element)value, localName);
    handler.registerValueTarget(target);
    return handler;
  }

  public void onStartElement (String namespace, String localName,
                              String prefix, Attributes attributes,
                              DeserializationContext context)
          throws SAXException
  {
      // The element and each attribute keep their own namespace and prefix.
      Element jdomElement = new Element(localName, Namespace.getNamespace(prefix, namespace));
      value = jdomElement;

      for (int i = 0; i < attributes.getLength(); i++)
      {
        String attrQName = attributes.getQName(i);
        // The prefix is the part of the attribute's qualified name before the first colon, so
        // "xsi:type" gives "xsi"; an unprefixed name gets an empty prefix.
        int colon = attrQName.indexOf(':');
        Attribute jdomAttribute = 
          new Attribute(attributes.getLocalName(i), attributes.getValue(i),
                        Namespace.getNamespace(colon > 0 ? attrQName.substring(0, colon) : "",
                                               attributes.getURI(i)));
        jdomElement.setAttribute(jdomAttribute);
      }
  }

  public void onEndElement(String namespace, String localName,
                           DeserializationContext context)
          throws SAXException
  {
    super.onEndElement(namespace, localName, context);
    
    String s = buf.toString();
    // An element with no text gets no empty text node.
    if( s.length() != 0 ) {
      ((Element) value).addContent(s);
    }
  }

  public void reset()
  {
    buf.setLength(0);
  }

  public void characters(char[] chars, int start, int end)
          throws SAXException
  {
    buf.append(chars, start, end);
  }
}
