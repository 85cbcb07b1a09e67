/*
 * Writes a TWObject as a SOAP XML element through Axis, using type metadata held in a
 * TWInvocationContext. serialize casts the value and hands it to doSerialization, which picks the
 * schema type and element name to use. It then writes attributes, opens the element, and emits
 * either one child per array item or one child per non-attribute property. Each child goes through
 * doSerializeProperty and doSerializePropertyImpl, which hand nested TWObjects back to the Axis
 * context. getOrderedPropertyList supplies the property order for both the attribute pass and the
 * element pass.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.core.TWObject;
import com.alvilin.core.TWObjectSOAPPropertyDescriptor;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.wsdl.TWTypeData;
import com.alvilin.data.wsdl.TWTypePropertyData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class TWJSSerializer implements Serializer, Serializable
{
  /**
   * XML Schema instance namespace, used both to remove an incoming xsi:type attribute and to write
   * new ones.
   */
  private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
  /**
   * Compared with the invocation context's style; SOAP-encoded array attributes and the literal
   * item element name apply only when the style differs from this value.
   */
  private static final String DOCUMENT_STYLE = "document";
  private static Category log = Logger.getLogger(TWJSSerializer.class);

  /**
   * Schema type given at construction; doSerialization starts from it unless the object carries
   * its own SOAP type.
   */
  private QName rootXmlType;
  private TWInvocationContext invocationContext;


  public TWJSSerializer(TWInvocationContext invocationContext, QName xmlType)
  {
    if (log.isDebugEnabled())
      log.debug("new TWJSSerializer(), xmlType = " + xmlType + ", invocationContext = " + invocationContext);
    this.rootXmlType = xmlType;
    this.invocationContext = invocationContext;
  }


  /**
   * A value that is not a TWObject fails the cast below with a ClassCastException; the type passed
   * on is always the one set at construction.
   */
  public void serialize(QName name, Attributes attributes, Object value,
                        SerializationContext context)
          throws IOException
  {
    if (log.isDebugEnabled())
      log.debug("BEGIN: serialize(), name = " + name + ", value = " + value);

    TWObject twDataObject = (TWObject) value;

    boolean doingMultiRefs = false;

    if (Constants.isSOAP_ENC(context.getMessageContext().getEncodingStyle()))
      doingMultiRefs = true;

    if (!(context.getMessageContext().isEncoded()) && (name.getNamespaceURI().equals("")) && (name.getLocalPart().equals("any")))
    {
      doingMultiRefs = false;
    }

    doSerialization(name, rootXmlType, twDataObject, attributes, context);
  }


  /**
   * endElement runs only after the try block completes normally, because failures are rethrown
   * from the catch before it is reached.
   */
  private void doSerialization(QName name, QName xsdType, TWObject twDataObject,
                               Attributes attributes, SerializationContext context)
          throws IOException
  {
    if (log.isDebugEnabled())
      log.debug("BEGIN: doSerialization(), name = " + name + ", xsdType = " + xsdType + ", twDataObject = " + twDataObject);

    // Both parts must be present; an object with only a namespace or only a local part keeps the
    // given type.
    if((twDataObject.getSOAPTypeNS() != null) &&
       (twDataObject.getSOAPTypeLocalPart() != null))
    {
      QName temp = new QName(twDataObject.getSOAPTypeNS(),twDataObject.getSOAPTypeLocalPart());
      if (log.isDebugEnabled()) log.debug("BEGIN: doSerialization(), found twObject with soapType meta data, replacing xsdType "+xsdType+", with newType="+temp);
      xsdType = temp;
    }

    try
    {
      AttributesImpl attributesImpl;
      // An AttributesImpl from the caller is changed in place; any other Attributes is copied, so
      // attributes can be added and removed below.
      if (attributes == null)
        attributesImpl = new AttributesImpl();
      else if (attributes instanceof AttributesImpl)
        attributesImpl = (AttributesImpl) attributes;
      else
        attributesImpl = new AttributesImpl(attributes);

      // Find and remove existing xsi:type attributes.
      QName xsiType = new QName(XSI_NS, "type");
      // Removing a passed-in xsi:type means any xsi:type on this element comes from this method;
      // the array branch below adds its own.
      int index = attributesImpl.getIndex(xsiType.getNamespaceURI(), xsiType.getLocalPart());
      if (index >= 0)
        attributesImpl.removeAttribute(index);

      // Handle SOAP arrays
      if ((twDataObject.isArray())&&(!DOCUMENT_STYLE.equals(this.invocationContext.getStyle())))
      {
        String soapEncPrefix = context.getPrefixForURI(Constants.URI_DEFAULT_SOAP_ENC);
        QName soapEncArrayType = new QName(Constants.URI_DEFAULT_SOAP_ENC, "arrayType");

        // An array type with no metadata is a hard failure, wrapped into an IOException by the
        // catch below.
        TWTypeData typeData = invocationContext.getXMLTypeMetaData(xsdType);
        if (typeData == null)
          throw new AlraNoException(MessageCache.getInstance().getMessage(
                  "server.eai.soap.ser.TWJSSerializer.cannot_resolve_xsd_type_definition", new Object[]{xsdType}));

        String arrayTypePrefix;
        String arrayType;
        // The item type is the array's declared item type, or the type's own name if none is set.
        // For a three-item array whose item type maps to prefix ns1 and local part Item, the
        // attribute value is "ns1:Item[3]".
        if (typeData.getArrayType() != null)
        {
          arrayTypePrefix = context.getPrefixForURI(typeData.getArrayType().getNamespaceURI());
          arrayType = typeData.getArrayType().getLocalPart();
        }
        else
        {
          arrayTypePrefix = context.getPrefixForURI(typeData.getName().getNamespaceURI());
          arrayType = typeData.getName().getLocalPart();
        }

        if (!DOCUMENT_STYLE.equals(this.invocationContext.getStyle()))
        {
          attributesImpl.addAttribute(
                  Constants.URI_DEFAULT_SOAP_ENC,
                  "arrayType",
                  context.attributeQName2String(soapEncArrayType),
                  "CDATA",
                  arrayTypePrefix + ':' + arrayType + '[' + twDataObject.getArraySize() + ']');

          attributesImpl.addAttribute(
                  XSI_NS,
                  "type",
                  context.attributeQName2String(xsiType),
                  "CDATA",
                  soapEncPrefix + ":Array");
        }
      }

      // Attributes must be on the AttributesImpl before startElement, so this pass runs first and
      // handles only attribute properties; a null value produces no attribute.
      if (!twDataObject.isArray())
      {
        // Generate any attributes

        TWTypeData typeData = invocationContext.getXMLTypeMetaData(xsdType);
        List<TWJSPropertyMetaData> propList = getOrderedPropertyList(twDataObject, typeData);

        for (TWJSPropertyMetaData propertyData : propList)
        {
          if (propertyData.isAttribute())
          {
            Object value = twDataObject.getPropertyValue(propertyData.getTWName());
            if (value != null)
            {
              QName actualType = xsdType;
              Object outputValue = value;
              if (propertyData != null) {
                // The property's XML and TW types decide both the emitted schema type and the
                // converted value, which the Axis context then renders as text.
                actualType = invocationContext.getActualXMLType(propertyData.getXMLType(), propertyData.getTWType());
                outputValue = invocationContext.convertInput(value, propertyData.getXMLType(), propertyData.getTWType());
              }
              else
                outputValue = value == null ? null : value.toString();

              if (outputValue != null)
              {
                String strValue = context.getValueAsString(outputValue, actualType, outputValue.getClass());
                // The attribute's qualified name is left empty, and its SAX type argument is the
                // local part of the property's XML type.
                attributesImpl.addAttribute(
                        propertyData.getXMLName().getNamespaceURI(),
                        propertyData.getXMLName().getLocalPart(),
                        "",
                        propertyData.getXMLType().getLocalPart(),
                        strValue);
              }
            }
          }
        }
      }



      // A SOAP element name on the object replaces the given name only when both its namespace and
      // its local part are set.
      QName finalElementQName = name;
      if ((twDataObject.getSOAPElementNS() != null) &&
          (twDataObject.getSOAPElementName() != null))
      {
        finalElementQName = new QName(twDataObject.getSOAPElementNS(), twDataObject.getSOAPElementName());
      }

      context.startElement(finalElementQName, attributesImpl);

      // The item type, or else the array type name, is used for every item. Each item is passed
      // with sendType TRUE, which doSerializePropertyImpl may still turn off for local types.
      if (twDataObject.isArray())
      {
        // Generate one element per array item

        TWTypeData arrayTypeData = invocationContext.getXMLTypeMetaData(xsdType);
        QName arrayItemType = arrayTypeData.getArrayType();
        if (arrayItemType == null)
          arrayItemType = arrayTypeData.getName();

        invocationContext.getXMLTypeMetaData(arrayItemType);
        QName arrayItemElementName;
        // Document style names each item after the array type's item QName, or repeats the array
        // element's own name when none is set; other styles use Axis's literal item QName.
        if (DOCUMENT_STYLE.equals(this.invocationContext.getStyle()))
        {
          arrayItemElementName = arrayTypeData.getArrayItemQName();
          if (arrayItemElementName == null)
            arrayItemElementName = finalElementQName;
        }
        else
          arrayItemElementName = Constants.QNAME_LITERAL_ITEM;

        // A single metadata lookup, keyed by the item element name and marked as not an attribute,
        // serves every item.
        TWJSPropertyMetaData propertyData = invocationContext.getPropertyMetaData(arrayTypeData, arrayItemElementName, false);

        // An array of size zero yields an element with no children.
        for (int ii = 0; ii < twDataObject.getArraySize(); ii++)
        {
          Object itemValue = twDataObject.getArrayData(ii);
          doSerializePropertyImpl(
                  context,
                  name.getNamespaceURI(),
                  propertyData,
                  arrayItemElementName,
                  arrayItemType,
                  itemValue,
                  Boolean.TRUE);
        }
      }
      else
      {
        // Since we handle attributes before the elements, we can
        // skip attributes here.

        // Serialize the properties
        TWTypeData typeData = invocationContext.getXMLTypeMetaData(xsdType);
        List<TWJSPropertyMetaData> propList = getOrderedPropertyList(twDataObject, typeData);

        for (TWJSPropertyMetaData propertyData : propList)
        {
          if (!propertyData.isAttribute())
          {
            QName propertyType = propertyData.getXMLType();
            // The TW name has each hyphen replaced by an underscore before lookup, so "order-id"
            // is read as "order_id"; a null value produces no child element.
            Object value = twDataObject.getPropertyValue(XMLNameToTWObjectName(propertyData.getTWName()));
            if (value != null)
            {
              // A SOAP property descriptor on the object can move the child into another namespace
              // while keeping the schema's local name.
              TWObjectSOAPPropertyDescriptor propertyDescriptor = twDataObject.getSOAPPropertyDescriptor(propertyData.getXMLName().getLocalPart());
              QName xmlName = null;

              if ((propertyDescriptor != null) && (propertyDescriptor.getPropertyNS() != null))
              {
                xmlName = new QName(propertyDescriptor.getPropertyNS(), propertyData.getXMLName().getLocalPart());
              }
              else
              {
                xmlName = propertyData.getXMLName();
              }

              doSerializeProperty(
                      context,
                      name.getNamespaceURI(),
                      propertyData,
                      xmlName,
                      propertyType,
                      value, null);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      log.error(this,e);

      // Every failure, including missing metadata, is rethrown as an IOException with the original
      // exception as its cause, matching the Serializer signature.
      throw (IOException) (new IOException(e.toString())).initCause(e);
    }

    context.endElement();
  }


  /**
   * Replaces every hyphen with an underscore and keeps all other characters unchanged.
   */
  private String XMLNameToTWObjectName(String name)
  {
    return name.replace('-', '_');
  }


  /**
   * An array-valued property becomes repeated sibling elements with the same name, one per item,
   * and its value must then be a TWObject; any other value becomes a single element.
   */
  private void doSerializeProperty(
          SerializationContext context,
          String parentNS,
          TWJSPropertyMetaData propertyData,
          QName propQName,
          QName xsdType,
          Object value,
          Boolean sendType)
          throws Exception
  {
    if (log.isDebugEnabled()) log.debug("BEGIN: doSerializeProperty(), propertyData = " + propertyData + ", propQName = " + propQName + ", xsdType = " + xsdType + ", value = " + value);

    if ((propertyData != null) && propertyData.isArray())
    {
      TWObject twObject = (TWObject) value;
      int len = twObject.getArraySize();
      for (int i = 0; i < len; i++)
      {
        Object itemValue = twObject.getArrayData(i);
        doSerializePropertyImpl(context, parentNS, propertyData, propQName, xsdType, itemValue, sendType);
      }
    }
    else
      doSerializePropertyImpl(context, parentNS, propertyData, propQName, xsdType, value, sendType);
  }


  private void doSerializePropertyImpl(
          SerializationContext context,
          String parentNS,
          TWJSPropertyMetaData propertyData,
          QName propQName,
          QName xsdType,
          Object value,
          Boolean sendType)
          throws Exception
  {
    if (log.isDebugEnabled()) log.debug("BEGIN: doSerializePropertyImpl(), propertyData = " + propertyData + ", propQName = " + propQName + ", xsdType = " + xsdType + ", value = " + value);


    // Without property metadata sendNull stays null, leaving the nil decision to Axis; a member of
    // a choice group is never sent as nil, even when it is nillable.
    Boolean sendNull = null;
    if (propertyData != null) {
      sendNull = propertyData.isNillable();
      if("choice".equalsIgnoreCase(propertyData.getParentModelGroupCompositor())) {
        sendNull = Boolean.FALSE;
      }
    }

    // A local type never gets an xsi:type marker, while xsd:anyType always does; otherwise the
    // caller's sendType is kept.
    TWTypeData typeMetaData = this.invocationContext.getXMLTypeMetaData(xsdType);
    if (typeMetaData!=null && typeMetaData.isLocal()) {
      sendType = Boolean.FALSE;
    } else if(Constants.equals(Constants.XSD_ANYTYPE, xsdType)) {
      sendType = Boolean.TRUE;
    }

    // Axis looks up the serializer for xsdType, so nested objects are written through that
    // serializer.
    if (value instanceof TWObject)
    {
        context.serialize(propQName, null, value, xsdType, sendNull, sendType);
    } else if (value instanceof Element) {
        // A JDOM element is passed on with no type or flags, so the context decides how to write
        // it.
        context.serialize(propQName, null, value);
    } else {
        QName actualType = xsdType;
        Object outputValue = value;
        // With metadata, conversion uses the property's XML and TW types; without it, only
        // xsdType; with neither, the value is written as its string form.
        if(propertyData != null) {
            actualType = invocationContext.getActualXMLType(propertyData.getXMLType(),propertyData.getTWType());
            outputValue = invocationContext.convertInput(value, propertyData.getXMLType(), propertyData.getTWType());
        } else if(actualType != null) {
            actualType = invocationContext.getActualXMLType(actualType, null);
            outputValue = invocationContext.convertInput(value, actualType, null);
        } else {
            outputValue = value == null? null : value.toString();
        }

        AttributesImpl attrs = null;
        // An unregistered xsdType has no metadata and is treated as a non-local type.
        if( (typeMetaData == null || !typeMetaData.isLocal()) && (
                !actualType.equals(xsdType) ||
                        (typeMetaData != null && typeMetaData.getRootBaseType()!=null && !xsdType.equals(typeMetaData.getRootBaseType())))
          ) {
            // Add an explicit xsi:type when the actual type differs from the declared one
            attrs = new AttributesImpl();
            QName xsiType = new QName(XSI_NS, "type");
            attrs.addAttribute(
                    XSI_NS,
                    "type",
                    context.attributeQName2String(xsiType),
                    "CDATA",
                    context.attributeQName2String(xsdType));
        }

        context.serialize(propQName, attrs, outputValue, xsdType, sendNull, sendType);
    }
  }


  public String getMechanismType()
  {
    return "Axis SAX Mechanism";
  }


  /**
   * Returning null means this serializer adds no schema element when Axis builds WSDL types.
   */
  public org.w3c.dom.Element writeSchema(Class clazz, Types types) throws Exception
  {
    return null;
  }


  /**
   * Order comes from the object's own SOAP-ordered names when it has them, otherwise from the
   * type's declared properties, and each entry is resolved through the invocation context. When
   * both sources are null the result is an empty list, never null.
   */
  private List<TWJSPropertyMetaData> getOrderedPropertyList(TWObject twObject, TWTypeData typeMetaData)
          throws AlraNoException
  {
    List<TWJSPropertyMetaData> propList = null;

    List<String> propNames = twObject.getSoapOrderedDefinedPropertyNames();
    if (propNames != null)
    {
      propList = new ArrayList<TWJSPropertyMetaData>(propNames.size());
      for (String propName : propNames)
      {
        TWTypePropertyData xsPropMetaData = typeMetaData.getPropertyByName(propName);
        TWJSPropertyMetaData propMetaData = invocationContext.getPropertyMetaData(typeMetaData, xsPropMetaData.getXmlName(), xsPropMetaData.isAttribute());
        propList.add(propMetaData);
      }
    }
    else
    {
      List<TWTypePropertyData> xsPropMetaDataList = typeMetaData.getProperties();
      if(xsPropMetaDataList != null)
      {
        propList = new ArrayList<TWJSPropertyMetaData>(xsPropMetaDataList.size());
        for (TWTypePropertyData xsPropMetaData : xsPropMetaDataList)
        {
          TWJSPropertyMetaData propMetaData = invocationContext.getPropertyMetaData(typeMetaData, xsPropMetaData.getXmlName(), xsPropMetaData.isAttribute());
          propList.add(propMetaData);
        }
      }
    }

    if (propList == null)
      propList = new ArrayList<TWJSPropertyMetaData>(0);

    return propList;
  }
}
