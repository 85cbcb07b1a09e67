/*
 * Holds one schema type read from a WSDL: its name, base and root base types, array details,
 * simple and local flags, and an ordered list of property descriptions. It has only the default
 * constructor, so every field is null or false until a setter fills it. Properties can be given as
 * a whole list or appended one at a time, and are found again by name. toXMLElement renders the
 * type, with each property's own element, as a JDOM tree, and getJavaClass maps the type name to a
 * Java class.
 */
package com.alvilin.data.wsdl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.XMLType;
import org.jdom.Element;

/**
 * Stores information about a Type defined in a WSDL.
 */
public class TWTypeData implements Serializable
{

  private QName name;
  /**
   * Stays null until setProperties or the first addProperty; the lookup and toXMLElement both
   * treat null as having no properties.
   */
  private List<TWTypePropertyData> properties;
  private boolean array;
  private QName arrayType;
  private QName baseType;
  private QName rootBaseType;

  // Set to true when the type:
  //    1) points to a simple type
  //    2) points to an built-in XML Schema type (see org.apache.axis.encoding.XMLType)
  //    3) used as part of an array
  private boolean simpleType;

  // Set to true if it is a unique type within the WSDL
  private boolean local;

  // The item QName of an array.
  private QName arrayItemQName;

  // whether the arrayItemQName is a wildcard
  private boolean arrayItemWildcard;

  private String xscRef;

  public QName getName()
  {
    return name;
  }

  public void setName(QName name)
  {
    this.name = name;
  }

  public List<TWTypePropertyData> getProperties()
  {
    return properties;
  }

  /**
   * Keeps the caller's list itself, so later changes the caller makes show up here, and
   * addProperty appends to that same list.
   */
  public void setProperties(List<TWTypePropertyData> properties)
  {
    this.properties = properties;
  }

  public void addProperty(TWTypePropertyData propertyData)
  {
    // Creates the list on first use, so after one addProperty the list is never null unless
    // setProperties replaces it.
    if (properties == null)
    {
      properties = new ArrayList<TWTypePropertyData>();
    }
    properties.add(propertyData);
  }

  /**
   * Scans in list order and returns the first property whose getName equals name; name must be
   * non-null. Returns null when no list exists or nothing matches.
   */
  public TWTypePropertyData getPropertyByName(String name)
  {
    if (properties != null)
    {
      for (int i = 0; i < properties.size(); i++)
      {
        TWTypePropertyData current = properties.get(i);
        if (name.equals(current.getName()))
          return current;
      }
    }

    return null;
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("TWTypeData(");
    buf.append("name = " + name);
    buf.append(", baseType = " + baseType);
    buf.append(", isSimpleType = " + simpleType);
    if (!simpleType)
    {
      buf.append(", isArray = " + array);
      if (array)
      {
        buf.append(", arrayType = " + arrayType);
      }
      else
      {
        buf.append(", properties = " + properties);
      }
    }
    buf.append(", arrayItemQName = " + arrayItemQName);
    buf.append(", properties = " + properties);
    buf.append(", xscRef = " + xscRef);
    buf.append(")");
    return buf.toString();
  }

  public boolean isArray()
  {
    return array;
  }

  public void setArray(boolean array)
  {
    this.array = array;
  }

  public QName getArrayType()
  {
    return arrayType;
  }

  public void setArrayType(QName arrayType)
  {
    this.arrayType = arrayType;
  }

  public QName getBaseType()
  {
    return baseType;
  }

  public void setBaseType(QName baseType)
  {
    this.baseType = baseType;
  }

  public QName getRootBaseType()
  {
    return rootBaseType;
  }

  public void setRootBaseType(QName builtInBaseType)
  {
    this.rootBaseType = builtInBaseType;
  }

  public boolean isSimpleType()
  {
    return simpleType;
  }

  public void setSimpleType(boolean simpleType)
  {
    this.simpleType = simpleType;
  }

  public boolean isLocal()
  {
    return local;
  }

  public void setLocal(boolean local)
  {
    this.local = local;
  }

  /**
   * Only a local part of string in a namespace that Axis's XMLType.isSchemaXSD accepts maps to
   * String.class. Every other name, such as xsd:int or a type in the WSDL's own namespace, maps to
   * Object.class. name must be set before calling.
   */
  public Class getJavaClass()
  {
    if (XMLType.isSchemaXSD(name.getNamespaceURI()))
    {
      if ("string".equals(name.getLocalPart()))
      {
        return String.class;
      }
      else
      {
        return Object.class;
      }
    }
    else
    {
      return Object.class;
    }
  }

  public QName getArrayItemQName()
  {
    return arrayItemQName;
  }

  public void setArrayItemQName(QName arrayItemQName)
  {
    this.arrayItemQName = arrayItemQName;
  }

  public boolean isArrayItemWildcard()
  {
    return arrayItemWildcard;
  }

  public void setArrayItemWildcard(boolean arrayItemWildcard)
  {
    this.arrayItemWildcard = arrayItemWildcard;
  }

  public String getXSCRef()
  {
    return xscRef;
  }

  public void setXSCRef(String xscRef)
  {
    this.xscRef = xscRef;
  }

  /**
   * Converts this TWTypeData object to an xml element.
   *
   * @return xml element representation of this object
   */
  public Element toXMLElement()
  {
    Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));

    if (name!=null)
      result.setAttribute("name",name.toString());

    // Boolean flags are always written as attributes holding true or false, while QNames appear
    // only when non-null; rootBaseType and xscRef are not written.
    result.setAttribute("array",String.valueOf(array));

    if (arrayType!=null)
      result.setAttribute("arrayType",arrayType.toString());

    result.setAttribute("simpleType",String.valueOf(simpleType));

    result.setAttribute("local",String.valueOf(local));

    result.setAttribute("arrayItemWildcard",String.valueOf(arrayItemWildcard));

    if (baseType!=null) {
      Element temp = new Element("baseType");
      temp.setText(baseType.toString());
      result.addContent(temp);
    }

    if (arrayItemQName!=null) {
      Element temp = new Element("arrayItemQName");
      temp.setText(arrayItemQName.toString());
      result.addContent(temp);
    }

    // add properties
    if (properties!=null)
    {
      // Property elements go straight under the root in list order, with no wrapper element.
      Iterator<TWTypePropertyData> iter = properties.iterator();
      TWTypePropertyData prop;
      while (iter.hasNext())
      {
        prop = iter.next();
        result.addContent(prop.toXMLElement());
      }
    }

    return(result);
  }

}
