package com.alvilin.server.eai.soap.axis;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.core.util.MessageCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RPC provider that post-processes the WSDL Axis generates. It adds documentation, drops
 * parameterOrder and gives part-less messages a "parameters" part with an empty schema element.
 */
public class TWRPCProvider extends RPCProvider {

  public static final String WEB_SERVICE_OBJECT = "com.alvilin.server.eai.soap.axis.TWRPCProvider.WEB_SERVICE_OBJECT";
  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static Category logCat = Logger.getLogger(TWRPCProvider.class);

  /**
   * @see org.apache.axis.providers.java.RPCProvider#generateWSDL(org.apache.axis.MessageContext)
   */
  public void generateWSDL(MessageContext context) throws AxisFault {
    super.generateWSDL(context);
    // The service must carry a WebService under WEB_SERVICE_OBJECT. If it is missing, the debug
    // log and the operations loop fail with a NullPointerException.
    WebService webService = (WebService) context.getService().getOption(WEB_SERVICE_OBJECT);

    if (logCat.isDebugEnabled())
      logCat.debug("Adding documentation elements in the WSDL, webService = " + webService.toXMLString());

    // Operations are keyed by name. If two operations share a name, the later one wins.
    Map nameToOperation = new HashMap();
    for (Iterator iterator = webService.getOperations().iterator(); iterator.hasNext();) {
      WebServiceOperation current = (WebServiceOperation) iterator.next();
      nameToOperation.put(current.getName(), current);
    }

    // The WSDL DOM that super.generateWSDL left on the context under "WSDL"; this method edits it
    // in place.
    Document doc = (Document) context.getProperty("WSDL");
    NodeList services = doc.getDocumentElement().getElementsByTagNameNS(WSDL_NS, "service");
    for (int i = 0; i < services.getLength(); ++i) {
      Element serviceElement = (Element) services.item(i);
      setDocumentation(serviceElement, webService.getDescription());
      NodeList ports = serviceElement.getElementsByTagNameNS(WSDL_NS, "port");
      for (int j = 0; j < ports.getLength(); ++j) {
        Element portElement = (Element) ports.item(j);
        setDocumentation(portElement, MessageCache.getInstance().getMessage("server.eai.soap.axis.TWRPCProvider.port_soap_documentation"));
      }
    }
    NodeList portTypes = doc.getDocumentElement().getElementsByTagNameNS(WSDL_NS, "portType");
    Map inputMessageToOperationName = new HashMap();
    for (int i = 0; i < portTypes.getLength(); ++i) {

      Element portType = (Element) portTypes.item(i);
      NodeList operations = portType.getElementsByTagNameNS(WSDL_NS, "operation");
      for (int j = 0; j < operations.getLength(); ++j) {
        Element operation = (Element) operations.item(j);
        // parameterOrder is removed from every portType operation.
        operation.removeAttribute("parameterOrder");
        NodeList input = operation.getElementsByTagNameNS(WSDL_NS, "input");
        for (int kk = 0; kk < input.getLength(); ++kk) {
          Element inputCurrent = (Element) input.item(kk);
          String messageName = inputCurrent.getAttribute("message");
          // The "message" attribute is a QName such as "impl:fooRequest". The prefix is stripped
          // so the key matches the message's own name attribute.
          if (messageName.indexOf(":") >= 0) {
            messageName = messageName.substring(messageName.indexOf(":") + 1);
          }
          inputMessageToOperationName.put(messageName, operation.getAttribute("name"));
        }
        // Every portType operation must have a matching WebServiceOperation by name. Otherwise the
        // get returns null and getDescription throws.
        WebServiceOperation webServiceOperation = (WebServiceOperation) nameToOperation.get(operation.getAttribute("name"));
        setDocumentation(operation, webServiceOperation.getDescription());
      }
    }
    Element schemaElement = null;
    NodeList messages = doc.getDocumentElement().getElementsByTagNameNS(WSDL_NS, "message");
    for (int i = 0; i < messages.getLength(); ++i) {
      Element message = (Element) messages.item(i);
      NodeList initialParts = message.getElementsByTagNameNS(WSDL_NS, "part");
      // Only messages with no parts are changed. Each gets a "parameters" part whose element is
      // named after its operation, or after the message when it is not an input.
      if (initialParts == null || initialParts.getLength() == 0) { // message without parts: add a parameters part and a schema element for it
        Element partElement = message.getOwnerDocument().createElementNS(WSDL_NS, "wsdl:part");
        partElement.setAttribute("name", "parameters");
        String newElementName = message.getAttribute("name");
        // For example, an input message "fooRequest" of operation "foo" gets element "intf:foo".
        // An output message "fooResponse" keeps "intf:fooResponse".
        if (inputMessageToOperationName.get(newElementName) != null) {
          newElementName = (String) inputMessageToOperationName.get(newElementName);
        }
        partElement.setAttribute("element", "intf:" + newElementName);
        message.appendChild(partElement);

        // The schema is looked up lazily, only once, and only if some message needs it.
        if (schemaElement == null) {
          schemaElement = getOrCreateSchemaElement(getTypesElement(doc.getDocumentElement()));
        }
        Element sElement = schemaElement.getOwnerDocument().createElementNS(
          "http://www.w3.org/2001/XMLSchema",
          "element");
        schemaElement.appendChild(sElement);
        // The attribute is "name", so the part's element reference resolves to this element.
        sElement.setAttribute("name", newElementName);

        Element sElementComplexType = schemaElement.getOwnerDocument().createElementNS(
          "http://www.w3.org/2001/XMLSchema",
          "complexType");
        sElement.appendChild(sElementComplexType);
      }
    }
    // The schema element is fetched or created even when no message needed it, so
    // elementFormDefault is always set.
    if (schemaElement == null) {
      schemaElement = getOrCreateSchemaElement(getTypesElement(doc.getDocumentElement()));
    }
    schemaElement.setAttribute("elementFormDefault", "qualified");
  }

  /**
   * Adds a &lt;documentation/&gt; element to an &lt;operation/&gt;,
   * &lt;port/&gt; and &lt;service/&gt; element in a WSDL document.
   * 
   * @param element
   *            the WSDL element.
   * @param documentation
   *            the string containing the documentation.
   */
  private static void setDocumentation(Element element, String documentation) {
    // Null or whitespace-only text adds nothing. Otherwise the documentation becomes the element's
    // first child.
    if (documentation != null && documentation.trim().length() > 0) {
      Element documentationElement = element.getOwnerDocument().createElementNS(WSDL_NS, "wsdl:documentation");
      documentationElement.appendChild(element.getOwnerDocument().createTextNode(documentation));
      element.insertBefore(documentationElement, element.getFirstChild());
    }
  }

  /**
   * Returns the first &lt;types/&gt; element in a WSDL document.
   * If an existing &lt;types/&gt; element is not found, then one will
   * be created and set as the first child of the root element.
   * 
   * @param root
   *            the root WSDL element.
   * @return the &lt;types/&gt; element under the specified
   *         root element. If the &lt;types/&gt; element does not exist, it
   *         will be created.
   */
  private static Element getTypesElement(Element root) {
    // The lookup searches all descendants, not only direct children. A new types element becomes
    // the root's first child.
    NodeList temp = root.getElementsByTagNameNS(WSDL_NS, "types");
    if (temp == null || temp.getLength() == 0) {
      Element result = root.getOwnerDocument().createElementNS(WSDL_NS, "wsdl:types");
      root.insertBefore(result, root.getFirstChild());
      return result;
    }
    return (Element) temp.item(0);
  }

  /**
   * Returns the &lt;schema/&gt; element under the specified
   * &lt;types/&gt; element. If one does not exist, then it will be created.
   * 
   * @param types
   *            the &lt;types/&gt; element.
   * @return the &lt;schema/&gt; element under the specified
   *         &lt;types/&gt; element. If the &lt;schema/&gt; element does not
   *         exist, it will be created.
   */
  private static Element getOrCreateSchemaElement(Element types) {
    // The lookup is by unqualified tag name, so a prefixed "xsd:schema" is not found and a second
    // schema is created.
    NodeList temp = types.getElementsByTagName("schema");
    if (temp == null || temp.getLength() == 0) {
      Element result = types.getOwnerDocument().createElementNS("http://www.w3.org/2001/XMLSchema", "schema");
      if (types.getFirstChild() != null) {
        types.insertBefore(result, types.getFirstChild());
      }
      else {
        types.appendChild(result);
      }
      return result;
    }
    return (Element) temp.item(0);
  }
}
