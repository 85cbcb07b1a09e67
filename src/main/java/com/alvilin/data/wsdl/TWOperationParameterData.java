package com.alvilin.data.wsdl;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.jdom.Element;

/**
 * Stores information about parameters to operations in a WSDL file.
 */
public class TWOperationParameterData implements Serializable
{

  /**
   * The name is expected to be non-null when the parameter is looked up by name in
   * TWOperationData.
   */
  private QName name; // for example: ticker
  private QName type;
  private boolean isAttribute; // true if this parameter is an attribute (not member element)
  private boolean isHeader;    // true if this parameter comes from the soap header
  private boolean isArray;

  // The typePropertyMetaData is non-null when this parameter is a Type Property
  private TWTypePropertyData typePropertyMetaData;

  private String xscRef; //used to fill in the values for xsc:ref when creating an array of xsd:any

  public TWOperationParameterData(QName name, QName type)
  {
    this.name = name;
    this.type = type;
  }

  public QName getName()
  {
    return name;
  }

  public QName getType()
  {
    return type;
  }

  public boolean isAttribute()
  {
    return isAttribute;
  }

  public void setAttribute(boolean attribute)
  {
    isAttribute = attribute;
  }


  public boolean isHeader()
  {
    return isHeader;
  }

  /**
   * @param isHeader if this parameter is a SOAP Header
   */
  public void setHeader(boolean isHeader)
  {
    this.isHeader = isHeader;
  }

  /**
   * @return if this parameter is an array.
   */
  public boolean isArray()
  {
    return isArray;
  }

  /**
   * @param isArray if this parameter is an array.
   */
  public void setArray(boolean isArray)
  {
    this.isArray = isArray;
  }

  /**
   * A parameter counts as a Type Property exactly when metadata has been attached; there is no
   * separate flag.
   */
  public boolean isTypeProperty()
  {
    return typePropertyMetaData != null;
  }

  public TWTypePropertyData getTypePropertyMetaData()
  {
    return typePropertyMetaData;
  }

  public void setTypePropertyMetaData(TWTypePropertyData typePropertyMetaData)
  {
    this.typePropertyMetaData = typePropertyMetaData;
  }

  public String getXSCRef()
  {
    return xscRef;
  }

  public void setXSCRef(String xscRef)
  {
    this.xscRef = xscRef;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer(500);
    sb.append("TWOperationParameterData");
    sb.append("[");
    sb.append("name=" + name + ", ");
    sb.append("type=" + type + ", ");
    sb.append("isAttribute=" + isAttribute + ", ");
    sb.append("isHeader=" + isHeader + ", ");
    sb.append("isArray=" + isArray + ", ");
    if (typePropertyMetaData!=null)
      sb.append("typePropertyMetaData=" + typePropertyMetaData + ", ");
    sb.append("xscRef=" + xscRef + ", ");
    sb.append("]");

    return sb.toString();
  }

  /**
   * Converts this TWOperationParameterData object to an xml element.
   *
   * @return xml element representation of this object
   */
  public Element toXMLElement()
  {
    // The element name is the simple class name, "TWOperationParameterData".
    Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));

    if (name!=null)
      result.setAttribute("name",name.toString());

    // Only name, type, isAttribute and isHeader are written; the array flag, type-property
    // metadata and xscRef are left out of the XML.
    result.setAttribute("isAttribute",String.valueOf(isAttribute));

    if (type!=null)
      result.setAttribute("type",type.toString());

    result.setAttribute("isHeader", String.valueOf(isHeader));

    return(result);
  }

  @Override
  public int hashCode()
  {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = 31 * result + (isAttribute ? 1231 : 1237);
    result = 31 * result + (isHeader ? 1231 : 1237);
    result = 31 * result + (isArray ? 1231 : 1237);
    result = 31 * result + (typePropertyMetaData != null ? typePropertyMetaData.hashCode() : 0);
    result = 31 * result + (xscRef != null ? xscRef.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(!(o instanceof TWOperationParameterData)) return false;

    final TWOperationParameterData that = (TWOperationParameterData) o;

    if(name != null ? !name.equals(that.name) : that.name != null) return false;
    if(type != null ? !type.equals(that.type) : that.type != null) return false;
    if(isAttribute != that.isAttribute) return false;
    if(isHeader != that.isHeader) return false;
    if(isArray != that.isArray) return false;
    if(typePropertyMetaData != null ? !typePropertyMetaData.equals(that.typePropertyMetaData) : that.typePropertyMetaData != null)
      return false;
    if(xscRef != null ? !xscRef.equals(that.xscRef) : that.xscRef != null) return false;

    return true;
  }
}
