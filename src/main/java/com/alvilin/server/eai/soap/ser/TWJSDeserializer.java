package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.wsdl.TWTypeData;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Axis deserializer that builds a TWObject from one XML element: an untyped array for array types,
 * an arbitrary object otherwise, with each child routed through a TWJSPropertyTarget.
 */
public class TWJSDeserializer extends DeserializerImpl implements Serializable
{
    protected static Log log = LogFactory.getLog(TWJSDeserializer.class.getName());

    private TWInvocationContext invocationContext;
    private QName xmlType;

    /**
     * Reset to zero in onStartElement.
     */
    private int arrayIndex; // used to keep track of the index of each element in the array
    private boolean isArray; // is the object being deserialized an array
    private QName arrayItemType;

    public TWJSDeserializer(TWInvocationContext invocationContext, QName xmlType)
    {
        if (log.isDebugEnabled())
            log.debug("new TWJSDeserializer(), xmlType = " + xmlType);
        this.invocationContext = invocationContext;
        this.xmlType = xmlType;
        this.isArray = false;
    }

    /**
     * Picks the deserializer for one child element and registers a target that stores its value on
     * the object created in onStartElement, so that method must run first or value is null.
     */
    public SOAPHandler onStartChild(String namespace, String localName, String prefix, Attributes attributes,
            DeserializationContext context) throws SAXException
    {
        if (log.isDebugEnabled())
            log.debug("onStartChild(), namespace = " + namespace + ", localName = " + localName);
        try
        {
            TWTypeData typeData = invocationContext.getXMLTypeMetaData(xmlType);
            if (log.isDebugEnabled())
                log.debug("retrieved typeData = " + typeData);

            String propertyName = localName;
            QName propertyXMLType = null;
            TWClass twType = null;
            TWJSPropertyMetaData typeProperty = null;
            Class propertyClass = null;
            boolean isPropertySimpleType = false;
            boolean isPropertyPolymorphic = false;
            boolean isArrayProperty = false;

            // Without type data nothing can be typed, so the child is kept as a generic value
            // under its local name.
            if (typeData == null)
            {
                /**
                 * No type information: the returned deserializer builds the value and sets it on the target object
                 */
                Deserializer deserializer = new TWXMLDeserializer();
                deserializer.registerValueTarget(new TWJSPropertyTarget(invocationContext, (TWObject)value, localName, null, null, false));
                if (log.isDebugEnabled())
                {
                    log.debug("Returning deserializer = " + deserializer);
                }
                return (SOAPHandler)deserializer;
            }
            if (typeData.isArray())
            {
                // An xsi:type on the item wins over the array's item type, which in turn wins over
                // the declared array type.
                QName itemType = context.getTypeFromAttributes(namespace, localName, attributes);
                if (itemType == null)
                {
                    /**
                     * No xsi type on the element: default to arrayItemType (extracted from SOAPArrayItemType), if that
                     * is null, default to typeData.getArrayType().
                     */

                    if (arrayItemType != null)
                    {
                        itemType = arrayItemType;
                    }
                    else
                    {
                        itemType = typeData.getArrayType();
                    }
                }

                // For anyType items the element's own name is tried as the type, so an element
                // named after a known type still gets typed.
                QName resolvedItemType = itemType;
                if (itemType != null && itemType.equals(Constants.XSD_ANYTYPE))
                {
                    resolvedItemType = typeData.getArrayType();
                    itemType = new QName(namespace, localName);
                }

                TWTypeData itemTypeData = invocationContext.getXMLTypeMetaData(itemType);
                if (log.isDebugEnabled())
                    log.debug("retrieved arrayItemTypeData = " + itemTypeData);
                // Simple item types have no metadata, so the java class comes from the configured
                // xsd mapping, with String as the fallback.
                if (itemTypeData == null)
                {
                    /**
                     * itemType could be simple type and in that case the type meta data is not available, so derive
                     * the java class from the resolved item xsd type (String if unknown)
                     */
                    isPropertySimpleType = true;
                    propertyXMLType = resolvedItemType;
                    propertyClass = this.xsdTypeToJavaClass(propertyXMLType);
                }
                else
                {
                    isPropertySimpleType = itemTypeData.isSimpleType();
                    propertyClass = itemTypeData.getJavaClass();
                    propertyXMLType = itemType;
                    isArrayProperty = itemTypeData.isArray();
                }
                if (propertyXMLType != null)
                    twType = this.invocationContext.getTWTypeMetaData(propertyXMLType);
            }
            else
            {
                typeProperty = this.invocationContext.getPropertyMetaData(typeData, new QName(namespace, localName), false);
                if (typeProperty == null)
                {
                    /**
                     * Is the type property wildcard ?
                     */
                    typeProperty = invocationContext.getWildcardPropertyMetaData(typeData, false);
                }
                // Neither a named nor a wildcard property matched, so the element is kept as a
                // generic value rather than rejected.
                if (typeProperty == null)
                {
                    if (log.isDebugEnabled())
                    {
                        String typeDefinition = typeData == null ? null : XMLUtilities.getXMLAsString(
                                typeData.toXMLElement(), true, true, false);
                        log.debug("No such property " + localName + " in xsd type: " + typeData.getName()
                                + ", typeDefinition = " + typeDefinition);
                    }
                    /**
                     * Unknown property: the returned deserializer builds the value and sets it on the target object
                     */
                    Deserializer deserializer = new TWXMLDeserializer();
                    deserializer.registerValueTarget(new TWJSPropertyTarget(invocationContext, (TWObject)value, localName, null, null, false));
                    if (log.isDebugEnabled())
                    {
                        log.debug("Returning deserializer = " + deserializer);
                    }
                    return (SOAPHandler)deserializer;
                }
                propertyName = typeProperty.getTWName();
                // Properties declared as anyType or anySimpleType are marked polymorphic here.
                if (typeProperty.getXMLType() != null
                        && (typeProperty.getXMLType().equals(Constants.XSD_ANYTYPE) || typeProperty.getXMLType().equals(
                                Constants.XSD_ANYSIMPLETYPE)))
                {
                    isPropertyPolymorphic = true;
                }

                QName xsiType = context.getTypeFromAttributes(namespace, localName, attributes);
                // An xsi:type found in the metadata overrides the declared property type; an
                // unknown xsi:type is ignored and the declared type is used.
                if (xsiType != null)
                {
                    TWTypeData propertyTypeMetaData = invocationContext.getXMLTypeMetaData(xsiType);
                    if (log.isDebugEnabled())
                        log.debug("retrieved property XSI type data = " + propertyTypeMetaData);
                    if (propertyTypeMetaData != null)
                    {
                        propertyXMLType = propertyTypeMetaData.getName();
                        isPropertySimpleType = propertyTypeMetaData.isSimpleType();
                        propertyClass = propertyTypeMetaData.getJavaClass();

                        twType = this.invocationContext.getTWTypeMetaData(propertyXMLType);

                        isArrayProperty = propertyTypeMetaData.isArray();
                    }
                }

                if (propertyXMLType == null)
                {
                    propertyXMLType = typeProperty.getXMLType();
                    isPropertySimpleType = typeProperty.isSimpleType();
                    propertyClass = typeProperty.getJavaClass();
                    twType = typeProperty.getTWType();
                    isArrayProperty = typeProperty.isArray();
                }

                // A declared array property stays an array even when the xsi:type itself is not an
                // array type.
                if (!isArrayProperty && typeProperty.isArray())
                {
                    isArrayProperty = true;
                }
            }

            Deserializer deserializer;
            // Wildcard content is always read generically, whatever type was resolved.
            if (typeProperty != null && typeProperty.isWildcard())
            {
                deserializer = new TWXMLDeserializer();
            }
            else if (isPropertySimpleType)
            {
                deserializer = getDeserializer(propertyXMLType, propertyClass, attributes.getValue("href"), context);
                // Falls back to a plain DeserializerImpl when no simple-type deserializer is
                // registered.
                if (deserializer == null)
                    deserializer = new DeserializerImpl();
            }
            else
            {
                deserializer = new TWJSDeserializer(this.invocationContext, propertyXMLType);
            }
            // Items of an array type go to the root array target; array-valued properties are
            // appended under their property name.
            if (typeData != null && (typeData.isArray() || isArrayProperty))
            {
                /**
                 * Items of an array type are added to the root array; array-valued properties are appended to the
                 * named property
                 */
                if (typeData.isArray())
                {
                    deserializer.registerValueTarget(new TWJSPropertyTarget(invocationContext, (TWObject)value,
                            propertyXMLType, twType));
                }
                else
                {
                    deserializer.registerValueTarget(new TWJSPropertyTarget(invocationContext, (TWObject)value,
                            propertyName, propertyXMLType, twType, true));
                }
            }
            else
            {
                deserializer.registerValueTarget(new TWJSPropertyTarget(invocationContext, (TWObject)value,
                        propertyName, propertyXMLType, twType, false));
            }

            if (log.isDebugEnabled())
                log.debug("Returning deserializer = " + deserializer);
            return (SOAPHandler)deserializer;
        }
        catch (Exception e)
        {
            log.error(this, e);
            e.printStackTrace();
            // All failures, including metadata lookups, reach the SAX parser as SAXException.
            throw new SAXException(e.getMessage(), e);
        }
    }

    /**
     * Looks up the java class for an xsd type in the server web service configuration, with String
     * when none is configured.
     */
    private Class xsdTypeToJavaClass(QName xsdType)
    {
        Class result = TWConfiguration.getInstance().getServer().getWebservices().findJavaClass(xsdType);
        if (result == null)
            result = String.class;
        return result;
    }

    /**
     *
     * @param xmlType
     *            QName
     * @param javaType
     *            Class
     * @param href
     *            String
     * @param context
     *            DeserializationContext
     * @return Deserializer
     */
    protected Deserializer getDeserializer(QName xmlType, Class javaType, String href, DeserializationContext context)
    {
        if (log.isDebugEnabled())
            log.debug("getDeserializer(), xmlType = " + xmlType + ", javaType = " + javaType + ", href = " + href);
        Deserializer dSer = null;
        // With no xml type, the default XML type of the java class is used instead.
        if (xmlType != null)
        {
            dSer = context.getDeserializerForType(xmlType);
        }
        else
        {
            TypeMapping tm = context.getTypeMapping();
            QName defaultXMLType = tm.getTypeQName(javaType);

            /**
             * A value given as an href is resolved after the deserializer has been called, so use a plain
             * deserializer configured with the default type of the java class.
             */
            if (href == null)
            {
                dSer = context.getDeserializer(javaType, defaultXMLType);
            } else
            {
                dSer = new DeserializerImpl();
                dSer.setDefaultType(defaultXMLType);
            }
        }
        return dSer;

    }

    /**
     * Override super class's onStartElement: create the object being deserialized and set its attribute values
     *
     * @param namespace
     *            String
     * @param localName
     *            String
     * @param prefix
     *            String
     * @param attributes
     *            Attributes
     * @param context
     *            DeserializationContext
     * @throws SAXException
     */
    @Override
    public void onStartElement(String namespace, String localName, String prefix, Attributes attributes,
            DeserializationContext context) throws SAXException
    {
        // Creates this.value before any child is handled, resets arrayIndex and sets
        // attribute-derived properties.
        if (log.isDebugEnabled())
            log.debug("onStartElement(), namespace = " + namespace + ", localName = " + localName + ", prefix = "
                    + prefix);
        try
        {
            TWTypeData typeData = invocationContext.getXMLTypeMetaData(xmlType);
            if (log.isDebugEnabled())
                log.debug("retrieved typeData = " + typeData);

            TWObject twObject;

            if (typeData != null && typeData.isArray())
            {
                isArray = true;

                // An encoded arrayType attribute takes precedence over the array type in the
                // metadata; xsd:anyType is the last fallback.
                arrayItemType = getSOAPArrayItemType(attributes, context);
                /**
                 * If the message gives no item type use typeData.getArrayType, if that is null, default to
                 * xsd:anyType
                 */
                if (arrayItemType == null)
                {
                    arrayItemType = typeData.getArrayType();
                }

                if (arrayItemType == null)
                {
                    arrayItemType = new QName("http://www.w3.org/2001/XMLSchema", "anyType");
                }

                // the object is an array, create a javascript object that is of type array
                twObject = TWObject.newUntypedArray(invocationContext.getVersioningContext());

            }
            else
            {
                // the object is of complex type, create a javascript object that can contain all their properties
                twObject = TWObject.newArbitraryObject(invocationContext.getVersioningContext());
            }

            // store the newly created twobject as the value in deserializer
            this.value = twObject;

            arrayIndex = 0;

            // With type data, only attributes that match an attribute property are kept; without
            // it, attributes in the element's own namespace become string properties.
            if (attributes != null)
            {
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    String ns = attributes.getURI(i);
                    String attrLocalName = attributes.getLocalName(i);
                    String value = attributes.getValue(i);

                    if (typeData != null)
                    {
                        TWJSPropertyMetaData typeProperty = this.invocationContext.getPropertyMetaData(typeData, new QName(ns, attrLocalName), true);
                        if (typeProperty != null && typeProperty.isAttribute())
                        {
                            Object outputValue = value;
                            QName actualType = this.invocationContext.getActualXMLType(typeProperty.getXMLType(), typeProperty.getTWType());
                            // Only dSer != null is checked before the cast, so the deserializer
                            // found for the actual type must be a SimpleDeserializer.
                            Deserializer dSer = getDeserializer(actualType, null, null, context);
                            if (dSer != null)
                            {
                                dSer.onStartElement(namespace, localName, prefix, attributes, context);
                                outputValue = ((SimpleDeserializer) dSer).makeValue(value);
                            }
                            // set the property value of the twobject
                            TWJSPropertyTarget target = new TWJSPropertyTarget(invocationContext, twObject, typeProperty.getTWName(), typeProperty.getXMLType(), typeProperty.getTWType(), false);
                            target.set(outputValue);
                        }
                    }
                    else
                    {
                        if (areEqual(namespace, ns))
                        {
                            // set the property value of the twobject
                            twObject.setPropertyValue(attrLocalName, value);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw new SAXException(ex);
        }
    }

    /**
     * Null-safe namespace comparison: two nulls are equal.
     */
    private boolean areEqual(String ns1, String ns2)
    {
        if (ns1 == null && ns2 == null)
            return true;
        else if (ns1 == null || ns2 == null) return false;

        return ns1.equals(ns2);
    }

    private boolean isSoapArray(String namespace, String localName)
    {
        return Constants.isSOAP_ENC(namespace) && Constants.SOAP_ARRAY.getLocalPart().equals(localName);
    }
    /**
     * Retrieve the SOAP-ENC item type attribute's value and convert it into a
     * QName. If the value is null or invalid, null is returned.
     *
     * @param attrs
     *            the Attributes
     * @param ctx
     *            the DeserializationContext
     * @return the QName obtained from the item type, or null if not found/valid
     */
    private QName getSOAPArrayItemType(Attributes attrs, DeserializationContext ctx)
            throws AlraNoException
    {
        // Leads with the encoded item type, e.g. "xsd:string[3]", and returns xsd:string.
        QName name = ctx.getQNameFromString(Constants.getValue(attrs, Constants.URIS_SOAP_ENC, ctx.getSOAPConstants()
                .getAttrItemType()));

        /*
         * The QName needs to be normalized to not include the []. For example,
         * if you have arrayType="xsd:string[1]" its actually a one dimensional
         * array.
         */
        if (name != null)
        {
            String localPart = name.getLocalPart();
            int index = localPart.indexOf('[');
            if (index != -1)
            {
                localPart = localPart.substring(0, index);

                return new QName(name.getNamespaceURI(), localPart);
            }
        }

        return name;
    }
}
