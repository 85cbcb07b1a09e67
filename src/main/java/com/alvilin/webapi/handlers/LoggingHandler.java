/*
 * Logs SOAP traffic for each WebAPI operation in the Axis chain without changing it. invoke runs
 * on both sides of the pivot, logging the request before it and the response after it at FINE,
 * with the operation name. The text is cut to TEXT_MAX characters unless FINER is enabled. onFault
 * logs the response in full at SEVERE.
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

/**
 * WebAPI server side logging handler
 *
 * 
 */

public class LoggingHandler extends BasicHandler {

    private static final long serialVersionUID = 583414552674456440L;

    private static Logger logger = Logger.getLogger(WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");   

    private static final String CLASS_NAME = LoggingHandler.class.getName();    


    /**
     * Character limit for abbreviated message text: with FINE on but FINER off, a 12000-character
     * envelope is logged as its first 5000.
     */
    private static final int TEXT_MAX = 5000;

    /**
     * Does nothing unless FINE is enabled; the message itself is never modified.
     */
    public void invoke(MessageContext msgContext) throws AxisFault 
    {
        if (logger.isLoggable(Level.FINE)) {

            //----------------------------------------------------------------
            // getPastPivot() tells us if we are on the request or response side
            // false = request
            // true  = response
            //----------------------------------------------------------------
            if (!msgContext.getPastPivot())     
            {
                Object[] params = 
                { 
                  msgContext.getOperation().getName(), 
                  toString(msgContext.getRequestMessage(), isAbbreviated())
                };
                logger.log(Level.FINE, "WEBAPI_INVOKE_OPERATION", params);
            }
            else
            {
                Object[] params = 
                { 
                  msgContext.getOperation().getName(), 
                  toString(msgContext.getResponseMessage(), isAbbreviated())
                };
                logger.log(Level.FINE, "WEBAPI_OPERATION_COMPLETE", params);
            }
        }
    }


    /**
     * Runs regardless of log level and never abbreviates, so a fault's response is logged in full.
     */
    public void onFault(MessageContext msgContext) 
    {
        Object[] params = 
        { 
          msgContext.getOperation().getName(), 
          toString(msgContext.getResponseMessage(), false)
        };
        logger.log(Level.SEVERE,"WEBAPI_FAULT_DURING_OPERATION", params);
    }


    /**
     * FINER enables full message text; at FINE alone the text is cut to TEXT_MAX.
     */
    private boolean isAbbreviated()
    {
        return !logger.isLoggable(Level.FINER);
    }


    /**
     * Serializes the message's SOAP part to a string. On any exception the error is logged and
     * null is returned, which then appears among the log parameters.
     */
    private String toString(Message message, boolean abbreviated)
    {
        try 
        {
            SOAPPart part = (SOAPPart)message.getSOAPPart();
            StringWriter out = new StringWriter();
            part.writeTo(out);
            String text = out.toString();
            if (abbreviated && (text.length() > TEXT_MAX))
            {
                text = text.substring(0, TEXT_MAX);
            }
            return text.toString();
        }
        catch (IOException ex)
        {
            WLELoggerUtils.logError(logger, "WEBAPI_LOG_MSG", new Object[] {ex.getMessage()}, ex);
        }
        catch (Exception ex)
        {
            WLELoggerUtils.logError(logger, "WEBAPI_LOG_MSG", new Object[] {ex.getMessage()}, ex);
        }
        return null;
    }

}
