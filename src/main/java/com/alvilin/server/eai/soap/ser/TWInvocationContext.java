package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.wsdl.TWTypeData;

import javax.xml.namespace.QName;

/**
 * <p>
 * Supplies the serialization style, type meta data and value conversions used while
 * (de)serializing web service messages.
 * </p>
 */
public interface TWInvocationContext
{

    /**
     * Style used for the message, read by the serializers; the shown code does not call it.
     */
    public String getStyle();

    public TWTypeData getXMLTypeMetaData(QName xmlType);

    /**
     * Maps an XML type to its TWClass; the deserializer calls it only with a non-null QName.
     */
    public TWClass getTWTypeMetaData(QName xmlType) throws AlraNoException;

    /**
     * Returns null when the type has no such element or attribute, in which case the caller falls
     * back to the wildcard lookup.
     */
    public TWJSPropertyMetaData getPropertyMetaData(TWTypeData xmlType, QName property, boolean isAttribute) throws AlraNoException;

    public TWJSPropertyMetaData getWildcardPropertyMetaData(TWTypeData xmlType, boolean isAttribute) throws AlraNoException;

    /**
     * Resolves the XML type actually used to parse an attribute value from its declared XML type
     * and TW type.
     */
    public QName getActualXMLType(QName xmlPropertyType, TWClass twPropertyType) throws AlraNoException;

    public Object convertInput(Object source, QName xmlType, TWClass twType) throws AlraNoException;

    public Object convertOutput(Object source, QName xmlType, TWClass twType) throws AlraNoException;

    /**
     * @return the versioning context used when creating objects
     */
    public VersioningContext getVersioningContext();
}
