/*
 * Writes a JDOM element tree into an Axis SOAP message as XML. Axis calls serialize with the
 * element as the value, and serialize decides whether the root tag is written. doSerialization
 * then walks the tree recursively: it writes leaf children through context.serialize and nested
 * children through its own recursion. getJDomAttributesAsDOMAttributes turns each element's JDOM
 * attributes into SAX attributes for those writes. No schema is produced, and the mechanism type
 * reported is the Axis SAX one.
 */
package com.alvilin.server.eai.soap.ser;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.logging.Log;
import org.jdom.Attribute;
import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class TWXMLSerializer implements Serializer, Serializable {

   private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

   /**
    * <code>log</code> The apache commons logging log.
    */
   protected static Log log = LogFactory.getLog(TWXMLSerializer.class.getName());

   Class javaType;

   protected BeanPropertyDescriptor[] propertyDescriptor = null;

   protected TypeDesc typeDesc = null;

   public TWXMLSerializer(QName xmlType) {

   }

   /**
    * Serialize is the core method that axis uses to serialize an object to a SOAP message.
    */
   public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {

      // The value must be a JDOM Element; anything else fails here with a ClassCastException.
      Element jdomElement = (Element) value;

      Constants.isSOAP_ENC(context.getMessageContext().getEncodingStyle());

      /*
       * The root tag is left out for a literal, unqualified "any" element.
       */
      boolean skipRoottagName = !context.getMessageContext().isEncoded() &&
         name.getNamespaceURI().equals("") &&
         name.getLocalPart().equals("any");

      // For example, a literal message asking for the unqualified name any gets only the element's
      // content, with no start or end tag of its own. An encoded message, or any other name, gets
      // the full element.
      doSerialization(jdomElement, attributes, context, skipRoottagName);
   }

   private void doSerialization(Element jdomElement, Attributes attributes, SerializationContext context, boolean skipRootTagName) throws IOException {

      // Clears any pending xsi:type so that the start tag written below carries none.
      context.setWriteXMLType(null);

      // Attributes are built before the start tag because startElement takes them at once. When
      // skipRootTagName is set they are built but never written.
      Attributes attributesToBeAdded = getJDomAttributesAsDOMAttributes(jdomElement, attributes, context);

      /* Start of Namespace Handling-- get the namespace information */

      if (!skipRootTagName) {

         QName qname;
         // A root element without a namespace URI gets a QName holding only its local name.
         if (jdomElement.getNamespaceURI() == null) {
            qname = new QName(jdomElement.getName());
         } else {
            qname = new QName(jdomElement.getNamespaceURI(), jdomElement.getName());
         }
         context.startElement(qname, attributesToBeAdded);
      }

      try {
         List jdomElementChildren = jdomElement.getChildren();
         // Text content is written only when the element has no child elements; text that sits
         // beside child elements is not written.
         if (jdomElementChildren.isEmpty()) {
            context.writeSafeString(jdomElement.getText());
         }
         for (int i = 0; i < jdomElementChildren.size(); i++) {
            Element current = (Element) jdomElementChildren.get(i);
            // Children that have children of their own recurse with no extra attributes and with
            // their tag always written. Leaf children go to context.serialize with their text as a
            // String value, so Axis picks the serializer registered for String.
            if (!current.getChildren().isEmpty()) {
               doSerialization(current, null, context, false);
            } else {
               QName qname2;
               if (jdomElement.getNamespaceURI() == null) {
                  qname2 = new QName(current.getName());
               } else {
                  qname2 = new QName(current.getNamespaceURI(), current.getName());
               }
               context.serialize(qname2, getJDomAttributesAsDOMAttributes(current, null, context), current.getText());
            }
         }
      } catch (Exception e) {
         // Any failure during the walk is logged with its stack trace and rethrown as the
         // IOException that serialize declares, carrying only the exception's text.
         log.error(Messages.getMessage("exception00"), e);
         throw new IOException(e.toString());
      }

      // Closes the start tag written above, so it runs under the same condition.
      if (!skipRootTagName) {
         context.endElement();
      }
   }

   /**
    * Converts the JDOM element's attributes into SAX attributes, merged with the given ones.
    */
   protected Attributes getJDomAttributesAsDOMAttributes(Element jdomElement, Attributes attributes, SerializationContext context) {

      // The result depends on what the caller passed: null gives a fresh list, an AttributesImpl
      // is reused and changed in place, and any other Attributes is copied first.
      AttributesImpl result = null;
      if (attributes == null) {
         result = new AttributesImpl();
      } else if (attributes instanceof AttributesImpl) {
         result = (AttributesImpl) attributes;
      } else {
         result = new AttributesImpl(attributes);
      }

      /*
       * Drop any xsi:type attributes passed into this serializer.
       */
      for (int i = 0; i < result.getLength(); i++) {
         if (XSI_NS.equals(result.getURI(i)) && "type".equals(result.getLocalName(i))) {
            result.removeAttribute(i);
         }
      }

      // Each JDOM attribute is added with its namespace URI, its local name, a prefixed name
      // resolved through the context's namespace mappings, and the SAX type CDATA.
      Iterator iterator = jdomElement.getAttributes().iterator();
      while (iterator.hasNext()) {
         Attribute current = (Attribute) iterator.next();
         QName qname = new QName(current.getNamespaceURI(), current.getName());
         result.addAttribute(qname.getNamespaceURI(), qname.getLocalPart(), context.attributeQName2String(qname), "CDATA", current.getValue());
      }

      return result;
   }

   /**
    * No schema is written for this type.
    */
   public org.w3c.dom.Element writeSchema(Class clazz, Types types) throws Exception {
      return null;
   }

   /**
    * Return the mechanism type for this serializer.
    */
   public String getMechanismType() {
      return "Axis SAX Mechanism";
   }
}
