/*
 * Builds deserializers for one XML type whose Java type is TWObject. Unless that Java type is an
 * enum class, each general-purpose request returns a new TWJSDeserializer bound to the shared
 * invocation context and this XML type.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.core.TWObject;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializer;
import org.apache.axis.utils.JavaUtils;

public class TWJSDeserializerFactory extends BaseDeserializerFactory
{

    private TWInvocationContext invocationContext;

    public TWJSDeserializerFactory(TWInvocationContext invocationContext, QName xmlType)
    {
        super(TWJSDeserializer.class, xmlType, TWObject.class);
        if ( JavaUtils.isEnumClass(this.javaType) )
        {
            this.deserClass = EnumDeserializer.class;
        }
        this.invocationContext = invocationContext;
    }

    @Override
    protected Deserializer getGeneralPurpose(String mechanismType)
    {
        // The enum check in the constructor picks this branch. For an enum class, the base factory
        // builds the EnumDeserializer instead.
        if (this.deserClass == EnumDeserializer.class)
        {
            return super.getGeneralPurpose(mechanismType);
        }
        else
        {
            return new TWJSDeserializer(invocationContext, this.xmlType);
        }
    }
}
