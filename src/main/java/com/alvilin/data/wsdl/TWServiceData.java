package com.alvilin.data.wsdl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom.Element;

/**
 * Stores information about services in a WSDL file.
 */
public class TWServiceData implements Serializable
{

  /**
   * The name is expected to be non-null when ports look it up by name.
   */
  private QName name; // for example: StockQuoteService
  private List<TWPortData> ports; // a list of TWPortData objects of this service.
  private String documentation;

  public TWServiceData(QName name)
  {
    this.name = name;
    ports = new ArrayList<TWPortData>();
  }

  public QName getName()
  {
    return name;
  }

  public List<TWPortData> getPorts()
  {
    return ports;
  }

  public void addPort(TWPortData port)
  {
    ports.add(port);
  }

  /**
   * Exact QName match first, then local part only, so a port from another namespace is returned
   * only when no exact match exists. portName must not be null, and every stored port needs a
   * non-null name.
   */
  public TWPortData getPortByName(QName portName)
  {
    // first pass: look for an exact match
    for (int i = 0; i < ports.size(); i++)
    {
      TWPortData current = ports.get(i);
      if (portName.equals(current.getName()))
        return current;
    }

    // second pass: look for a match on local part only
    for (int i = 0; i < ports.size(); i++)
    {
      TWPortData current = ports.get(i);
      if (portName.getLocalPart().equals(current.getName().getLocalPart()))
        return current;
    }

    return null;
  }

  @Override
  public String toString()
  {
    // The opening parenthesis is never closed.
    return "TWServiceData(name=" + name + ",documentation = " + documentation + ", ports = " + ports;
  }

  /**
   * @return the documentation
   */
  public String getDocumentation()
  {
    return documentation;
  }

  /**
   * @param documentation the documentation to set
   */
  public void setDocumentation(String documentation)
  {
    this.documentation = documentation;
  }

  /**
   * Converts this TWServiceData object to an xml element.
   *
   * @return xml element representation of this object
   */
  public Element toXMLElement()
  {
    // The element name is the simple class name, "TWServiceData"; each port is nested directly
    // under it without a wrapper element.
    Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));

    if (name!=null)
      result.setAttribute("name",name.toString());

    if (documentation!=null) {
      Element doc = new Element("documentation");
      doc.setText(documentation);
      result.addContent(doc);
    }

    // add ports
    if (ports!=null)
    {
      Iterator<TWPortData> iter = ports.iterator();
      TWPortData port;
      while (iter.hasNext())
      {
        port = iter.next();
        result.addContent(port.toXMLElement());
      }
    }

    return(result);
  }

  @Override
  public int hashCode()
  {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (ports != null ? ports.hashCode() : 0);
    result = 31 * result + (documentation != null ? documentation.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(!(o instanceof TWServiceData)) return false;

    final TWServiceData that = (TWServiceData) o;

    if(name != null ? !name.equals(that.name) : that.name != null) return false;
    if(ports != null ? !ports.equals(that.ports) : that.ports != null) return false;
    if(documentation != null ? !documentation.equals(that.documentation) : that.documentation != null) return false;

    return true;
  }
}
