package com.alvilin.core.xml;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.DateFormatHelper;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLNodeList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Utility class for serializing and deserializing between AlraNo objects and XML.
 */
public class XMLSerializer
{
  // Indicates the time zone currently being used by the client.
  private TimeZone clientTimeZone = TimeZone.getDefault();
  
  // Indicates the time zone currently being used by the server.
  private TimeZone serverTimeZone = TimeZone.getDefault();
  
  // The UTC time zone.
  private TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");
  
  // The default time zone.
  private TimeZone defaultTimeZone = TimeZone.getDefault();
  
  /**
   * Determines if the time zone ID is included in date/time/datetime serializations.
   */
  private boolean includeTimeZone = true;
  
  private VersioningContext context;
  
  private XMLTypeDescriptorContext typeContext;
  
  // get the context of all required classes (closure)
  public XMLSerializer(VersioningContext context) throws AlraNoException
  {
      typeContext = new XMLTypeDescriptorContext(context);
      this.context = context;
  }
  
  // get the context of exactly these classes and their children
  public XMLSerializer(VersioningContext context, Collection<TWClass> twClasses) throws AlraNoException
  {
      typeContext = new XMLTypeDescriptorContext(context, twClasses);
      this.context = context;
  }
  
  // get the context of only classes that reside in the provided namespace
  public XMLSerializer(VersioningContext context, String namespace) throws AlraNoException
  {
      typeContext = new XMLTypeDescriptorContext(context, namespace);
      this.context = context;
  }

  public XMLTypeDescriptor findTypeDescriptorByClassId(ID<POType.TWClass> classId)
  {
      return typeContext.findTypeDescriptorByClassId(classId);
  }
  
  /**
   * Returns the time zone being used by the client.
   * 
   * @return The client time zone.
   */
  public TimeZone getClientTimeZone()
  {
    return clientTimeZone;
  }
  
  /**
   * Sets the time zone being used by the client.
   *  
   * @param clientTimeZone The time zone to set.
   */
  public void setClientTimeZone(TimeZone clientTimeZone)
  {
    this.clientTimeZone = clientTimeZone;
  }
  
  /**
   * Returns the time zone being used by the server.
   * 
   * @return The server time zone.
   */
  public TimeZone getServerTimeZone()
  {
    return serverTimeZone;
  }
  
  /**
   * Sets the time zone being used by the server.
   *  
   * @param serverTimeZone The time zone to set.
   */
  public void setServerTimeZone(TimeZone serverTimeZone)
  {
    this.serverTimeZone = serverTimeZone;
  }
  
  /**
   * Returns the UTC time zone.
   * 
   * @return The UTC time zone.
   */
  public TimeZone getUTCTimeZone()
  {
    return utcTimeZone;
  }
  
  /**
   * The default time zone is the time zone used when (de)serializing a String value
   * but no time zone information is provided via the XMLFieldDescriptor (because the 
   * field descriptor is null).
   * 
   * @return The default time zone.
   */
  public TimeZone getDefaultTimeZone()
  {
    return defaultTimeZone;
  }
  
  /**
   * Sets the default time zone as described above.
   *  
   * @param defaultTimeZone The time zone to set.
   */
  public void setDefaultTimeZone(TimeZone defaultTimeZone)
  {
    this.defaultTimeZone = defaultTimeZone;
  }
  
  public boolean isIncludeTimeZone()
  {
    return includeTimeZone;
  }
  
  public void setIncludeTimeZone(boolean includeTimeZone)
  {
    this.includeTimeZone = includeTimeZone;
  }

  /**
   * serialize
   * @param obj
   * @param twClass
   * @param isArray
   * @param parentElement
   * If the parentElement is null, then this serialized object is a root.
   * A root element is created from the type descriptor and the schema-instance namespace is declared on it. 
   * 
   * @return the parent element with the serialized object added to it
   */
  public Element serialize(Object obj, TWClass twClass, boolean isArray, Element parentElement) throws AlraNoException
  {
      XMLTypeDescriptor typeDescriptor = null;
      if (twClass != null)
      {
          typeDescriptor = typeContext.findTypeDescriptorByVersion(twClass.getVersionId());
      }
      else
      {
          typeDescriptor = findTypeDescriptor(obj);
      }
      
      // Check to see if "obj" is an array or not.  If it is an array, then we don't know what the
      // element name should be unless we have a type descriptor.
      // The obj is the top-level node.  If the object does not have an explicit type associated
      // with it, then it is not possible to deserialize it.  However, if it is a single item array
      // it will be deserializable because we know at least know we need to create an array
      if (isArray(obj))
      {
          isArray = true;
      }
      
      if (parentElement == null)
      {
          if (isArray)
          {
            parentElement = createElement(typeDescriptor.getArrayElement());
          }
          else
          {
            parentElement = createElement(typeDescriptor.getElement());
          }
          
          // Add the schema-instance namespace declaration to the root node.
          parentElement.addNamespaceDeclaration(XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
      }
      
      serializeObject(obj, typeDescriptor, null, parentElement);
      
      return parentElement;
  }
  
  private void serializeObject(Object obj, XMLTypeDescriptor typeDescriptor, XMLFieldDescriptor fieldDescriptor, Element parentElement) throws AlraNoException
  {
    TWObject twObject = (obj instanceof TWObject)? (TWObject)obj: null;
    
    if (isArray(obj))
    {
      XMLArrayDescriptor arrayDescriptor = typeDescriptor.getArrayDescriptor();
      if ((fieldDescriptor != null) && (fieldDescriptor.getArrayDescriptor() != null))
      {
        arrayDescriptor = fieldDescriptor.getArrayDescriptor();
      }
      
      serializeArray(twObject, arrayDescriptor, parentElement);  
    }
    else
    {
      if (typeDescriptor.getTWClass().isANY())
      {
        // Use the TWClass for the type provided by the object itself because it
        // specifies only the type of the object itself and not the object type
        // plus its parent types (either of which could be non-ANY).
        typeDescriptor = findTypeDescriptor(obj);
        parentElement.setAttribute("type", typeDescriptor.getTWClass().getName());
      }
      
      // Structure objects are checked before the type descriptor. A TWObject marked as a structure
      // is always written as a free-form record, whatever descriptor was passed in.
      if ((twObject != null) && (twObject.isStructure()))
      {
        serializeRecord(twObject, typeDescriptor, parentElement);
      }
      else if (typeDescriptor.isSimpleType())
      {
        serializeSimpleType(obj, typeDescriptor, fieldDescriptor, parentElement);
      }
      else if (typeDescriptor.getTWClass().isSystemClass())
      {
        serializeSystemType(obj, typeDescriptor, parentElement);
      }
      else if ((twObject != null) && (typeDescriptor.isComplexType()))
      {
        serializeComplexType(twObject, typeDescriptor, parentElement);
      }
      else
      {
        // This branch is reached by a non-TWObject whose descriptor is complex, or by a descriptor
        // of no known kind.
        throw new AlraNoException("Unable to serialize object: " + obj);
      }
    }
  }
  
  private void serializeArray(TWObject twObject, XMLArrayDescriptor arrayDescriptor, Element parentElement) throws AlraNoException
  {
    boolean isANY = arrayDescriptor.getItemTypeDescriptor().getTWClass().isANY();
    
    if (isANY)
    {
      parentElement.setAttribute("type", arrayDescriptor.getItemTypeDescriptor().getTWClass().getName() + "[]");
    }
    
    int xMax = twObject.getArraySize();
    
    for (int x = 0; x < xMax; x++)
    {
      Element itemElement = new Element(arrayDescriptor.getItemName(), parentElement.getNamespace());
      parentElement.addContent(itemElement);
      
      Object arrayItem = twObject.getArrayData(x);
      
      if (arrayItem != null)
      {
        XMLTypeDescriptor itemTypeDescriptor = arrayDescriptor.getItemTypeDescriptor();
        XMLFieldDescriptor itemFieldDescriptor = arrayDescriptor.getItemFieldDescriptor();
        
        if (isANY)
        {
          // Use the TWClass for the type provided by the item itself because it
          // specifies only the type of the object itself and not the object type
          // plus its parent types (either of which could be non-ANY).  Array items
          // get the suffix [] appended here.
          itemTypeDescriptor = findTypeDescriptor(arrayItem);
          // The item is serialized with no field descriptor, so date/time items use the default
          // time zone rather than any per-field zone.
          itemFieldDescriptor = null; // Array items can never be elements, so they also cannot have a field descriptor.
          String itemType = (isArray(arrayItem))? itemTypeDescriptor.getTWClass().getName() + "[]": itemTypeDescriptor.getTWClass().getName();
          itemElement.setAttribute("type", itemType);
        }
        
        serializeObject(arrayItem, itemTypeDescriptor, itemFieldDescriptor, itemElement);
      }
      else
      {
        // All elements must have a "type" attribute.  If there are issues serializing
        // the element, the type will be required in order to deserialize it properly.
        // Here, we know the value is null, so let's use ANY as the type and mark it nil.
        itemElement.setAttribute("type", "ANY");
        itemElement.setAttribute("nil", "true", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
      }
    }
  }
  
  private void serializeRecord(TWObject recordObj, XMLTypeDescriptor typeDescriptor, Element parentElement) throws AlraNoException
  {
    Iterator it = recordObj.getPropertyNames().iterator();
    while (it.hasNext())
    {
      String propertyName = (String)it.next();
      Object value = recordObj.getPropertyValue(propertyName);
          
      // Use the TWClass for the type provided by the value itself because it
      // specifies only the type of the object itself and not the object type
      // plus its parent types (either of which could be non-ANY).
      XMLTypeDescriptor propertyTypeDescriptor = findTypeDescriptor(value);
      Element propertyElement = new Element(propertyName, parentElement.getNamespace());
      parentElement.addContent(propertyElement);
      propertyElement.setAttribute("type", propertyTypeDescriptor.getTWClass().getName());
      
      if (value == null)
      {
        propertyElement.setAttribute("nil", "true", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
      }
      else
      {
        serializeObject(value, propertyTypeDescriptor, null, propertyElement);
      }
    }
  }
  
  private void serializeSimpleType(Object obj, XMLTypeDescriptor typeDescriptor, XMLFieldDescriptor fieldDescriptor, Element parentElement) throws AlraNoException
  {
    parentElement.addContent(serializeSimpleTypeValue(obj, typeDescriptor, fieldDescriptor));
  }  
  
  private String serializeSimpleTypeValue(Object obj, XMLTypeDescriptor typeDescriptor, XMLFieldDescriptor fieldDescriptor) throws AlraNoException
  {
    QName type = typeDescriptor.getType();

    // The precedence is: base type, then the field's declared XML type, then the type's own. A
    // derived simple type is formatted by its XML Schema base, so the namespace check below only
    // sees built-in xsd names.
    if (typeDescriptor.getBaseType() != null)
    {
      // If the type has a base type, always use the base type first.
      type = typeDescriptor.getBaseType();
    }
    else if (fieldDescriptor != null)
    {
      // If the field descriptor exists, then we can use the field descriptor's type.
      type = fieldDescriptor.getTypeDescriptor().getType();
    }

    // Only built-in XML Schema simple types can be written as text. A custom-namespace QName here
    // means the descriptor had no xsd base type.
    if (!type.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))
    {
      throw new IllegalArgumentException("Attempted to serialize simple type: " + type + " which is not from namespace: " + "http://www.w3.org/2001/XMLSchema");
    }
    
    String typeName = type.getLocalPart();
    
    if ("string".equals(typeName))
    {
      return obj.toString();
    }
    else if ("dateTime".equals(typeName))
    {
      TimeZone timeZone = getTimeZone(fieldDescriptor);
      Date dateTime = toDateTime(obj, timeZone);
      return DateFormatHelper.formatISO8601DateTime(dateTime, timeZone, this.includeTimeZone);
    }
    else if ("date".equals(typeName))
    {
      TimeZone timeZone = getTimeZone(fieldDescriptor); 
      Date date = toDate(obj, timeZone);
      return DateFormatHelper.formatISO8601Date(date, timeZone, this.includeTimeZone);
    }
    else if ("time".equals(typeName))
    {
      TimeZone timeZone = getTimeZone(fieldDescriptor);
      Date time = toTime(obj, timeZone);
      return DateFormatHelper.formatISO8601Time(time, timeZone, this.includeTimeZone);
    }
    else if ("boolean".equals(typeName))
    {
      // Any text other than "true" (case-insensitive) becomes "false". For example, "yes" is
      // written as "false".
      return Boolean.valueOf(obj.toString()).toString();
    }
    else
    {
      // Numbers and other xsd types fall back to toString(). For example, a Double 3.0 is written
      // as "3.0".
      return obj.toString();
    }
  }  
  
  /**
   * Calendar and Date are used as they are. Any other value is parsed from its string form in the
   * field's zone, so the output is normalized to ISO 8601.
   */
  private Date toDateTime(Object obj, TimeZone timeZone) throws AlraNoException
  {
    if (obj instanceof Calendar)
    {
      return ((Calendar)obj).getTime();
    }
    else if (obj instanceof Date)
    {
      return (Date)obj;
    }
    else
    {
      try
      {
        return DateFormatHelper.parseISO8601DateTime(obj.toString(), timeZone);
      }
      catch (ParseException ex)
      {
        throw new AlraNoException("Attempt to parse a XML Schema 'dateTime' from the string '" + obj + "' failed.");
      }
    }
  }
  
  private Date toDate(Object obj, TimeZone timeZone) throws AlraNoException
  {
    if (obj instanceof Calendar)
    {
      return ((Calendar)obj).getTime();
    }
    else if (obj instanceof Date)
    {
      return (Date)obj;
    }
    else
    {
      try
      {
        return DateFormatHelper.parseISO8601Date(obj.toString(), timeZone);
      }
      catch (ParseException ex)
      {
        throw new AlraNoException("Attempt to parse a XML Schema 'date' from the string '" + obj + "' failed.");
      }
    }
  }
  
  private Date toTime(Object obj, TimeZone timeZone) throws AlraNoException
  {
    if (obj instanceof Calendar)
    {
      return ((Calendar)obj).getTime();
    }
    else if (obj instanceof Date)
    {
      return (Date)obj;
    }
    else
    {
      try
      {
        return DateFormatHelper.parseISO8601Time(obj.toString(), timeZone);
      }
      catch (ParseException ex)
      {
        throw new AlraNoException("Attempt to parse a XML Schema 'time' from the string '" + obj + "' failed.");
      }
    }
  }
  
  private void serializeSystemType(Object obj, XMLTypeDescriptor typeDescriptor, Element parentElement) throws AlraNoException
  {
    TWClass twClass = typeDescriptor.getTWClass();
    
    if ("Map".equals(twClass.getName()))
    {
      if (!(obj instanceof Map))
      {
        throw new AlraNoException("Attempt to serialize object of type 'Map' failed because the object is not an instance of java.util.Map.  Its type is " + obj.getClass().getName() + ".");
      }
      
      serializeMap((Map)obj, typeDescriptor, parentElement);
    }
    else if ("Record".equals(twClass.getName()))
    {
      if (!(obj instanceof TWObject))
      {
        throw new AlraNoException("Attempt to serialize object of type 'Record' failed because the object is not an instance of " + TWObject.class.getName() + ".  Its type is " + obj.getClass().getName() + ".");
      }
      
      serializeRecord((TWObject)obj, typeDescriptor, parentElement);
    }
    else if ("XMLDocument".equals(twClass.getName()))
    {
      if (!(obj instanceof Document))
      {
        throw new AlraNoException("Attempt to serialize object of type 'XMLDocument' failed because the object is not an instance of " + Document.class.getName() + ".  Its type is " + obj.getClass().getName() + ".");
      }
      
      serializeXmlDocument((Document)obj, parentElement);
    }
    else if ("XMLElement".equals(twClass.getName()))
    {
      if (!(obj instanceof Element))
      {
        throw new AlraNoException("Attempt to serialize object of type 'XMLElement' failed because the object is not an instance of " + Element.class.getName() + ".  Its type is " + obj.getClass().getName() + ".");
      }
      
      serializeXmlElement((Element)obj, parentElement);
    }
    else if ("XMLNodeList".equals(twClass.getName()))
    {
      if (!(obj instanceof XMLNodeList))
      {
        throw new AlraNoException("Attempt to serialize object of type 'XMLNodeList' failed because the object is not an instance of " + XMLNodeList.class.getName() + ".  Its type is " + obj.getClass().getName() + ".");
      }
      
      serializeXmlNodeList((XMLNodeList)obj, parentElement);
    }
    else
    {
      throw new AlraNoException("Attempt to serialize object of type '" + twClass.getName() + "' failed because the type is a system type but is not a recognized system type.  The object's Java class is " + obj.getClass().getName() + ".");
    }
  }
  
  private void serializeMap(Map map, XMLTypeDescriptor typeDescriptor, Element parentElement) throws AlraNoException
  {
    // Each entry becomes entry/key/value, and both key and value carry their own runtime "type".
    // deserializeMap reads them back with no declared class. A null key or value is typed "String"
    // by findTypeDescriptor and written as nil.
    Iterator it = map.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Object value = map.get(key);
      
      Element entryElement = new Element("entry", parentElement.getNamespace());
      parentElement.addContent(entryElement);
      
      Element keyElement = new Element("key", parentElement.getNamespace());
      entryElement.addContent(keyElement);
      
      XMLTypeDescriptor keyTypeDescriptor = findTypeDescriptor(key);
      keyElement.setAttribute("type", keyTypeDescriptor.getTWClass().getName());
      
      if (key == null)
      {
        keyElement.setAttribute("nil", "true", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
      }
      else
      {
        serializeObject(key, keyTypeDescriptor, null, keyElement);
      }
      
      Element valueElement = new Element("value", parentElement.getNamespace());
      entryElement.addContent(valueElement);
      
      XMLTypeDescriptor valueTypeDescriptor = findTypeDescriptor(value);
      valueElement.setAttribute("type", valueTypeDescriptor.getTWClass().getName());
      
      if (value == null)
      {
        valueElement.setAttribute("nil", "true", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
      }
      else
      {
        serializeObject(value, valueTypeDescriptor, null, valueElement);
      }
    }
  }
  
  private void serializeXmlDocument(Document docObj, Element parentElement)
  {
    // The content is cloned, because a JDOM element can have only one parent. Adding the caller's
    // element directly would detach it from its own document or fail.
    parentElement.addContent((Element)docObj.getRootElement().clone());
  }
  
  private void serializeXmlElement(Element elementObj, Element parentElement)
  {
    parentElement.addContent((Element)elementObj.clone());
  }
  
  private void serializeXmlNodeList(XMLNodeList nodeListObj, Element parentElement)
  {
    Iterator it = nodeListObj.getNodeList().iterator();
    while (it.hasNext())
    {
      Element node = (Element)it.next();
      parentElement.addContent((Element)node.clone());
    }
  }
  
  private void serializeComplexType(TWObject twObject, XMLTypeDescriptor typeDescriptor, Element parentElement) throws AlraNoException
  {
    // An ANY complex type stores its dynamic content as an Element under the property "value"
    // instead of having field descriptors.
    if (!typeDescriptor.isAny())
    {
      XMLFieldDescriptor[] fields = typeDescriptor.getFieldDescriptors();
      
      for (int i = 0; i < fields.length; i++)
      {
        XMLFieldDescriptor field = fields[i];
        Object value = twObject.getPropertyValue(field.getProperty().getName());
        
        if (field.isAttribute())
        {
          if (value != null)
          {
            // Attributes go through the field's type descriptor and the field, so date/time
            // attributes honour the field's time-zone setting. Null values are left out, because
            // an attribute cannot be nil.
            parentElement.setAttribute(field.getName(), serializeSimpleTypeValue(value, field.getTypeDescriptor(), field));
          }
        }
        else if (field.isElement())
        {
          if (value != null)
          {
            Element propertyParentElement;
            // ANY fields and unwrapped arrays write their content straight into this element.
            // Their items carry their own element names, so wrapping them here would add a level
            // that deserializeComplexType does not expect.
            if (field.getTypeDescriptor().isAny() || (field.isArray() && !field.isWrapArray()))
            {
              // If the field is of type ANY, treat it like a field and serialize it as a field.  But
              // don't set its name in the XML document since the name is the element name of the
              // contained object, not the name of this field.
              propertyParentElement = parentElement;
            }
            else
            {
              // If the field does not represent an unwrapped array, create the
              // wrapper element here.
              propertyParentElement = new Element(field.getName(), typeDescriptor.getType().getNamespaceURI());
              parentElement.addContent(propertyParentElement);
            }
            
            // The field descriptor is passed down so its array descriptor and time-zone setting
            // override the type's own when the value is written.
            serializeObject(value, field.getTypeDescriptor(), field, propertyParentElement);
          }
          else if (field.isNillable())
          {
            Element propertyElement = new Element(field.getName(), typeDescriptor.getType().getNamespaceURI());
            parentElement.addContent(propertyElement);
            propertyElement.setAttribute("nil", "true", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
          }
          else if (field.getMinOccurs() > 0)
          {
            // A non-nillable element whose minOccurs is greater than zero must
            // still be present, so an empty element is produced.
            Element propertyElement = new Element(field.getName(), typeDescriptor.getType().getNamespaceURI());
            parentElement.addContent(propertyElement);
          }
        }
      }
    }
    else
    {
      // In the case where an object has an any element, the object itself has a property called "value"
      // whose value is the dynamic content.
      Element value = (Element)(twObject.getPropertyValue("value"));
      if (value != null)
      {
        value = (Element)(value.clone());
        // Update the namespace on the cloned value element so that it is from the 
        // target namespace.
        value.setNamespace(Namespace.getNamespace(typeDescriptor.getType().getNamespaceURI()));
        // Add the value element to the parent element.
        parentElement.addContent(value);
      }
    }
  }
  
  // Deserializes the element as the given class version (or by its "type" attribute if no class is given).
  public Object deserialize(Element element, TWClass twClass, boolean isArray) throws AlraNoException
  {
      XMLTypeDescriptor typeDescriptor = null;
      if (twClass != null)
      {
          typeDescriptor = typeContext.findTypeDescriptorByVersion(twClass.getVersionId());
      }

      return deserializeObject(element, isArray, typeDescriptor, null);
  }

  private Object deserializeObject(Element element, boolean isArray, XMLTypeDescriptor typeDescriptor, XMLFieldDescriptor fieldDescriptor) throws AlraNoException
  {
    if (element == null)
    {
      return null;
    }
    
    // A nil element always yields null, whatever the declared type, including arrays.
    if (isNil(element))
    {
      return null;
    }

    TWClass twClass        = (typeDescriptor != null)? typeDescriptor.getTWClass(): null;
    XMLArrayDescriptor     arrayDescriptor = (typeDescriptor != null)? typeDescriptor.getArrayDescriptor(): null;

    if ((fieldDescriptor != null) && (fieldDescriptor.getArrayDescriptor() != null))
    {
      arrayDescriptor = fieldDescriptor.getArrayDescriptor();
    }
    
    // When a concrete declared class is known, it decides the shape and any "type" attributes in
    // the XML are ignored. Otherwise the "type" attribute drives the decision below.
    if ((twClass != null) && (!twClass.isANY()))
    {
      if (twClass.isSimpleType())
      {
        if (isArray)
        {
          TWObject array = TWObject.newTypedArray(twClass);
          
          Iterator it = element.getChildren().iterator();
          while (it.hasNext())
          {
            Element itemElement = (Element)it.next();
            if ((arrayDescriptor.isWrapArray()) || (itemElement.getName().equals(arrayDescriptor.getItemName())))
            {
              array.addArrayData(isNil(itemElement)? null: deserializeSimpleType(itemElement.getText(), typeDescriptor, fieldDescriptor));
            }
          }
          
          return array;
        }
        else
        {
          return deserializeSimpleType(element.getText(), typeDescriptor, fieldDescriptor);
        }
      }
      else if (twClass.isSystemClass())
      {
        if (isArray)
        {
          TWObject array = TWObject.newTypedArray(twClass);

          Iterator it = element.getChildren().iterator();
          while (it.hasNext())
          {
            Element itemElement = (Element)it.next();
            array.addArrayData(deserializeSystemType(itemElement, twClass));
          }
          
          return array;
        }
        else
        {
          return deserializeSystemType(element, twClass);
        }
      }
      else if (twClass.isComplexType())
      {
        if (isArray)
        {
          TWObject array = TWObject.newTypedArray(twClass);
          
          Iterator it = element.getChildren().iterator();
          while (it.hasNext())
          {
            Element itemElement = (Element)it.next();
            // For wrapped arrays every child is an item. For unwrapped arrays the element is the
            // enclosing complex element, so only children named like the array item are taken.
            if ((arrayDescriptor.isWrapArray()) || (itemElement.getName().equals(arrayDescriptor.getItemName())))
            {
              array.addArrayData(deserializeComplexType(itemElement, typeDescriptor));
            }
          }
          
          return array;
        }
        else
        {
          return deserializeComplexType(element, typeDescriptor);
        }
      }
      else
      {
        throw new AlraNoException("Attempt to deserialize element of type '" + twClass.getName() + "' failed " +
                                     "because it is not a known type (simple, system, complex, or ANY).");
      }
    }
    else
    {
      String typeName = element.getAttributeValue("type");
      // A "[]" suffix on the type attribute overrides the caller's isArray flag. For example,
      // "Integer[]" gives an array whose items are resolved as "Integer".
      isArray = ((typeName != null) && (typeName.endsWith("[]")));
      
      if (isArray)
      {
        String arrayItemTypeName = typeName.substring(0, typeName.length() - 2);
        
        XMLTypeDescriptor arrayItemTypeDesc = typeContext.findTypeDescriptorByClassName(arrayItemTypeName);
        TWClass arrayItemClass = arrayItemTypeDesc.getTWClass();
          
        // The fallback checks the descriptor's class for null. A null descriptor from the lookup
        // is not caught here.
        if (arrayItemClass == null)
        {
          // If the item class is unknown, fall back to an ANY array.
          XMLTypeDescriptor anyTypeDesc = typeContext.findTypeDescriptorByClassName("ANY");
          arrayItemClass = anyTypeDesc.getTWClass();
        }
          
        TWObject array = TWObject.newTypedArray(arrayItemClass);
          
        if (arrayItemClass.isANY())
        {
          // Loop through each element.  Each element will be of any type, so we must get the type
          // of each element from the element attribute.
          Iterator it = element.getChildren().iterator();
          while (it.hasNext())
          {
              Element itemElement = (Element)it.next();

              String itemTypeName = itemElement.getAttributeValue("type");
              boolean isArrayItemArray = ((itemTypeName != null) && (itemTypeName.endsWith("[]")));
              String itemRootTypeName = (isArrayItemArray)? itemTypeName.substring(0, itemTypeName.length() - 2): itemTypeName;

              XMLTypeDescriptor itemTypeDescriptor;
              // This tests the outer array's type name, not the item's own "type" attribute.
              // Because the enclosing branch only runs when typeName ends in "[]", the String
              // fallback here is never taken, and an item without a "type" attribute is looked up
              // by a null name.
              if (typeName == null || typeName.trim().length() == 0)
              {
                  // When using the dynamic shape coercion, if we get an
                  // empty element, we want to create a string instead.
                  itemTypeDescriptor = typeContext.findTypeDescriptorByClassName("String");
              }
              else
              {
                  itemTypeDescriptor = typeContext.findTypeDescriptorByClassName(itemRootTypeName);
              }

              array.addArrayData(deserializeObject(itemElement, isArrayItemArray, itemTypeDescriptor, null));
          }
        }
        else
        {
          XMLTypeDescriptor itemTypeDescriptor = typeContext.findTypeDescriptorByVersion(arrayItemClass.getVersionId());
          Iterator it = element.getChildren().iterator();

          while (it.hasNext())
          {
              Element itemElement = (Element)it.next();

              array.addArrayData(deserializeObject(itemElement, false, itemTypeDescriptor, fieldDescriptor));
          }
        }
        
        return array;
      }
      else
      {
        // An element with no "type" attribute, or a blank one, is read as a String. This keeps
        // untyped content such as a record property readable.
        if (typeName == null || typeName.trim().length() == 0)
        {
            // When using the dynamic shape coercion, if we get an
            // empty element, we want to create a string instead.
            XMLTypeDescriptor stringTypeDescriptor = typeContext.findTypeDescriptorByClassName("String");
            return deserializeObject(element, isArray, stringTypeDescriptor, null);
        }
        else
        {
            XMLTypeDescriptor anyTypeDescriptor = typeContext.findTypeDescriptorByClassName(typeName);
            if (anyTypeDescriptor == null)
            {
              throw new AlraNoException("Attempt to deserialize element of type '" + typeName + "' failed because the type is not a known class.");
            }
            // A null array item is written with type "ANY"; it reads back as null.
            if (anyTypeDescriptor.getTWClass().isANY())
            {
              return null;
            }
            return deserializeObject(element, isArray, anyTypeDescriptor, fieldDescriptor);
        }
      }
    }
  }
  
  private Object deserializeSimpleType(String valueText, XMLTypeDescriptor typeDescriptor, XMLFieldDescriptor fieldDescriptor) throws AlraNoException
  {
    QName type = typeDescriptor.getType();
    
    if (typeDescriptor.getBaseType() != null)
    {
      type = typeDescriptor.getBaseType();
    }
    else if (fieldDescriptor != null)
    {
      type = fieldDescriptor.getTypeDescriptor().getType();
    }
    
    String typeName = type.getLocalPart();
    TWClass twClass = typeDescriptor.getTWClass();
    
    if (twClass.isBaseTypeString())
    {
      return valueText;
    }
    else if (twClass.isBaseTypeDate() || twClass.isBaseTypeTime())
    {
      TimeZone localTimeZone = getTimeZone(fieldDescriptor);
      Date date = null;
      if ("dateTime".equals(typeName))
      {
        try
        {
          date = DateFormatHelper.parseISO8601DateTime(valueText, localTimeZone);
        }
        catch (ParseException pe)
        {
          throw AlraNoException.asAlraNoException(pe);
        }
      }
      else if ("date".equals(typeName))
      {
        try
        {
          date = DateFormatHelper.parseISO8601Date(valueText, localTimeZone);
        }
        catch (ParseException pe)
        {
          throw AlraNoException.asAlraNoException(pe);
        }
      }
      else if ("time".equals(typeName))
      {
        try
        {
          date = DateFormatHelper.parseISO8601Time(valueText, localTimeZone);
        }
        catch (ParseException pe)
        {
          throw AlraNoException.asAlraNoException(pe);
        }
      }
      else
      {
        throw new AlraNoException("Attempt to deserialize element of simple type " + twClass.getName() + " failed " +
                                     "because its XML Schema type: " + typeName + " is not one of: dateTime, date, or time.");
      }
      
      // Parsed date, time and dateTime values are all returned as a Calendar in the JVM default
      // zone. The instant is kept, but not the zone it was parsed in.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      return calendar;
    }
    else if (twClass.isBaseTypeBoolean())
    {
      return Boolean.valueOf(valueText);
    }
    else if (twClass.isBaseTypeDecimal())
    {
      // Decimal text always becomes a Double and integer text always becomes an Integer. Malformed
      // or out-of-range text throws NumberFormatException, for example "2147483648" for an
      // Integer.
      return new Double(valueText);
    }
    else if (twClass.isBaseTypeInteger())
    {
      return new Integer(valueText);
    }
    else if (twClass.isBaseTypeSelection())
    {
      return valueText;
    }
    else
    {
      int configDataType = twClass.getDefinition().getValidator().getConfigData().getType();
      
      throw new AlraNoException("Attempt to deserialize element of simple type " + twClass.getName() + " failed " +
                                   "because its type does not have a known base type.  Its type is " + configDataType + ".");
    }
  }
  
  private TimeZone getTimeZone(XMLFieldDescriptor fieldDescriptor) throws AlraNoException
  {
    if (fieldDescriptor == null)
    {
      return defaultTimeZone;
    }
    
    // 1 = client, 2 = server, 3 = UTC
    switch (fieldDescriptor.getTimeZone())
    {
      case 1:
      {
        return clientTimeZone;
      }
      case 2:
      {
        return serverTimeZone;
      }
      case 3:
      {
        return utcTimeZone;
      }
      default:
      {
        throw new AlraNoException("Field descriptor for field: " + fieldDescriptor.getName() + " had an unknown time zone value: " + fieldDescriptor.getTimeZone());
      }
    }    
  }
  
  private Object deserializeSystemType(Element element, TWClass twClass) throws AlraNoException
  {
    if ("Map".equals(twClass.getName()))
    {
      return deserializeMap(element);
    }
    else if ("Record".equals(twClass.getName()))
    {
      return deserializeRecord(element);
    }
    else if ("XMLDocument".equals(twClass.getName()))
    {
      return deserializeXmlDocument(element);
    }
    else if ("XMLElement".equals(twClass.getName()))
    {
      return deserializeXmlElement(element);
    }
    else if ("XMLNodeList".equals(twClass.getName()))
    {
      return deserializeXmlNodeList(element, twClass);
    }
    else
    {
      throw new AlraNoException("Attempt to deserialize element of type '" + twClass.getName() + "' failed " +
                                   "because the type is a system type but is not a recognized system type.");
    }
  }
  
  private Map deserializeMap(Element element) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    Map map = CollectionsFactory.newHashMap();
    
    Iterator it = element.getChildren().iterator();
    while (it.hasNext())
    {
      Element entryElement = (Element)it.next();
      if (!"entry".equals(entryElement.getName()))
      {
        throw new AlraNoException("Attempt to deserialize element of type 'Map' failed because the message contained an element whose name is not 'entry'.");
      }
      
      Element keyElement = entryElement.getChild("key", entryElement.getNamespace());
      Element valueElement = entryElement.getChild("value", entryElement.getNamespace());
      if ((keyElement != null) && (valueElement != null))
      {
        // An entry is skipped when either child is missing or the key text is blank. Because of
        // this, a key that serialized to empty text, such as an empty string, does not survive a
        // round trip.
        if ((keyElement.getText() != null) && keyElement.getText().trim().length() > 0)
        {
            Object key = deserializeObject(keyElement, false, null, null);
            Object value = deserializeObject(valueElement, false, null, null);
            
            // The HashMap keeps the last value when deserialized keys are equal.
            map.put(key, value);
        }
      }
    }
    
    return map;
  }
  
  private TWObject deserializeRecord(Element element) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    // Record properties are read from element names with no type descriptor, so each value relies
    // on its own "type" attribute.
    TWObject recordObj = TWObject.newRecord(context);
    
    Iterator it = element.getChildren().iterator();
    while (it.hasNext())
    {
      Element propertyElement = (Element)it.next();
      String propertyName = propertyElement.getName();
      
      Object value = deserializeObject(propertyElement, false, null, null);
      
      recordObj.setPropertyValue(propertyName, value);
    }
    
    return recordObj;
  }
  
  private Document deserializeXmlDocument(Element element) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    if (element.getChildren().size() == 0)
    {
      return null;
    }
    
    // Only the first child element is used. Any other children are dropped.
    Element valueElement = (Element)(element.getChildren().get(0));
    Document document = new Document();
    document.setRootElement((Element)valueElement.clone());
    
    return document;
  }
  
  private Element deserializeXmlElement(Element element) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    if (element.getChildren().size() == 0)
    {
      return null;
    }
    
    Element valueElement = (Element)(element.getChildren().get(0));
    
    return (Element)valueElement.clone();
  }
  
  private XMLNodeList deserializeXmlNodeList(Element element, TWClass twClass) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    List nodeList = new ArrayList();
    
    Iterator it = element.getChildren().iterator();
    
    while (it.hasNext())
    {
      Element itemElement = (Element)it.next();
      
      nodeList.add(itemElement.clone());
    }
    
    return new XMLNodeList(nodeList);
  }
  
  private Object deserializeComplexType(Element element, XMLTypeDescriptor typeDescriptor) throws AlraNoException
  {
    if (isNil(element))
    {
      return null;
    }
    
    TWClass twClass = typeDescriptor.getTWClass();
    TWObject object = TWObject.newObject(twClass);
    
    if (!typeDescriptor.isAny())
    {
      if (typeDescriptor.isHasAttributes())
      {
        Iterator it = element.getAttributes().iterator();
        while (it.hasNext())
        {
          // Only process attributes whose namespace prefix is not set or whose namespace
          // is the namespace of the type.
          Attribute propertyAttribute = (Attribute)it.next();
          
          // An unprefixed attribute, or one in the type's own namespace, maps to a field.
          // Namespaced attributes such as xsi:* are skipped. An attribute with no matching field
          // is ignored.
          if ((propertyAttribute.getNamespacePrefix().length() == 0) || typeDescriptor.getType().getNamespaceURI().equals(propertyAttribute.getNamespaceURI()))
          {
            XMLFieldDescriptor fieldDescriptor = typeDescriptor.getFieldDescriptorByAttributeName(propertyAttribute.getName());
            if (fieldDescriptor != null)
            {
              String name = fieldDescriptor.getProperty().getName();
              Object value = deserializeSimpleType(propertyAttribute.getValue(), fieldDescriptor.getTypeDescriptor(), fieldDescriptor);
              object.setPropertyValue(name, value);
            }
          }
        }
      }
      
      if (typeDescriptor.isHasElements())
      {
        Iterator it = element.getChildren().iterator();
        while (it.hasNext())
        {
          Element propertyElement = (Element)it.next();
          
          // All properties must have the same namespace as the parent complex type, so if the property
          // element is not in the namespace of the type, it must be skipped.
          if (typeDescriptor.getType().getNamespaceURI().equals(propertyElement.getNamespaceURI()))
          {
            XMLFieldDescriptor fieldDescriptor = typeDescriptor.getFieldDescriptorByElementName(propertyElement.getName());
            if (fieldDescriptor != null)
            {
              String name = fieldDescriptor.getProperty().getName();
              
              // For an unwrapped array the item elements are siblings inside this complex type's
              // element, so the whole parent is passed down and each matching child becomes an
              // item. The same array is therefore rebuilt once per item element met here, with the
              // last pass setting the final value; the item-name check on the array path keeps
              // other properties out of it.
              if (fieldDescriptor.isArray() && !fieldDescriptor.isWrapArray())
              {
                // Propagate the parent element rather than the actual element to the value deserializer.
                // This allows each item element to be read as if it is the root of the array.
                propertyElement = element;
              }
              
              Object value = deserializeObject(propertyElement, fieldDescriptor.isArray(), fieldDescriptor.getTypeDescriptor(), fieldDescriptor);
              object.setPropertyValue(name, value);
            }
          }
        }
      }
    }
    else
    {
      object.setPropertyValue("value", element.clone());
    }
    
    return object;
  }
  
  private XMLTypeDescriptor findTypeDescriptor(Object obj) throws AlraNoException
  {
    if (obj instanceof TWObject)
    {
      TWObject twObject = (TWObject)obj;
      
      // For an array, the item class is checked first. This makes an array resolve to its item
      // type's descriptor, and the caller selects the array element or descriptor from it.
      if (twObject.getArrayItemTWClassId() != null)
      {
        return typeContext.findTypeDescriptorByClassId(twObject.getArrayItemTWClassId());
      }
      else if (twObject.getTWClassId() != null)
      {
        return typeContext.findTypeDescriptorByClassId(twObject.getTWClassId());
      }
      else
      {
        // A TWObject without an explicit class id is treated as a Record.
        return typeContext.findTypeDescriptorByClassName("Record");
      }
    }
    else if ((obj instanceof Date) || (obj instanceof Calendar))
    {
      return typeContext.findTypeDescriptorByClassName("Date");
    }
    else if (obj instanceof Boolean)
    {
      return typeContext.findTypeDescriptorByClassName("Boolean");
    }
    else if ((obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Short) || (obj instanceof Byte))
    {
      // Long, Short and Byte all map to Integer.
      return typeContext.findTypeDescriptorByClassName("Integer");
    }
    else if ((obj instanceof Float) || (obj instanceof Double))
    {
      return typeContext.findTypeDescriptorByClassName("Decimal");
    }
    else if (obj instanceof Document)
    {
      return typeContext.findTypeDescriptorByClassName("XMLDocument");
    }
    else if (obj instanceof Element)
    {
      return typeContext.findTypeDescriptorByClassName("XMLElement");
    }
    else if (obj instanceof XMLNodeList)
    {
      return typeContext.findTypeDescriptorByClassName("XMLNodeList");
    }
    else if (obj instanceof Map)
    {
      return typeContext.findTypeDescriptorByClassName("Map");
    }
    else if (obj instanceof String)
    {
        // Try to interpret the string in the following order: Integer, Decimal,
        // Date (dateTime or date), Time, and finally String.
        String str = (String)obj;
        // Order matters. "12" parses as Integer before Decimal, and "1.5" fails Integer and lands
        // on Decimal. Only text that is neither number is tried as dateTime, then date, then time,
        // and anything left over is a String. Moving Decimal first would type every whole number
        // as Decimal.
        try
        {
            // First, try to convert to Integer (since that format is narrower than
            // decimal format).
            Integer.parseInt(str);
            return typeContext.findTypeDescriptorByClassName("Integer");
        }
        catch (NumberFormatException nfe)
        {
            try
            {
                // Next, try to convert to decimal (since this format is the next widest format).
                Double.parseDouble(str);
                return typeContext.findTypeDescriptorByClassName("Decimal");
            }
            catch (NumberFormatException nfe2)
            {
                // Finally, try the Date format.
                TimeZone timeZone = getTimeZone(null);
                
                try
                {
                    DateFormatHelper.parseISO8601DateTime(str, timeZone);
                    return typeContext.findTypeDescriptorByClassName("Date");
                }
                catch (ParseException pe)
                {
                    try
                    {
                        DateFormatHelper.parseISO8601Date(str, timeZone);
                        return typeContext.findTypeDescriptorByClassName("Date");
                    }
                    catch (ParseException pe2)
                    {
                        try
                        {
                            DateFormatHelper.parseISO8601Time(str, timeZone);
                            return typeContext.findTypeDescriptorByClassName("Time");
                        }
                        catch (ParseException pe3)
                        {
                            return typeContext.findTypeDescriptorByClassName("String");
                        }
                    }
                }
            }
        }
    }
    else
    {
        // Any other type, and null, is described as String.
        return typeContext.findTypeDescriptorByClassName("String");
    }
  }
  
  private boolean isArray(Object obj)
  {
    return (obj instanceof TWObject) && ((TWObject)obj).isArray();
  }

  private boolean isNil(Element element)
  {
    // The namespaced xsi:nil is checked first, then a bare "nil" attribute. Only the exact text
    // "true" counts, so "1" or "TRUE" is not nil.
    String nil = element.getAttributeValue("nil", XMLConstants.XML_SCHEMA_INSTANCE_NAMESPACE);
    if (nil == null)
    {
      nil = element.getAttributeValue("nil");
    }
    
    return ("true".equals(nil));
  }
  
  private Element createElement(QName elementName)
  {
    return new Element(elementName.getLocalPart(), elementName.getNamespaceURI());
  }
}
