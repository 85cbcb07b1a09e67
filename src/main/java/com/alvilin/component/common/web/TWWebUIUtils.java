package com.alvilin.component.common.web;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.DebugConfig;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Static helpers that build the JDOM header and value elements for the web UI XML, and read the
 * debug settings a request asks for.
 */
public class TWWebUIUtils {
	private static final Logger logger = Logger
			.getLogger(TWWebUIUtils.class);

	/**
	 * Uses "3" as the workflow state when the caller gives none.
	 */
	public static Element makeCommonXMLHeader(Id taskId, ID componentId,
			String componentName, int debugMode) {
		return makeCommonXMLHeader(taskId, componentId, componentName, debugMode, "3");
	}
	
	/**
	 * Constructs the standard XML header.
	 * 
	 * @param taskId the task ID
	 * @param componentId the component ID
	 * @param componentName the component name
	 * @param debugMode the debug mode
	 * @param nextState the workflow state
	 * @return the header element
	 */
	public static Element makeCommonXMLHeader(Id taskId, ID componentId,
			String componentName, int debugMode, String nextState) {
		Element eHeader = new Element("header");
		// Throws NullPointerException when taskId is null, while the other fields fall back to the
		// "<null>" text or an empty element.
		eHeader.addContent(makeElement("taskId", taskId.toString()));
		eHeader.addContent(makeElement("componentName", componentName));
		eHeader.addContent(makeElement("componentId", componentId));
		eHeader.addContent(makeElement("workflowState", nextState));
		// A debug mode of 3 is written to the header as -1, and every other mode is written
		// unchanged. Since -1 is also what getDebugMode treats as "no debugging", a client echoing
		// this value back gets no debugging.
		if (debugMode == 3) {
			debugMode = -1;
		}
		eHeader.addContent(makeElement("debug", debugMode));
		return eHeader;
	}

	/**
	 * Utility method to add a valued element to the Webui XML. If the value
	 * passed in is null, then <code>&lt;null&gt;</code> is output.
	 * 
	 * @param name name of the element
	 * @param value value of the element
	 * 
	 * @return an XML element
	 */
	public static Element makeElement(String name, Date value) {
		// A Date is written as its epoch milliseconds, so 1 Jan 1970 00:00:01 UTC becomes "1000".
		if (value != null) {
			return makeElement(name, Long.toString(value.getTime()));
		} else {
			return makeElement(name, "<null>");
		}
	}

	/**
	 * Utility method to add a valued element to the Webui XML. If the value
	 * passed in is null, then <code>&lt;null&gt;</code> is output.
	 * 
	 * @param name name of the element
	 * @param value value of the element
	 * 
	 * @return an XML element
	 */
	public static Element makeElement(String name, BigDecimal value) {
		if (value != null) {
			return makeElement(name, value.toString());
		} else {
			return makeElement(name, "<null>");
		}
	}

	/**
	 * Utility method to add a valued element to the Webui XML. If the value
	 * passed in is null, then <code>&lt;null&gt;</code> is output.
	 * 
	 * @param name name of the element
	 */
	public static Element makeElement(String name, ID value) {
		if (value != null) {
			// Written in the external string form from ID.toExternalString, not from toString.
			return makeElement(name, ID.toExternalString(value));
		} else {
			return makeElement(name, "<null>");
		}
	}

	public static Element makeElement(String name, boolean value) {
		if (value == true) {
			return makeElement(name, "true");
		} else {
			return makeElement(name, "false");
		}
	}

	/**
	 * Utility method to add a valued element to the Webui XML. If the value
	 * passed in is null, the element is left empty.
	 * 
	 * @param name name of the element
	 * @param value value of the element
	 * 
	 * @return an XML element
	 */
	public static Element makeElement(String name, String value) {
		// Every other makeElement overload ends here. A null value leaves the element empty, which
		// differs from the "<null>" text the typed overloads write.
		Element e = new Element(name);
		if (value != null) {
			e.addContent(value);
		}
		return e;
	}

	/**
	 * Utility method to add a valued element to the Webui XML.
	 * 
	 * @param name the element name
	 * @param value the element value
	 * @return an XML element
	 */
	public static Element makeElement(String name, int value) {
		return makeElement(name, Integer.toString(value));
	}

	/**
	 * Adds the XML to PAGE_VARIABLES
	 * 
	 * @param e the element to add
	 * @param name the name to give the element
	 * @param wrapper the current request
	 */
	public static void addXMLToRequest(Element e, String name,
			LswRequestWrapper wrapper) {
		HttpServletRequest request = wrapper.getRequest();
		// Every call in the same request shares one map under this attribute. The map is created
		// lazily, and putting the same name again replaces the earlier element.
		Map variableMap = (Map) request
				.getAttribute("com.alvilin.PAGE_VARIABLES");
		if (variableMap == null) {
			variableMap = new HashMap();
			request.setAttribute("com.alvilin.PAGE_VARIABLES", variableMap);
		}
		variableMap.put(name, e);
	}

	/**
	 * Builds the DebugContext.
	 * 
	 * @param wrapper the current request
	 * @return the DebugContext retrieved from the request
	 */
	public static DebugContext getDebugContext(LswRequestWrapper wrapper) {
		String temp = null;

		// obtain our debug context information
		//
		int applicationId = 1;
		// Defaults to 1 when the parameter is absent. A value that is not a number throws
		// NumberFormatException out of this method unwrapped.
		temp = wrapper.getParameter("applicationId");
		if (temp != null) {
			applicationId = Integer.parseInt(temp);
		}

		// May be null when the client omits the parameter.
		String applicationInstanceId = wrapper
				.getParameter("applicationInstanceId");

		return new DebugContext(applicationId,
				applicationInstanceId, wrapper.getRequest().getRemoteAddr());
	}

	/**
	 * Obtains the debug mode that the client wants to use during the process
	 * execution.
	 * 
	 * @param wrapper the current request
	 * @throws TWComponentException
	 * @return the debug mode being requested in the zDbg parameter
	 */
	public static int getDebugMode(LswRequestWrapper wrapper)
			throws TWComponentException {
		// Returns 0 when zDbg is missing or "-1". Otherwise the mode is forced to 0 if debugging
		// is off in configuration, or if the role is enforced and the user lacks it. Only 0 to 3
		// are accepted.
		String zDbg = wrapper.getParameter("zDbg");
		int debugMode = 0;
		if ((zDbg == null) || zDbg.equals("-1")) {
			// a value of -1 or null means no debugging
			if (logger.isDebugEnabled()) {
				logger.debug("getDebugMode(...) debugMode is " + debugMode);
			}
			return debugMode;
		}

		try {
			debugMode = Integer.parseInt(zDbg);

			// Check configuration to see if debugging is generally allowed
			DebugConfig debugConfig = TWConfiguration.getInstance().getServer()
					.getDebug();

			// Turning debugging off overrides any requested mode without an error, including modes
			// outside 0..3.
			if (!debugConfig.isEnabled()) {
				if (logger.isInfoEnabled()) {
					logger
							.info("Service debugging functions were requested but debugging is turned off by configuration.");
				}
				debugMode = 0;
			} else {
				boolean enforceDebugRole = debugConfig.isEnforceDebugRole();
				String debugRole = debugConfig.getDebugRole();

				// Check if we need to enforce the role of the user
				//
				if (enforceDebugRole) {
					try {
						// Reads the session UID and preference from the session and does not check
						// them for null first.
						BigDecimal sessionUid = (BigDecimal) wrapper
								.getRequest().getSession().getAttribute(
										"com.alvilin.SESSION_UID_KEY");
						UserPreference userPreference = (UserPreference) wrapper
								.getRequest().getSession().getAttribute(
										"userPreference");

						UserInfo userInfo = SecurityDelegateFactory
								.getInstance().newInstance().getUserInformation(
										ID.get((POType.WithNumericID) POType.User, sessionUid),
										userPreference);

						Collection<UserGroup> userGroups = UserGroupAPIFacadeDelegateFactory
								.getInstance().newInstance()
								.getUserMemberships(
										ID.getBigDecimal(userInfo.getUserId()));

						boolean debugEnabledForUser = false;
						// figure out if the user is enabled to do service
						// debugging or not.
						if (debugRole != null) {
							Iterator iterator = userGroups.iterator();
							while (iterator.hasNext()) {
								UserGroup userGroup = (UserGroup) iterator
										.next();
								// user is enabled for debugging
								if (debugRole.equals(userGroup.getName())) {
									debugEnabledForUser = true;
									break;
								}
							}
						}

						// The request is downgraded to 0 silently rather than rejected.
						if (!debugEnabledForUser) {
							if (logger.isInfoEnabled()) {
								logger
										.info("Service debugging functions were requested but the current user does belong to the debugging role or the debugging role does not exist.");
							}
							debugMode = 0;
						}
					} catch (AlraNoException twe) {
						throw new TWComponentException(twe);
					}
				}

			}

			// This check runs on the value after any downgrade. An out-of-range request such as
			// "7" is therefore rejected only when debugging is allowed, and the error quotes the
			// original zDbg text.
			switch (debugMode) {
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				throw new TWComponentException(
								"component.common.web.WebWorkflowManager.UNKNOWN_VALUE_FOR_DEBUG_MODE",
								new Object[] { zDbg });
			}

		} catch (NumberFormatException nfe) {
			// Wraps a non-numeric zDbg such as "abc" into the component exception.
			throw new TWComponentException(nfe);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getDebugMode(...) debugMode is " + debugMode);
		}

		return debugMode;
	}
}
