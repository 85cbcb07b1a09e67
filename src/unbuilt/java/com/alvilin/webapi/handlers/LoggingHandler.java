/*
 * Logs SOAP traffic for each operation at INFO: before the pivot, the operation name with the
 * request message, and after it, the name with the response. On a fault it logs the response at
 * SEVERE. Messages are keys into the WLEPIIMessages resource bundle, with the operation name and
 * the serialized SOAP text as parameters.
 */
package com.alvilin.webapi.handlers;

import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.utility.WLELoggerUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;

public class LoggingHandler extends BasicHandler {

    private static final long serialVersionUID = 583414552674456440L;
    private static Logger logger = Logger.getLogger(
            WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = LoggingHandler.class.getName();

    public void invoke(MessageContext msgContext) throws AxisFault {
        // The level is checked first so that the message is serialized only when INFO is enabled.
        if(logger.isLoggable(Level.INFO)) {
            // getPastPivot is false while the request is being processed and true once the
            // response is, so one handler serves both legs.
            if(!msgContext.getPastPivot()) {
                Object[] params = {msgContext.getOperation().getName(),
                        toString(msgContext.getRequestMessage())};
                logger.log(Level.INFO, "WEBAPI_INVOKE_OPERATION", params);
            }
            else {
                Object[] params = {msgContext.getOperation().getName(),
                                   toString(msgContext.getResponseMessage())};
                logger.log(Level.INFO, "WEBAPI_OPERATION_COMPLETE", params);
            }
        }
    }

    public void onFault(MessageContext msgContext) {
        Message response = msgContext.getResponseMessage();
        // A fault can occur before any response exists, so a null response is logged as null
        // instead of being serialized.
        Object[] params = {msgContext.getOperation().getName(),
                           response == null ? null : toString(response)};
        logger.log( Level.SEVERE, "WEBAPI_FAULT_DURING_OPERATION", params);
    }

    /**
     * Writes the SOAP part to a string; an IOException is logged and turned into null, so the
     * callers' logging does not throw from here.
     */
    private String toString(Message message) {
        try {
            SOAPPart part = (SOAPPart) message.getSOAPPart();
            StringWriter out = new StringWriter();
            part.writeTo(out);
            return out.toString();
        }
        catch(IOException ex) {
            WLELoggerUtils.logError(logger, "WEBAPI_LOG_MSG", new Object[] {ex.getMessage()}, ex);
            return null;
        }
    }

}
