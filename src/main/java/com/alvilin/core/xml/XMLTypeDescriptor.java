/*
 * Derives the XML Schema naming of one TWClass: a type QName, a global element QName, array
 * wrapper names, flags and a content-type variety, all taken from the class and its optional
 * XMLTypeAnnotation. Construction fills in only names and flags. Field descriptors for complex
 * types, and base and prototype types for user simple types, are filled by initializeDependencies.
 * XMLTypeDescriptorContext calls it only after every descriptor it holds is registered, because
 * each field looks up its property's descriptor through that context. Lookups by attribute,
 * element or property name go through transient maps that are built on first use.
 */
package com.alvilin.core.xml;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.twclass.TWClassProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XMLTypeDescriptor implements Serializable
{
  private static final long serialVersionUID = -2126185598183720870L;
  /**
   * Prepended to the element local name to form the type name of an anonymous type, so for element
   * Order the type local part becomes _Order.
   */
  public static final String ANONYMOUS_PREFIX = "_";
  public static final int SPECIAL_TYPE_ANY = 1;
  public static final int SPECIAL_TYPE_MIXED = 2;
  public static final int SPECIAL_TYPE_ARRAY = 3;
  public static final int CONTENT_TYPE_VARIETY_EMPTY = 1;
  public static final int CONTENT_TYPE_VARIETY_SIMPLE = 2;
  public static final int CONTENT_TYPE_VARIETY_ELEMENT_ONLY = 3;
  public static final int CONTENT_TYPE_VARIETY_MIXED = 4;
  private TWClass twClass;
  private QName type;
  private QName baseType;
  private QName protoType;
  private QName element;
  private QName arrayType;
  private QName arrayElement;
  private String arrayItemName;
  private boolean anonymous;
  private boolean exclude;
  private boolean local;
  private boolean any;
  private boolean array;
  /**
   * Stays 0 unless the annotation sets the MIXED special type or an explicit variety; at 0 none of
   * the is...Content checks below returns true.
   */
  private int contentTypeVariety;
  private String xscRef;
  private XMLFieldDescriptor[] fieldDescriptors;
  /**
   * These three lookup maps are transient and built lazily from fieldDescriptors, so they are null
   * after construction and after deserialization, and they are refilled on the first lookup.
   */
  private transient Map<String, XMLFieldDescriptor> fieldDescriptorsByAttributeName;
  private transient Map<String, XMLFieldDescriptor> fieldDescriptorsByElementName;
  private transient Map<String, XMLFieldDescriptor> fieldDescriptorsByPropertyName;
  private boolean hasElements;
  private boolean hasAttributes;
  private XMLArrayDescriptor arrayDescriptor;

  /**
   * Example with no annotation: a user complex class named Customer gets type and element both
   * {default namespace}Customer, array type and array element both "ArrayOf" plus
   * Utils.capitalize("Customer") in that namespace, and array item name Customer.
   */
  public XMLTypeDescriptor(TWClass twClass) throws AlraNoException
  {
    this.twClass = twClass;

    QName defaultType = twClass.getXSDType();
    String typeLocalPart = defaultType.getLocalPart();
    String typeNamespaceURI = defaultType.getNamespaceURI();

    String elementLocalPart = null;
    String elementNamespaceURI = null;

    // Parsed as isComplexType() || (isSimpleType() && !getIsSystem()), so every complex type
    // counts as user defined, while a simple type counts only when it is not a system class.
    boolean userDefinedType = twClass.isComplexType() || twClass.isSimpleType()
        && !twClass.getIsSystem();

    // ANY classes map to xsd:anyType. User-defined types drop the local part of their XSD type so
    // it is filled from the element name below. Other classes keep the name and namespace of
    // getXSDType().
    if (twClass.isANY())
    {
      typeNamespaceURI = "http://www.w3.org/2001/XMLSchema";
      typeLocalPart = "anyType";
    }
    else if (userDefinedType)
    {
      typeNamespaceURI = Utils.getDefaultNamespaceUri();
      typeLocalPart = null;
    }

    XMLTypeAnnotation typeAnnotation =
        XMLTypeAnnotation.getXMLTypeAnnotation(twClass.getDefinition());

    if (typeAnnotation != null)
    {
      if (typeAnnotation.getExclude() != null)
      {
        this.exclude = typeAnnotation.getExclude().booleanValue();
      }
      if (typeAnnotation.getAnonymous() != null)
      {
        this.anonymous = typeAnnotation.getAnonymous().booleanValue();
      }

      // Annotation name and namespace override the defaults computed above, but an anonymous type
      // later loses this name in favour of the underscore-prefixed element name.
      if (typeAnnotation.getName() != null)
      {
        typeLocalPart = typeAnnotation.getName();
      }
      if (typeAnnotation.getNamespace() != null)
      {
        typeNamespaceURI = typeAnnotation.getNamespace();
      }

      if (anonymous && (typeAnnotation.getElementName() == null))
      {
        // anonymous and no element name: local element
        this.local = true;
      }

      if (typeAnnotation.getElementName() != null)
      {
        elementLocalPart = typeAnnotation.getElementName();
      }
      if (typeAnnotation.getElementNamespace() != null)
      {
        elementNamespaceURI = typeAnnotation.getElementNamespace();
      }

      if (typeAnnotation.getXSCRef() != null)
      {
        this.xscRef = typeAnnotation.getXSCRef();
      }
    }

    // Set the default element name to the class name.
    if (elementLocalPart == null)
    {
      elementLocalPart = twClass.getName();
    }
    if (elementNamespaceURI == null)
    {
      elementNamespaceURI = typeNamespaceURI;
    }
    // An element never lands in the XML Schema namespace. This catches an explicit annotation
    // namespace of XSD and also one copied from a type in that namespace, such as anyType. It
    // moves only the element to the default namespace; the type keeps the XSD namespace.
    if ("http://www.w3.org/2001/XMLSchema".equals(elementNamespaceURI))
    {
      elementNamespaceURI = Utils.getDefaultNamespaceUri();
    }

    // Ensure that the type gets a local name. If no local name
    // was specified, use the element local name.
    if (typeLocalPart == null)
    {
      // elementLocalPart already holds the annotation's element name or the class name here, so
      // the type takes the element local part; the class-name branch is reached only if both are
      // null.
      if (elementLocalPart != null)
      {
        typeLocalPart = elementLocalPart;
      }
      else
      {
        typeLocalPart = twClass.getName();
      }
    }

    this.element = new QName(elementNamespaceURI, elementLocalPart);

    // Applied after the element QName is built, so the element keeps the plain name and only the
    // type gets the prefix; for element name Item the type local part becomes _Item.
    if (anonymous)
    {
      typeLocalPart = XMLTypeDescriptor.ANONYMOUS_PREFIX + elementLocalPart;
    }
    this.type = new QName(typeNamespaceURI, typeLocalPart);

    this.any = false;

    // Only one special type applies: MIXED sets both the mixed variety and any, ANY sets only any,
    // and ARRAY sets only array; any other value leaves all three untouched.
    if (typeAnnotation != null && typeAnnotation.getSpecialType() != null)
    {
      if (typeAnnotation.getSpecialType() == XMLTypeDescriptor.SPECIAL_TYPE_MIXED)
      {
        this.contentTypeVariety = XMLTypeDescriptor.CONTENT_TYPE_VARIETY_MIXED;
        this.any = true;
      }
      else if (typeAnnotation.getSpecialType() == XMLTypeDescriptor.SPECIAL_TYPE_ANY)
      {
        this.any = true;
      }
      else if (typeAnnotation.getSpecialType() == XMLTypeDescriptor.SPECIAL_TYPE_ARRAY)
      {
        this.array = true;
      }
    }

    // Runs after the special-type check, so an explicit variety in the annotation overrides the
    // variety set by MIXED, while any stays true.
    if (typeAnnotation != null && typeAnnotation.getContentTypeVariety() != null)
    {
      this.contentTypeVariety = typeAnnotation.getContentTypeVariety().intValue();
    }

    // Array names derive from the final type QName, so an anonymous type _Item yields "ArrayOf"
    // plus Utils.capitalize("_Item"), in the type's namespace.
    String arrayTypeLocalPart = "ArrayOf" + Utils.capitalize(this.type.getLocalPart());

    String arrayTypeNamespaceURI = this.type.getNamespaceURI();

    this.arrayType = new QName(arrayTypeNamespaceURI, arrayTypeLocalPart);

    String arrayElementLocalPart = this.arrayType.getLocalPart();
    String arrayElementNamespaceURI = this.arrayType.getNamespaceURI();

    // The array element uses exactly the same namespace and local part as the array type.
    this.arrayElement = new QName(arrayElementNamespaceURI, arrayElementLocalPart);

    // Each array item is named after the type's local part, including the underscore prefix when
    // the type is anonymous.
    this.arrayItemName = this.type.getLocalPart();
  }

  /**
   * Precondition: context must already hold descriptors for every property class, since
   * findTypeDescriptorByClassRef returns null for a class it has not described. Complex types get
   * their fields, user simple types get base and prototype types, and every kind gets an array
   * descriptor.
   */
  void initializeDependencies(XMLTypeDescriptorContext context) throws AlraNoException
  {
    if (twClass.isComplexType())
    {
      List properties = twClass.getDefinition().getProperties();

      // One slot per property, filled by property position; the position i is also passed to each
      // field before sorting reorders the array.
      this.fieldDescriptors = new XMLFieldDescriptor[properties.size()];

      for (int i = 0; i < properties.size(); i++ )
      {
        TWClassProperty property = (TWClassProperty) properties.get(i);

        XMLTypeDescriptor propertyTypeDesc =
            context.findTypeDescriptorByClassRef(this.twClass.getVersioningContext(), property.getClassRef());

        XMLFieldDescriptor field = new XMLFieldDescriptor(this, property, propertyTypeDesc, i);

        if (field.isElement())
        {
          this.hasElements = true;
        }
        else
        {
          // Any field that is not an element counts as an attribute, so both flags are true when a
          // type mixes the two.
          this.hasAttributes = true;
        }

        this.fieldDescriptors[i] = field;
      }

      // Sorts by getOrder() ascending. Arrays.sort on objects is stable, so fields with equal
      // order keep their property order: orders 2,1,1 for properties a,b,c give b,c,a.
      Arrays.sort(this.fieldDescriptors, new Comparator<XMLFieldDescriptor>()
      {
        @Override
        public int compare(XMLFieldDescriptor f1, XMLFieldDescriptor f2)
        {
          if (f1.getOrder() < f2.getOrder())
          {
            return -1;
          }

          if (f1.getOrder() == f2.getOrder())
          {
            return 0;
          }

          return 1;
        }
      });
    }
    else if (twClass.isSimpleType() && !twClass.getIsSystem())
    {
      // The date, time and decimal flags are checked in that order before falling back to
      // getXSDBaseType(); every base type is put in the XML Schema namespace.
      if (twClass.isBaseTypeDate())
      {
        baseType = new QName("http://www.w3.org/2001/XMLSchema", "date");
      }
      else if (twClass.isBaseTypeTime())
      {
        baseType = new QName("http://www.w3.org/2001/XMLSchema", "time");
      }
      else if (twClass.isBaseTypeDecimal())
      {
        baseType = new QName("http://www.w3.org/2001/XMLSchema", "decimal");
      }
      else
      {
        baseType = new QName("http://www.w3.org/2001/XMLSchema", twClass.getXSDBaseType());
      }

      XMLTypeAnnotation typeAnnotation =
          XMLTypeAnnotation.getXMLTypeAnnotation(twClass.getDefinition());

      // An annotated base type name replaces whatever the flags chose; the prototype is set only
      // from the annotation, so without one it stays null.
      if (typeAnnotation != null && typeAnnotation.getBaseTypeName() != null)
      {
        baseType = new QName("http://www.w3.org/2001/XMLSchema", typeAnnotation.getBaseTypeName());
      }

      if (typeAnnotation != null && typeAnnotation.getProtoTypeName() != null)
      {
        protoType = new QName("http://www.w3.org/2001/XMLSchema", typeAnnotation.getProtoTypeName());
      }
    }

    // Built last for every kind of type, after fields and base types are in place.
    this.arrayDescriptor = new XMLArrayDescriptor(this);
  }

  public boolean isExclude()
  {
    return this.exclude;
  }

  public boolean isAnonymous()
  {
    return this.anonymous;
  }

  public boolean isLocal()
  {
    return this.local;
  }

  public boolean isComplexType()
  {
    return twClass.isComplexType();
  }

  public boolean isSimpleType()
  {
    return twClass.isSimpleType();
  }

  public XMLFieldDescriptor[] getFieldDescriptors()
  {
    return this.fieldDescriptors;
  }

  public XMLFieldDescriptor getFieldDescriptorByAttributeName(String attributeName)
  {
    // Built once from the attribute fields, keyed by getName(). When two fields share a name, the
    // later one in sorted order wins. With no attributes the map stays empty and every lookup
    // returns null.
    if (this.fieldDescriptorsByAttributeName == null)
    {
      this.fieldDescriptorsByAttributeName = CollectionsFactory.newHashMap();

      if (this.hasAttributes)
      {
        for (XMLFieldDescriptor fieldDescriptor : this.getFieldDescriptors())
        {
          if (fieldDescriptor.isAttribute())
          {
            this.fieldDescriptorsByAttributeName.put(fieldDescriptor.getName(), fieldDescriptor);
          }
        }
      }
    }

    return this.fieldDescriptorsByAttributeName.get(attributeName);
  }

  /**
   * Same lazy scheme as the attribute map, but with element fields only, so an attribute and an
   * element with the same name do not collide.
   */
  public XMLFieldDescriptor getFieldDescriptorByElementName(String elementName)
  {
    if (this.fieldDescriptorsByElementName == null)
    {
      this.fieldDescriptorsByElementName = CollectionsFactory.newHashMap();

      if (this.hasElements)
      {
        for (XMLFieldDescriptor fieldDescriptor : this.getFieldDescriptors())
        {
          if (fieldDescriptor.isElement())
          {
            this.fieldDescriptorsByElementName.put(fieldDescriptor.getName(), fieldDescriptor);
          }
        }
      }
    }

    return this.fieldDescriptorsByElementName.get(elementName);
  }

  public XMLFieldDescriptor getFieldDescriptorByPropertyName(String propertyName)
  {
    // Unlike the other two maps, this one includes every field, attribute or element. It is keyed
    // by the TWClassProperty name, which may differ from the field's getName().
    if (this.fieldDescriptorsByPropertyName == null)
    {
      this.fieldDescriptorsByPropertyName = CollectionsFactory.newHashMap();

      for (XMLFieldDescriptor fieldDescriptor : this.getFieldDescriptors())
      {
        // Key based on property name instead of field name
        this.fieldDescriptorsByPropertyName.put(fieldDescriptor.getProperty().getName(), fieldDescriptor);
      }
    }

    return this.fieldDescriptorsByPropertyName.get(propertyName);
  }

  public boolean isHasAttributes()
  {
    return hasAttributes;
  }

  public boolean isHasElements()
  {
    return hasElements;
  }

  public TWClass getTWClass()
  {
    return this.twClass;
  }

  public QName getType()
  {
    return this.type;
  }

  public QName getBaseType()
  {
    return this.baseType;
  }

  public QName getProtoType()
  {
    return this.protoType;
  }

  public QName getElement()
  {
    return this.element;
  }

  public QName getArrayType()
  {
    return this.arrayType;
  }

  public QName getArrayElement()
  {
    return this.arrayElement;
  }

  public String getArrayItemName()
  {
    return this.arrayItemName;
  }

  public int getContentTypeVariety()
  {
    return this.contentTypeVariety;
  }

  public XMLArrayDescriptor getArrayDescriptor()
  {
    return arrayDescriptor;
  }

  public String getXSCRef()
  {
    return this.xscRef;
  }

  public boolean isArray()
  {
    return this.array;
  }

  public boolean isAny()
  {
    return this.any;
  }

  /**
   * Alias of isMixedContent.
   */
  public boolean isMixed()
  {
    return isMixedContent();
  }

  public boolean isMixedContent()
  {
    return this.contentTypeVariety == XMLTypeDescriptor.CONTENT_TYPE_VARIETY_MIXED;
  }

  public boolean isEmptyContent()
  {
    return this.contentTypeVariety == XMLTypeDescriptor.CONTENT_TYPE_VARIETY_EMPTY;
  }

  public boolean isSimpleContent()
  {
    return this.contentTypeVariety == XMLTypeDescriptor.CONTENT_TYPE_VARIETY_SIMPLE;
  }

  /**
   * True for the mixed or element-only variety; empty, simple and an unset 0 all give false.
   */
  public boolean isComplexContent()
  {
    return this.contentTypeVariety == XMLTypeDescriptor.CONTENT_TYPE_VARIETY_MIXED
        || this.contentTypeVariety == XMLTypeDescriptor.CONTENT_TYPE_VARIETY_ELEMENT_ONLY;
  }

}
