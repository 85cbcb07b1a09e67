/*
 * Axis handler whose work happens only in onFault; invoke just logs entry and exit. On a fault it
 * looks at the response message and, when the server's webservices configuration turns stack
 * traces off, removes the stack trace and runtime exception details from the AxisFault before it
 * goes back to the caller.
 */
package com.alvilin.server.eai.soap.axis;

import com.alvilin.core.config.TWConfiguration;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Removes stack trace details from SOAP faults unless configured to include them.
 */
public class TWSOAPFaultHandler extends BasicHandler {
  private static Category logCat = Logger.getLogger(TWSOAPFaultHandler.class);
  private static Category webServicesLog = Logger.getLogger("twwebservices.inbound");

  public void invoke(MessageContext msgContext) throws AxisFault {
    if (logCat.isDebugEnabled())
      logCat.debug("BEGIN: invoke()");

    if (logCat.isDebugEnabled())
      logCat.debug("END: invoke()");

  }

  public void onFault(MessageContext msgContext) {
    if (logCat.isDebugEnabled())
      logCat.debug("BEGIN: onFault()");

    // A missing response message or SOAP part leaves the fault untouched.
    if (msgContext.getResponseMessage() != null && msgContext.getResponseMessage().getSOAPPart() != null) {
      SOAPPart part = (SOAPPart) msgContext.getResponseMessage().getSOAPPart();
      // Only a part whose current form is an AxisFault object is edited; a part held in any other
      // form is skipped.
      if (part.getCurrentMessage() instanceof AxisFault) {
        AxisFault fault = (AxisFault) part.getCurrentMessage();
        if (!TWConfiguration.getInstance().getServer().getWebservices().isIncludeStackTraceOnError()) {
          // The fault is dumped once, and only when one of the two loggers will print it, so the
          // full details still reach the debug logs.
          if (webServicesLog.isDebugEnabled() || logCat.isDebugEnabled()) {
            String dump = fault.dumpToString();
            if (webServicesLog.isDebugEnabled())
              webServicesLog.debug("Before removing stack trace information, dump = " + dump);
            if (logCat.isDebugEnabled())
              logCat.debug("Before removing stack trace information, dump = " + dump);
          }
          fault.removeFaultDetail(org.apache.axis.Constants.QNAME_FAULTDETAIL_STACKTRACE);
          fault.removeFaultDetail(org.apache.axis.Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION);
        }
      }
    }
    if (logCat.isDebugEnabled())
      logCat.debug("END: onFault()");
  }
}
