package com.alvilin.data.wsdl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom.Element;

/**
 * Stores information about a SOAP port of a service in a WSDL file: its address and its
 * operations.
 */
public class TWPortData implements Serializable
{

  private QName name; // for example: StockQuoteSoap
  private TWServiceData serviceData; // the service this port belongs to
  private String address; // the SOAP address location URI
  private String documentation;
  private List<TWOperationData> operations; // a list of TWOperationData objects of this port.

  public TWPortData(QName name, TWServiceData serviceData)
  {
    this.name = name;
    this.serviceData = serviceData;
    // The list starts empty, so lookups and addOperation can use it without a null check.
    operations = new ArrayList<TWOperationData>();
  }

  public QName getName()
  {
    return name;
  }

  public TWServiceData getServiceData()
  {
    return serviceData;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getDocumentation()
  {
    return documentation;
  }

  public void setDocumentation(String documentation)
  {
    this.documentation = documentation;
  }

  public List<TWOperationData> getOperations()
  {
    // This returns the live list, so changes made through it alter this port's operations,
    // equality and hash.
    return operations;
  }

  public void addOperation(TWOperationData operation)
  {
    operations.add(operation);
  }

  /**
   * Exact QName match first, then local part only, as TWServiceData.getPortByName does.
   */
  public TWOperationData getOperationByName(QName operationName)
  {
    // first pass: look for an exact match
    for (int i = 0; i < operations.size(); i++)
    {
      TWOperationData current = operations.get(i);
      // operationName must not be null here. An operation with a null name simply fails to match.
      if (operationName.equals(current.getName()))
        return current;
    }

    // second pass: look for a match on local part only
    for (int i = 0; i < operations.size(); i++)
    {
      TWOperationData current = operations.get(i);
      // The null check is needed because this pass dereferences the operation's name. The first
      // local-part match in list order wins.
      if (current.getName() != null && operationName.getLocalPart().equals(current.getName().getLocalPart()))
        return current;
    }

    return null;
  }

  @Override
  public String toString()
  {
    return "TWPortData(name=" + name + ", address=" + address + ", documentation=" + documentation
        + ", operations=" + operations + ")";
  }

  /**
   * Converts this TWPortData object to an xml element.
   *
   * @return xml element representation of this object
   */
  public Element toXMLElement()
  {
    // The element is named after the runtime class's simple name, so a subclass produces its own
    // tag. With no dot in the name, lastIndexOf gives -1 and the whole name is kept.
    Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));

    if (name!=null)
      result.setAttribute("name",name.toString());

    if (address!=null) {
      Element addressElement = new Element("address");
      addressElement.setText(address);
      result.addContent(addressElement);
    }

    if (documentation!=null) {
      Element doc = new Element("documentation");
      doc.setText(documentation);
      result.addContent(doc);
    }

    // add operations
    if (operations!=null)
    {
      Iterator<TWOperationData> iter = operations.iterator();
      while (iter.hasNext())
      {
        // Operation elements follow address and documentation, in list order.
        result.addContent(iter.next().toXMLElement());
      }
    }

    return(result);
  }

  /**
   * The owning service is left out of hashCode and equals, since the service's own hashCode and
   * equals take in its ports.
   */
  @Override
  public int hashCode()
  {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (address != null ? address.hashCode() : 0);
    result = 31 * result + (documentation != null ? documentation.hashCode() : 0);
    result = 31 * result + (operations != null ? operations.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(!(o instanceof TWPortData)) return false;

    final TWPortData that = (TWPortData) o;

    // These are the same four fields as hashCode. Keep both methods in step.
    if(name != null ? !name.equals(that.name) : that.name != null) return false;
    if(address != null ? !address.equals(that.address) : that.address != null) return false;
    if(documentation != null ? !documentation.equals(that.documentation) : that.documentation != null) return false;
    if(operations != null ? !operations.equals(that.operations) : that.operations != null) return false;

    return true;
  }
}
