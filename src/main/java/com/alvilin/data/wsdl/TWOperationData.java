/*
 * Holds what a WSDL parse gathers about one operation: its qualified name, SOAP action, namespace,
 * style, type string, documentation, root document element names and the ordered input and output
 * parameter lists, plus a link to the owning port. Callers build it with a name and a port, then
 * fill it through the setters and add methods, and nothing is checked or derived on set.
 * Parameters are looked up by QName, trying an exact match first and a local-part match second.
 * toXMLElement turns the whole object, including each parameter's own toXMLElement output, into a
 * JDOM tree. equals and hashCode work field by field and treat the port only by its name and
 * address.
 */
package com.alvilin.data.wsdl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.jdom.Element;

/**
 * Stores information about operations in a WSDL file.
 */
public class TWOperationData implements Serializable
{

  private QName name; // for example: getStockQuote
  private String soapAction; // for example: http://tempuri.org/getStockQuote
  private String operationNamespace; // for example: http://tempuri.org/

  /**
   * Both parameter lists keep insertion order, which decides which entry the local-part fallback
   * in the lookups returns and the order of children in toXMLElement.
   */
  private List<TWOperationParameterData> inputParameters; // a list of TWOperationParameterData
  private List<TWOperationParameterData> outputParameters; // a list of TWOperationParameterData

  private String style; // rpc or document
  private String documentation; // documentation for element from wsdl
  /**
   * The four root document QNames are only stored here: toXMLElement writes them out and equals
   * and hashCode include them, but no method in this class derives them.
   */
  private QName rootDocumentInputElement;
  private QName rootDocumentInputElementType;
  private QName rootDocumentOutputElement;
  private QName rootDocumentOutputElementType;
  private String type;//element or type

  // the port this operation belongs to
  private TWPortData portData = null;

  /**
   * Both lists start empty and no method in this class reassigns them, so the add methods can
   * append without a null check; portData may be null, which equals and hashCode handle.
   */
  public TWOperationData(QName name, TWPortData portData)
  {
    this.name = name;
    inputParameters = new ArrayList<TWOperationParameterData>();
    outputParameters = new ArrayList<TWOperationParameterData>();
    this.portData = portData;
  }

  public QName getName()
  {
    return name;
  }

  public void setSoapAction(String soapAction)
  {
    this.soapAction = soapAction;
  }

  public String getSoapAction()
  {
    return soapAction;
  }

  public void setOperationNamespace(String operationNamespace)
  {
    this.operationNamespace = operationNamespace;
  }

  public String getOperationNamespace()
  {
    return operationNamespace;
  }

  /**
   * Returns the list held by this operation, not a copy, so adding to or removing from it changes
   * the operation and its equals and hashCode results.
   */
  public List<TWOperationParameterData> getInputParameters()
  {
    return inputParameters;
  }

  public void addInputParameter(TWOperationParameterData parameter)
  {
    inputParameters.add(parameter);
  }

  /**
   * name must be non-null. Example: asked for {urn:b}ticker with parameters {urn:a}ticker and
   * {urn:b}ticker, the first pass returns the second one; asked for {urn:c}ticker, no exact match
   * exists, so the second pass returns {urn:a}ticker, the first whose local part is ticker.
   * Returns null when neither pass matches.
   */
  public TWOperationParameterData getInputParameterByName(QName name)
  {
    if(inputParameters == null)
      return null;

    // first pass: look for an exact match

    for(Iterator<TWOperationParameterData> iterator = inputParameters.iterator(); iterator.hasNext();)
    {
      TWOperationParameterData current = iterator.next();
      if(name.equals(current.getName()))
        return current;
    }

    // second pass: look for a match on local part only
    for(Iterator<TWOperationParameterData> iterator = inputParameters.iterator(); iterator.hasNext();)
    {
      TWOperationParameterData current = iterator.next();
      // Any namespace is accepted here, so a caller that needs a namespace-exact result must check
      // the returned parameter's name itself.
      if(name.getLocalPart().equals(current.getName().getLocalPart()))
        return current;
    }

    return null;
  }

  public List<TWOperationParameterData> getOutputParameters()
  {
    return outputParameters;
  }

  public void addOutputParameter(TWOperationParameterData parameter)
  {
    outputParameters.add(parameter);
  }

  /**
   * Same two-pass rule as getInputParameterByName, applied to the output list.
   */
  public TWOperationParameterData getOutputParameterByName(QName name)
  {
    if(outputParameters == null)
      return null;

    // first pass: look for an exact match

    for(Iterator<TWOperationParameterData> iterator = outputParameters.iterator(); iterator.hasNext();)
    {
      TWOperationParameterData current = iterator.next();
      if(name.equals(current.getName()))
        return current;
    }

    // second pass: look for a match on local part only
    for(Iterator<TWOperationParameterData> iterator = outputParameters.iterator(); iterator.hasNext();)
    {
      TWOperationParameterData current = iterator.next();
      if(name.getLocalPart().equals(current.getName().getLocalPart()))
        return current;
    }

    return null;
  }

  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("TWOperationData(name=" + name);
    buf.append(", operationNamespace=" + operationNamespace);
    buf.append(", soapAction=" + soapAction);
    buf.append(", style=" + style);
    buf.append(", type=" + type);
    buf.append(", documentation=" + documentation);
    buf.append(", inputParameters=" + inputParameters);
    buf.append(", outputParameters=" + outputParameters);
    return buf.toString();
  }

  /**
   * @return the style
   */
  public String getStyle()
  {
    return style;
  }

  /**
   * @param style the style to set
   */
  public void setStyle(String style)
  {
    this.style = style;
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
   * Converts this TWOperationData object to an xml element.
   *
   * @return xml element representation of this object
   */
  public Element toXMLElement()
  {
    // The element name is the simple class name, taken after the last dot of the qualified name:
    // com.alvilin.data.wsdl.TWOperationData gives TWOperationData, and a subclass would give its
    // own name.
    Element result = new Element(getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1));

    // QName.toString writes {namespace}localPart, or only the local part when the namespace is
    // empty, so that is the format of this attribute and of the QName child texts below.
    if (name!=null)
      result.setAttribute("name",name.toString());

    // Each optional string or QName field becomes a child element only when non-null, so a missing
    // child means the field was unset.
    if (soapAction!=null) {
      Element temp = new Element("soapAction");
      temp.setText(soapAction);
      result.addContent(temp);
    }

    if (operationNamespace!=null) {
      Element temp = new Element("operationNamespace");
      temp.setText(operationNamespace);
      result.addContent(temp);
    }

    if (style!=null) {
      Element temp = new Element("style");
      temp.setText(style);
      result.addContent(temp);
    }

    if (type!=null) {
      Element temp = new Element("type");
      temp.setText(type);
      result.addContent(temp);
    }

    if (documentation!=null) {
      Element doc = new Element("documentation");
      doc.setText(documentation);
      result.addContent(doc);
    }

    if (rootDocumentInputElement!=null) {
      Element temp = new Element("rootDocumentInputElement");
      temp.setText(rootDocumentInputElement.toString());
      result.addContent(temp);
    }

    if (rootDocumentInputElementType!=null) {
      Element temp = new Element("rootDocumentInputElementType");
      temp.setText(rootDocumentInputElementType.toString());
      result.addContent(temp);
    }

    if (rootDocumentOutputElement!=null) {
      Element temp = new Element("rootDocumentOutputElement");
      temp.setText(rootDocumentOutputElement.toString());
      result.addContent(temp);
    }

    if (rootDocumentOutputElementType!=null) {
      Element temp = new Element("rootDocumentOutputElementType");
      temp.setText(rootDocumentOutputElementType.toString());
      result.addContent(temp);
    }

    // add inputParameters
    Element inputParams = new Element("input");
    // The input and output wrappers are added even when their lists are empty, so readers always
    // find both children; each parameter contributes the element built by its own toXMLElement.
    result.addContent(inputParams);
    if (inputParameters!=null)
    {
      Iterator<TWOperationParameterData> iter = inputParameters.iterator();
      TWOperationParameterData param;
      while (iter.hasNext())
      {
        param = iter.next();
        inputParams.addContent(param.toXMLElement());
      }
    }

    // add outputParameters
    Element outputParams = new Element("output");
    result.addContent(outputParams);
    if (outputParameters!=null)
    {
      Iterator<TWOperationParameterData> iter = outputParameters.iterator();
      TWOperationParameterData param;
      while (iter.hasNext())
      {
        param = iter.next();
        outputParams.addContent(param.toXMLElement());
      }
    }

    return(result);
  }
  /**
   * @return the rootDocumentInputElement
   */
  public QName getRootDocumentInputElement()
  {
    return rootDocumentInputElement;
  }
  /**
   * @param rootDocumentInputElement the rootDocumentInputElement to set
   */
  public void setRootDocumentInputElement(QName rootDocumentInputElement)
  {
    this.rootDocumentInputElement = rootDocumentInputElement;
  }
  /**
   * @return the rootDocumentOutputElement
   */
  public QName getRootDocumentOutputElement()
  {
    return rootDocumentOutputElement;
  }
  /**
   * @param rootDocumentOutputElement the rootDocumentOutputElement to set
   */
  public void setRootDocumentOutputElement(QName rootDocumentOutputElement)
  {
    this.rootDocumentOutputElement = rootDocumentOutputElement;
  }
  /**
   * @return the rootDocumentInputElementType
   */
  public QName getRootDocumentInputElementType()
  {
    return rootDocumentInputElementType;
  }
  /**
   * @param rootDocumentInputElementType the rootDocumentInputElementType to set
   */
  public void setRootDocumentInputElementType(
      QName rootDocumentInputElementType)
  {
    this.rootDocumentInputElementType = rootDocumentInputElementType;
  }
  /**
   * @return the rootDocumentOutputElementType
   */
  public QName getRootDocumentOutputElementType()
  {
    return rootDocumentOutputElementType;
  }
  /**
   * @param rootDocumentOutputElementType the rootDocumentOutputElementType to set
   */
  public void setRootDocumentOutputElementType(
      QName rootDocumentOutputElementType)
  {
    this.rootDocumentOutputElementType = rootDocumentOutputElementType;
  }

  /**
   * @return the type
   */
  public String getType()
  {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(String type)
  {
    this.type = type;
  }

  public TWPortData getPortData()
  {
    return portData;
  }

  @Override
  public int hashCode()
  {
    // Folds each field's hash in a fixed order with the usual multiply-by-31 step, counting null
    // fields as 0. The port adds only its name's hash, a subset of what equals compares for the
    // port, so objects that are equal still get the same hash.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (soapAction != null ? soapAction.hashCode() : 0);
    result = 31 * result + (operationNamespace != null ? operationNamespace.hashCode() : 0);
    result = 31 * result + (style != null ? style.hashCode() : 0);
    result = 31 * result + (documentation != null ? documentation.hashCode() : 0);
    result = 31 * result + (rootDocumentInputElement != null ? rootDocumentInputElement.hashCode() : 0);
    result = 31 * result + (rootDocumentInputElementType != null ? rootDocumentInputElementType.hashCode() : 0);
    result = 31 * result + (rootDocumentOutputElement != null ? rootDocumentOutputElement.hashCode() : 0);
    result = 31 * result + (rootDocumentOutputElementType != null ? rootDocumentOutputElementType.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (portData != null ? portData.getName().hashCode() : 0);
    result = 31 * result + (inputParameters != null ? inputParameters.hashCode() : 0);
    result = 31 * result + (outputParameters != null ? outputParameters.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    // Uses instanceof, so a subclass instance can compare equal to a TWOperationData with the same
    // fields.
    if(this == o) return true;
    if(!(o instanceof TWOperationData)) return false;

    final TWOperationData that = (TWOperationData) o;

    if(name != null ? !name.equals(that.name) : that.name != null) return false;
    if(soapAction != null ? !soapAction.equals(that.soapAction) : that.soapAction != null) return false;
    if(operationNamespace != null ? !operationNamespace.equals(that.operationNamespace) : that.operationNamespace != null)
      return false;
    if(style != null ? !style.equals(that.style) : that.style != null) return false;
    if(rootDocumentInputElement != null ? !rootDocumentInputElement.equals(that.rootDocumentInputElement) : that.rootDocumentInputElement != null)
      return false;
    if(rootDocumentInputElementType != null ? !rootDocumentInputElementType.equals(that.rootDocumentInputElementType) : that.rootDocumentInputElementType != null)
      return false;
    if(rootDocumentOutputElement != null ? !rootDocumentOutputElement.equals(that.rootDocumentOutputElement) : that.rootDocumentOutputElement != null)
      return false;
    if(rootDocumentOutputElementType != null ? !rootDocumentOutputElementType.equals(that.rootDocumentOutputElementType) : that.rootDocumentOutputElementType != null)
      return false;
    if(type != null ? !type.equals(that.type) : that.type != null) return false;
    // The port is compared by name and address rather than by the port's own equals, so two
    // separately built ports with the same name and address match.
    if(portData != null ? (that.portData == null || !portData.getName().equals(that.portData.getName()) || !portData.getAddress().equals(that.portData.getAddress())) : that.portData != null)
      return false;
    // List equality is order-sensitive and calls TWOperationParameterData.equals per element, so
    // the same parameters added in a different order make the operations unequal.
    if(inputParameters != null ? !inputParameters.equals(that.inputParameters) : that.inputParameters != null)
      return false;
    if(outputParameters != null ? !outputParameters.equals(that.outputParameters) : that.outputParameters != null)
      return false;
    if(documentation != null ? !documentation.equals(that.documentation) : that.documentation != null) return false;

    return true;
  }
}
