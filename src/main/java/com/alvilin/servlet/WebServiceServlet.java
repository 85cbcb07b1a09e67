/*
 * Checks a web service request before handing it to Axis. The path names a process app short name,
 * an optional snapshot, and a service name ending in the configured extension. A wrong extension
 * or unknown service gets 404, and a GET whose query string isn't "WSDL" (any case) is forwarded
 * to an index JSP. Any exception in these steps is answered with a SOAP fault instead of calling
 * Axis; only requests that pass reach AxisServlet's doGet or doPost.
 */
package com.alvilin.servlet;

import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.CipherHelper;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Delivers axis wsdl
 */
public class WebServiceServlet extends AxisServlet {
	/**
	 * These two codes tell doCommon which AxisServlet handler to call at the end and whether the
	 * browser-GET forward applies.
	 */
	private static final int DO_GET_ACTION = 1;
	private static final int DO_POST_ACTION = 2;
    public static String fileVersion = "#%#Id#%#";
	private static Category logger = Logger.getLogger(WebServiceServlet.class.getName());
	private static final String SEPARATOR = "/";
	/**
	 * Read once at class load from configuration; the last path segment must end with it.
	 */
	private static final String WEB_SERVICES_EXTENTION = TWConfiguration.getInstance().getCommon().getWebservices().getExtention();

	/**
	 * Constructor for WebServiceServlet
	 */
	public WebServiceServlet() {
		super();
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doCommon(req, res, DO_GET_ACTION);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doCommon(req, res, DO_POST_ACTION);
	}
	
	private void doCommon(HttpServletRequest request, HttpServletResponse response, int doAction) throws ServletException, IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN: doCommon(), request.getServletPath() = " + request.getServletPath());
			logger.debug("request.getQueryString() = " + request.getQueryString());
			logger.debug("request.getContextPath() = " + request.getContextPath());
			logger.debug("request.getPathInfo() = " + request.getPathInfo());
		}
		
		try {
			// On the ApplicationServerPlatform.JBOSS405 platform, each request first logs in as
			// the configured web-service guest user. The stored password is decrypted only when it
			// is flagged as encrypted.
			if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				String username = TWConfiguration.getInstance().getServer().getWebservices().getGuestUser();
				String password = TWConfiguration.getInstance().getServer().getWebservices().getGuestUserPassword();
				
				if (TWConfiguration.getInstance().getServer().getWebservices().isGuestPasswordEncrypted()){
					password = CipherHelper.getAlranoInstance().decrypt(password);
				}
				JBossSecurityHandler.initLoginContext(username, password);
			}

			String path = request.getPathInfo();
			// A null or empty path ends in the SOAP fault reply below.
			if (path == null || path.length() == 0)
				throw new AlraNoException("Malformed URL");
			// this path would now be of the form: /processAppName[/snapshotName]/webservice_name.extension - take off leading slash
			path = path.substring(1);
			//now find the first occurrence of the / - that's the end of the process app name
			int slashIndex = path.indexOf(SEPARATOR.charAt(0));
			// For pathInfo "/HR/v2/Hire" plus the extension, processAppName is "HR" and the rest
			// is "v2/Hire...". A path with no second slash makes substring throw, which also ends
			// in the fault reply.
			String processAppName = path.substring(0, slashIndex);
			path = path.substring(slashIndex + 1);

			slashIndex = path.indexOf(SEPARATOR.charAt(0));
			String snapshotName = null;
			// A further slash means a snapshot segment is present: "v2" becomes snapshotName and
			// "Hire..." the rest. Only the snapshot name is URL-decoded, so "v%202" or "v+2"
			// becomes "v 2".
			if (slashIndex != -1) {
				snapshotName = path.substring(0, slashIndex);
				path = path.substring(slashIndex + 1);
				snapshotName = URLDecoder.decode(snapshotName, "UTF-8");
			}

			final Snapshot snapshot;
			if (snapshotName != null) {
				snapshot = SnapshotFactory.getInstance().findByNameInProject(processAppName, snapshotName);
			}
			else {
				snapshot = SnapshotFactory.getInstance().findDefaultInProject(processAppName);
			}

			if (snapshot == null) {
				if (snapshotName != null) {
					throw new AlraNoException("Couldn't find snapshot '" + snapshotName + "' in project with short name '" + processAppName + "'");
				}
				else {
					throw new AlraNoException("Couldn't find default snapshot in project with short name '" + processAppName + "'");
				}
			}

			// The web service is looked up in the versioning context built from this snapshot's
			// id.
			final VersioningContext vContext = VersioningContext.forSnapshot(snapshot.getId());

			String webServiceName = path;
			// Strips one leading slash left by a doubled separator, as in "/HR/v2//Hire".
			if (webServiceName.startsWith(SEPARATOR)) {
				webServiceName = webServiceName.substring(SEPARATOR.length());
			}

			if (!webServiceName.endsWith(WEB_SERVICES_EXTENTION)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// Removes the extension so that only the service name is looked up.
			webServiceName = webServiceName.substring(0, webServiceName.length() - WEB_SERVICES_EXTENTION.length());
			if (logger.isDebugEnabled()) {
				logger.debug("webServiceName = " + webServiceName);
			}
			WebService webService = WebServiceFactory.getInstance().findByName(vContext, webServiceName);
			if (webService == null) {
				//unknown web service: answer 404 without handing over to axis
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			} else if (doAction == DO_GET_ACTION && !"WSDL".equalsIgnoreCase(request.getQueryString())) {
				//a plain GET from a browser, for example
				getServletContext().getRequestDispatcher("/html/webservices/index.jsp").forward(request, response);
				return;
			}
			if (logger.isDebugEnabled())
				logger.debug("findWebService, webService = " + webService.toXMLString());

		} catch (Exception e) {
			logger.error(e);
			try {
				// The fault is built from the throwable returned by
				// ExceptionHandler.findLowestThrowable. One that isn't an Exception, such as an
				// Error, is wrapped with its text and lowest stack trace, since
				// AxisFault.makeFault takes an Exception.
				Throwable lowestThrowable = ExceptionHandler.findLowestThrowable(e);
				// we need the lowest Exception object to be an exception
				Exception exceptionToBeThrown = null;
				if (lowestThrowable instanceof Exception) {
					exceptionToBeThrown = (Exception) lowestThrowable;
				} else {
					exceptionToBeThrown = new Exception(lowestThrowable.toString() + "\n" + ExceptionHandler.getLowestStackTrace(lowestThrowable));
				}
				Message responseMsg = new Message(AxisFault.makeFault(exceptionToBeThrown));
				response.setContentType("text/xml");
				responseMsg.writeTo(response.getOutputStream());
				// the fault is the whole answer: Axis is not called
				return;
			} catch (SOAPException ex) {
				// If the fault message can't be built, the original exception's text is rethrown
				// as an unchecked exception.
				ex.printStackTrace();
				logger.error("Cannot create SOAPFault, e = " + ex.toString(), ex);
				throw new RuntimeException(e.toString());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("BEFORE AXIS");
		}
		// Reached only when the path resolved to a known service and, for GET, the query string
		// was WSDL. The default case can't occur because doGet and doPost pass only these two
		// codes.
		switch (doAction) {
		case DO_GET_ACTION:
			super.doGet(request, response);
			break;
		case DO_POST_ACTION:
			super.doPost(request, response);
			break;
		default:
			throw new ServletException("Unknown action, doAction = " + doAction);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("AFTER AXIS");
		}
	}
	

}
