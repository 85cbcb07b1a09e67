/*
 * Lets Axis create a TWJSSerializer, bound to a shared invocation context and XML type, for
 * TWObject values. The constructor registers TWObject as the Java type and switches to Axis's
 * EnumSerializer if that type is an enum class. getGeneralPurpose then builds a new TWJSSerializer
 * on each call, unless the enum serializer was chosen, in which case the superclass supplies one.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.core.TWObject;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.utils.JavaUtils;

public class TWJSSerializerFactory extends BaseSerializerFactory
{
  private TWInvocationContext invocationContext;


  public TWJSSerializerFactory(TWInvocationContext invocationContext, QName xmlType)
  {
    super(TWJSSerializer.class, xmlType, TWObject.class);
    if (JavaUtils.isEnumClass(this.javaType))
    {
      this.serClass = org.apache.axis.encoding.ser.EnumSerializer.class;
    }

    this.invocationContext = invocationContext;
  }


  public Serializer getSerializerAs(String mechanismType) throws JAXRPCException
  {
    return (org.apache.axis.encoding.Serializer) super.getSerializerAs(mechanismType);
  }


  protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechanismType)
  {
    org.apache.axis.encoding.Serializer writer = null;
    if (this.serClass != org.apache.axis.encoding.ser.EnumSerializer.class)
      writer = new TWJSSerializer(invocationContext, getXMLType());

    if (writer == null)
      writer = super.getGeneralPurpose(mechanismType);

    return writer;
  }
}
