/*
 * JAX-RPC client handler that logs outgoing requests and incoming responses to the
 * twwebservices.outbound category, tagged with a connector name taken from the handler
 * configuration. Both handle methods hand the context to doWork and return true, so the rest of
 * the handler chain always runs. doWork tries to pretty-print the message as XML and falls back to
 * the raw current message when parsing fails.
 */
package com.alvilin.server.eai.soap.axis;

import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

import org.apache.axis.SOAPPart;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;

/**
 *
 * A class to log all outgoing Soap requests and response to "twwebservices.outbound"
 * TWSoapOutboundLogger
 */
public class TWSoapOutboundLogger extends GenericHandler {

  private static Category logCat = Logger.getLogger(TWSoapOutboundLogger.class);
  private static Category webServicesLog = Logger.getLogger("twwebservices.outbound");
  public static final String NAME = "name";
  private String name;
  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.GenericHandler#init(javax.xml.rpc.handler.HandlerInfo)
   */
  public void init(HandlerInfo config) {
    // The name comes from the handler config map under the NAME key; if it is absent, the log
    // lines show null.
    name = (String)config.getHandlerConfig().get(NAME);
    return;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.GenericHandler#handleRequest(javax.xml.rpc.handler.MessageContext)
   */
  public boolean handleRequest(MessageContext context) {
    // The double cast assumes the runtime passes Axis' own MessageContext; any other
    // implementation throws ClassCastException here, outside doWork's try.
    doWork((org.apache.axis.MessageContext)(Object)context, "REQUEST");
    return true;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.GenericHandler#handleResponse(javax.xml.rpc.handler.MessageContext)
   */
  public boolean handleResponse(MessageContext context) {
    doWork((org.apache.axis.MessageContext)(Object)context, "RESPONSE");
    return true;
  }

  /* (non-Javadoc)
   * @see javax.xml.rpc.handler.GenericHandler#getHeaders()
   */
  public QName[] getHeaders() {
    // This handler declares no SOAP headers as processed.
    return null;
  }

  private void doWork(org.apache.axis.MessageContext axisContext, String type) {
    if (webServicesLog.isInfoEnabled()) {
      try {
        if (axisContext.getCurrentMessage() != null && axisContext.getCurrentMessage().getSOAPPart() != null) {
          SOAPPart part = (SOAPPart) axisContext.getCurrentMessage().getSOAPPart();
          // A parse failure here means the body is not XML, for example a plain HTTP post, so the
          // unparsed message is logged instead.
          try {
            Reader reader = new StringReader(part.getAsString());
            SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
            org.jdom.Element rootElement = builder.build(reader).getRootElement();
            String result = XMLUtilities.getXMLAsString(rootElement, true, true, false);
            webServicesLog.info(
              "--------------------------- " + type +
              " for connector " +
              name +
              " ------------------------ \n" +
              result);
          }
          catch (Exception e) {
            //handle non-SOAP, like just and HTTP post
            webServicesLog.info(
              "--------------------------- " + type +
              " for connector " +
              name +
              " ------------------------ \n" +
              part.getCurrentMessage());
          }
        }
      }
      catch (Exception e) {
        // Errors outside the parse, such as reading the SOAP part, are logged with the throwable
        // and swallowed.
        webServicesLog.error("Exception occurred while creating webservices log entry, e = " + e.toString(), e);
      }
    }
  }


}
