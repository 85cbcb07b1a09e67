/*
 * Supplies Axis with TWSimpleTypeSerializer instances for a TWClass simple type. The Java class is
 * loaded by the name the TWClass gives as its web service Java type, so an unknown name fails
 * construction with ClassNotFoundException.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.encoding.ser.SimpleSerializerFactory;

/**
 * This class uses factory design pattern to create instances of Serializer. It creates TWSimpleTypeSerializer
 * instances for server side serialization when an XML type is set.
 * 
 */
public class TWSimpleTypeSerializerFactory extends SimpleSerializerFactory
{
  private TWClass twClass;

  private Class javaClass;


  public TWSimpleTypeSerializerFactory(QName xmlType, TWClass twClass) throws ClassNotFoundException
  {
    super(Class.forName(twClass.getWebServiceJavaType()), xmlType);
    this.javaClass = Class.forName(twClass.getWebServiceJavaType());
    this.twClass = twClass;
  }


  public Serializer getSerializerAs(String mechanismType) throws JAXRPCException
  {
    return (org.apache.axis.encoding.Serializer) super.getSerializerAs(mechanismType);
  }


  protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechanismType)
  {
    org.apache.axis.encoding.Serializer writer = null;

    // Without an XML type the superclass serializer is used; with one, a TWSimpleTypeSerializer is
    // built, unless the enum serializer was selected, which the superclass also covers.
    if (this.xmlType == null)
    {
      writer = super.getGeneralPurpose(mechanismType);
    }
    else if (this.serClass != org.apache.axis.encoding.ser.EnumSerializer.class)
      writer = new TWSimpleTypeSerializer(javaClass, this.xmlType, twClass);

    if (writer == null)
      writer = super.getGeneralPurpose(mechanismType);

    return writer;
  }
}
