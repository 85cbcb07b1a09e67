/*
 * Axis handler that writes the SOAP message passing through it to the twwebservices.inbound log at
 * info level, labelled with the type and web service name given at construction. invoke logs the
 * context's current message, so the same class can sit at request or response position depending
 * on the type passed in; onFault logs the response message and always labels it as a response.
 * Logging failures are caught and reported, never thrown into the Axis chain.
 */
package com.alvilin.server.eai.soap.axis;

import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.Reader;
import java.io.StringReader;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;

/**
 * A class to log all Soap requests and response to "twwebservices.inbound" category
 * TWSOAPLogger
 */
public class TWSOAPLogger extends BasicHandler {

  private static Category logCat = Logger.getLogger(TWSOAPLogger.class);
  /**
   * Same category the fault handler uses, so inbound message dumps and fault details end up in one
   * log.
   */
  private static Category webServicesLog = Logger.getLogger("twwebservices.inbound");

  public static final String TYPE_REQUEST = "SOAP Request";
  public static final String TYPE_RESPONSE = "SOAP Response";
  private String type;
  private String name;

  public TWSOAPLogger(String type, String name) {
    this.type = type;
    this.name = name;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.axis.Handler#invoke(org.apache.axis.MessageContext)
   */
  public void invoke(MessageContext msgContext) throws AxisFault {
    if (logCat.isDebugEnabled())
      logCat.debug("BEGIN: invoke()");

    // The guard skips the parse and reformat entirely when info output is off.
    if (webServicesLog.isInfoEnabled()) {
      try {
        if (msgContext.getCurrentMessage() != null && msgContext.getCurrentMessage().getSOAPPart() != null) {
          SOAPPart part = (SOAPPart) msgContext.getCurrentMessage().getSOAPPart();
          doLogging(type, name, part);
        }
      }
      catch (Throwable e) {
    	e.printStackTrace();  
        webServicesLog.error("Exception occurred while creating webservices log entry, e = " + e.toString(), e);
      }
    }

    if (logCat.isDebugEnabled())
      logCat.debug("END: invoke()");
  }

  /**
   * Reads the whole SOAP part as a string, parses it with JDOM and reformats the root element
   * before logging; a part that is not well-formed XML throws, and the callers catch it.
   */
  private static void doLogging(String type, String name, SOAPPart part) throws Exception {
      Reader reader = new StringReader(part.getAsString());
      SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
      org.jdom.Element rootElement = builder.build(reader).getRootElement();
      String result = XMLUtilities.getXMLAsString(rootElement, true, true, false);
      webServicesLog.info(
        "---------------- " + type +
        " of Webservice \"" +
        name +
        "\"----------------- \n" +
        result);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.axis.Handler#onFault(org.apache.axis.MessageContext)
   */
  public void onFault(MessageContext msgContext) {
    if (logCat.isDebugEnabled())
      logCat.debug("BEGIN: onFault()");
    // Uses TYPE_RESPONSE rather than the configured type, because on a fault it is the response
    // message that holds the fault.
    if (webServicesLog.isInfoEnabled()) {
      try {
        if (msgContext.getResponseMessage() != null && msgContext.getResponseMessage().getSOAPPart() != null) {
          SOAPPart part = (SOAPPart) msgContext.getResponseMessage().getSOAPPart();
          doLogging(TYPE_RESPONSE, name, part);
        }
      }
      catch (Throwable e) {
        webServicesLog.error("Exception occurred while creating webservices log entry, e = " + e.toString());
      }
    }
    if (logCat.isDebugEnabled())
      logCat.debug("END: onFault()");
  }
}
