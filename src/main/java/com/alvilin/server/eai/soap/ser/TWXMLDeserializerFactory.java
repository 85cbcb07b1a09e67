/*
 * Gives Axis a TWXMLDeserializer that turns content of an XML type into a JDOM Element. The
 * superclass deserializer is used instead when the Java or XML type is missing, or when the enum
 * deserializer was selected.
 */
package com.alvilin.server.eai.soap.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.utils.JavaUtils;
import org.jdom.Element;

public class TWXMLDeserializerFactory extends BaseDeserializerFactory
{

  public TWXMLDeserializerFactory(QName xmlType)
  {
    super(TWXMLDeserializer.class, xmlType, Element.class);
    if (JavaUtils.isEnumClass(javaType))
    {
      deserClass = org.apache.axis.encoding.ser.EnumDeserializer.class;
    }
  }

  protected Deserializer getGeneralPurpose(String mechanismType)
  {
    if (javaType == null || xmlType == null)
    {
      return super.getGeneralPurpose(mechanismType);
    }
    else if (deserClass == org.apache.axis.encoding.ser.EnumDeserializer.class)
    {
      return super.getGeneralPurpose(mechanismType);
    }
    else
    {
      return new TWXMLDeserializer(xmlType);
    }

  }
}
