/*
 * Reads the configured security handler class name, loads and instantiates that class on each
 * call, and delegates the message to it in the order init, invoke, cleanup. A missing or
 * zero-length configured name rejects the call with an AxisFault before any class loading happens.
 * Because a new instance is created for every invoke, nothing is kept between messages in this
 * class.
 */
package com.alvilin.webapi.handlers;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.logger.WLELoggerConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;
import org.apache.axis.Handler;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class SecurityHandler extends BasicHandler {

	private static Logger logger = Logger.getLogger(
            WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");

	private static final String CLASS_NAME = SecurityHandler.class.getName();

	public void invoke(MessageContext msgContext)
			throws AxisFault {

		final String MODULE_NAME = "invoke";

		// check if the security handler is null or empty
		String securityHandler = TWConfiguration.getInstance()
                .getServer().getWebapi().getSecurity()
                .getSecurityHandler();

		// Both a null and a zero-length name count as unconfigured, so WS-Security authentication
		// is refused outright.
		if (securityHandler == null ||
				securityHandler.length() == 0) {
			throw new AxisFault("Accessing this web service using WS-Security for authentication is not supported in this configuration.");
		}
		if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME,
                        "Creating security handler instance: " + securityHandler);
        }
		// dynamically load the class for the configured security handler
		// and delegate any custom security semantics to it

		Handler securityHandlerImpl;
		try {
			// The thread's context class loader is tried first so that a class visible to the
			// deployed application can be found; this class's own loader is the fallback when the
			// thread has none.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (classLoader == null) {
			    classLoader = SecurityHandler.class.getClassLoader();
			}
			Class klass = classLoader.loadClass(securityHandler);
			// The class needs a no-argument constructor and must implement Handler; a load,
			// instantiation or cast failure is caught below and rethrown as an AxisFault with the
			// cause attached.
			securityHandlerImpl = (Handler)klass.newInstance();
		}
		catch(Exception ex) {
			throw new AxisFault("Failed to load security handler implementation", ex);
		}

		// invoke the handler
		try {
		    if (logger.isLoggable(Level.FINE)) {
	            logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME,
	                        "Invoking security handler init()");
	        }
		    securityHandlerImpl.init();
		    if (logger.isLoggable(Level.FINE)) {
	            logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME,
	                        "Invoking security handler invoke()");
	        }
		    securityHandlerImpl.invoke(msgContext);
		}
		finally {
		    if (logger.isLoggable(Level.FINE)) {
	            logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME,
	                        "Invoking security handler cleanup()");
	        }
		    // cleanup runs even when init or invoke throws, and that exception still propagates to
		    // the caller afterwards.
		    securityHandlerImpl.cleanup();
		}
	}
}
