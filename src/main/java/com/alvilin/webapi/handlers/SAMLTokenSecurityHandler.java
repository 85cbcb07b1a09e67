package com.alvilin.webapi.handlers;

import com.alvilin.logger.WLELoggerConstants;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.handler.WSHandlerResult;
import org.apache.ws.security.util.WSSecurityUtil;
import org.opensaml.SAMLAssertion;

/**
 * Base for handlers that take an identity from an unsigned SAML assertion found in the security
 * results stored on the message context.
 */
public abstract class SAMLTokenSecurityHandler extends BasicHandler {

	private static Logger logger = Logger.getLogger(
            WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");

	private static final String CLASS_NAME = SAMLTokenSecurityHandler.class.getName();


	/**
	 * When no results or no assertion are present, this returns without authenticating and without
	 * raising a fault.
	 */
	public void invoke(MessageContext messageContext) throws AxisFault {

		final String MODULE_NAME = "invoke";

		// retrieve the security info from the message context
		Vector recvResults = getRecvResults(messageContext);

		// check if the list is null
       	if (recvResults != null) {
       		// Loop through all the results
       		for (int i = 0; i < recvResults.size(); i++) {

       			WSHandlerResult handlerResult = (WSHandlerResult) recvResults.get(i);

       			// if the handler results are not null then check if there is any SAML assertion that was validated
       			if (handlerResult.getResults() != null) {
       				// 8: unsigned SAML token action
       				WSSecurityEngineResult result =
       						WSSecurityUtil.fetchActionResult(handlerResult.getResults(),
       								8);

       				// take the first assertion found and use it to determine the identity
       				if (result != null && result.getAssertion() != null) {
       					SAMLAssertion assertion = result.getAssertion();
       					if (logger.isLoggable(Level.FINE)) {
       						logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Asserting identity for SAML assertion:" + assertion);
       					}
       					authenticate(assertion, messageContext);
       					// Stops at the first assertion, so later results cannot replace the
       					// identity already asserted.
       					break;
       				}
       			}
       		}
       	}
    }

	private Vector getRecvResults(MessageContext messageContext) {
		// Returns null when the property is absent; a non-Vector value raises ClassCastException.
		return (Vector)messageContext.getProperty("RECV_RESULTS");
	}

    /**
     * Implementations may throw AxisFault to reject the request.
     */
    protected abstract void authenticate(SAMLAssertion assertion, MessageContext messageContext) throws AxisFault;

}
