/*
 * Supplies Axis with TWXMLSerializer instances for a given XML type, with JDOM Element as the Java
 * type. Both lookup paths build a new serializer on each call. getGeneralPurpose defers to the
 * base factory when no XML type is set or when the serializer class has been switched to
 * EnumSerializer.
 */
package com.alvilin.server.eai.soap.ser;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.encoding.ser.EnumSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.JavaUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

public class TWXMLSerializerFactory extends BaseSerializerFactory {

   private static final Category logger = Category.getInstance(TWXMLSerializerFactory.class);

   protected TypeDesc typeDesc = null;

   protected BeanPropertyDescriptor[] propertyDescriptor = null;

   private QName twXmlType;

   public TWXMLSerializerFactory(QName xmlType) {
      super(TWXMLSerializer.class, xmlType, Element.class);
      twXmlType = xmlType;
      // When Axis treats the Java type as an enumeration class, serClass becomes EnumSerializer,
      // which getGeneralPurpose checks below.
      if (JavaUtils.isEnumClass(javaType)) {
         serClass = EnumSerializer.class;
      }
   }

   public Serializer getSerializerAs(String mechanismType) throws JAXRPCException {
      if (logger.isDebugEnabled()) {
         logger.debug("mechanismType = " + mechanismType);
      }
      // The mechanism type is only logged; every call returns a new serializer for the stored
      // type.
      return new TWXMLSerializer(twXmlType);
   }

   protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechanismType) {
      if (xmlType == null) {
         return super.getGeneralPurpose(mechanismType);
      }

      if (serClass == EnumSerializer.class) {
         return super.getGeneralPurpose(mechanismType);
      }

      return new TWXMLSerializer(xmlType);
   }
}
