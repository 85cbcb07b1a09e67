package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.components.logger.LogFactory;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.commons.logging.Log;
import org.jdom.Attribute;
import org.w3c.dom.Element;

/**
 * This class implements the server serialization for simple types. It serializes a given simple type into XSD taking
 * into consideration constraints that may have been applied on that type (patterns, length,... etc).
 */
public class TWSimpleTypeSerializer extends SimpleSerializer
{
  protected static Log log = LogFactory.getLog(TWSimpleTypeSerializer.class.getName());
  private QName xmlType;
  private TWClass twClass;

  public TWSimpleTypeSerializer(Class javaClass, QName xmlType,TWClass twClass)
  {
    super(javaClass, xmlType);
    this.xmlType = xmlType;
    this.twClass = twClass;
  }

  /**
   * This method generates an XSD Schema element out of a simple type including its Base Type, restrictions,
   * enumerations. It extracts the structure of the XSD Schema from a JDOM element and recreates it using elements and
   * nodes from the org.apache framework.
   * 
   * @param types -
   *          A parameter used by the framework to create an xsd element
   */
  public boolean writeSchema(Types types) throws Exception
  {
    if (log.isDebugEnabled()) log.debug("BEGIN: writeSchema(), xmlType = " + xmlType + ", twClass = " + twClass.getName());
    Element typeElement = types.createElement("simpleType");
    // The schema comes from the class validator's JDOM definition, copied into the DOM produced by
    // Types.
    convertJDom2Dom(twClass.getDefinition().getValidator().toXSDTypeDefinition(), types, typeElement);
    types.writeSchemaElement(xmlType, typeElement);
    return true;
  }

  /**
   * This method is a helper method that extracts recursively the XSD definitions of a simple type
   * '(attributes,restriction, sub Elements...etc)'and creates a similar structure
   * using the generated element and nodes of the apache framework.
   * 
   * 
   * @param typeJDomElement -
   *          the JDOM representation of an XSD type
   * @param types -
   *          a parameter used by the framework to create an xsd element
   * @param typeElement -
   *          a parameter used by the framework to create an xsd element
   */
  private void convertJDom2Dom(org.jdom.Element typeJDomElement, Types types, Element typeElement)
  {
    List attributes = typeJDomElement.getAttributes();
    for (int i = 0; i < attributes.size(); i++)
    {
      Attribute current = (Attribute) attributes.get(i);
      // The restriction base is replaced by the class's XSD base type
      if("restriction".equals(typeJDomElement.getName()) &&"base".equals(current.getName()))
        typeElement.setAttribute(current.getName(), "xsd:"+twClass.getXSDBaseType());
      else
        typeElement.setAttribute(current.getName(), current.getValue());
    }
    // Recurses through every child, so nested facets such as enumerations are copied at any depth.
    // Text content is not copied.
    Iterator iterator = typeJDomElement.getChildren().iterator();
    while (iterator.hasNext())
    {
      org.jdom.Element current = (org.jdom.Element) iterator.next();
      log.debug("processing element " + current.getName());
      Element newElement = types.createElement(current.getName());
      typeElement.appendChild(newElement);
      convertJDom2Dom(current, types, newElement);
    }
  }
}
