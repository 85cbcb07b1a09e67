/*
 * Base servlet that subclasses use to set up shared context modules once, build a logged-in
 * session and send the user on to the next page. initServletContext wires the attribute
 * configuration, the XPath cache and the page-info factory and cache, then marks the context with
 * an attribute so that later calls return early. initSession reads time zone and locale from an
 * XML cookie into a UserPreference and stores the user id, preference, session state and role list
 * in the session. showNextPage chooses between a forward to a JSP (showPage) and a 303 redirect to
 * a .lsw URL (redirectToGet), whose query string appendParameters builds from a map and selected
 * request parameters. The dump methods only write request details to a logger.
 */
package com.alvilin.servlet;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.UserPreference;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.AttributeConfigSource;
import com.alvilin.servlet.util.AttributeDefaultCache;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.PageInfoCache;
import com.alvilin.servlet.util.PageInfoFactory;
import com.alvilin.servlet.util.PageInfoSource;
import com.alvilin.servlet.util.PageInfoSourceXMLServlet;
import com.alvilin.servlet.util.SessionState;
import com.alvilin.servlet.util.SessionStateConfig;
import com.alvilin.servlet.util.Utility;
import com.alvilin.servlet.util.XPathCache;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Common base class for servlets: context initialization, session setup and
 * page forwarding/redirecting.
 */
public class LswServlet extends HttpServlet {

	public static String fileVersion = "#%#Id#%#";

	private static Category logCat = Logger.getLogger(LswServlet.class.getName());

	/**
	 * Name of the context attribute that holds Boolean.TRUE once initServletContext has finished
	 * every step; alreadyInitialized reads it.
	 */
	private static final String CONTEXT_INITIALIZED = "com.alvilin.CONTEXT_INITIALIZED";

	/**
	 * Just dump out all the parameters and cookies for this request
	 */
	protected void dumpParams(LswRequestWrapper wrapper, Category cat) {
		// Only this trace line goes to the class logger; everything below goes to the caller's
		// category at debug level, so it shows only when that category allows debug.
		logCat.debug("dumpParams(...)");
		HttpServletRequest request = wrapper.getRequest();
		// getQueryString is null for a request without a query, and then the word null is logged.
		cat.debug(request.getMethod() + " "
							+ request.getRequestURI()
							+ " "
							+ request.getQueryString());
		cat.debug("ContextPath = " + request.getContextPath());
		Enumeration en = wrapper.getParameterNames();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			// Each value of a repeated parameter gets its own line with its index, e.g. id [0] = 4
			// and id [1] = 9.
			String[] values = wrapper.getParameterValues(name);
			for (int i = 0; i < values.length; i++)
				cat.debug(name + " [" + i + "] = " + values[i]);
		}
		// getCookies returns null, not an empty array, when the request carries no cookies, so
		// that case is logged separately.
		Cookie c[] = request.getCookies();
		if (c == null)
			cat.debug("Cookies = none/null");
		else {
			// Each cookie's string form is followed by a comma and a space, so the logged list
			// ends with a trailing separator.
			String allC = "";
			for (int i = 0; i < c.length; i++)
				allC += c[i] + ", ";
			cat.debug("Cookies = " + allC);
		}
	}

	/**
	 * The same dump as {@link #dumpParams(LswRequestWrapper, Category)}, written at level FINE to a
	 * java.util.logging logger.
	 */
	protected void dumpParams(LswRequestWrapper wrapper, java.util.logging.Logger logger) {
		logCat.debug("dumpParams(...)");
		HttpServletRequest request = wrapper.getRequest();
		// FINE records appear only when this logger's level and its handlers let FINE through.
		logger.fine(request.getMethod() + " "
							+ request.getRequestURI()
							+ " "
							+ request.getQueryString());
		logger.fine("ContextPath = " + request.getContextPath());
		Enumeration en = wrapper.getParameterNames();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			String[] values = wrapper.getParameterValues(name);
			for (int i = 0; i < values.length; i++)
				logger.fine(name + " [" + i + "] = " + values[i]);
		}
		Cookie c[] = request.getCookies();
		if (c == null)
			logger.fine("Cookies = none/null");
		else {
			String allC = "";
			for (int i = 0; i < c.length; i++)
				allC += c[i] + ", ";
			logger.fine("Cookies = " + allC);
		}
	}

	/**
	 * Dump out any request headers (for debugging)
	 */
	protected void dumpHeaders(HttpServletRequest request, Category cat) {
		logCat.debug("dumpHeaders(...)");
		Enumeration en = request.getHeaderNames();
		while (en.hasMoreElements()) {
			String name = (String) en.nextElement();
			// getHeader gives only the first value of a header that occurs more than once, so any
			// further values are not logged.
			String value = request.getHeader(name);
			cat.debug(name + " " + value);
		}
	}

	/**
	 * Initialize the servlet context modules
	 * 
	 * @param context
	 * @throws UnavailableException
	 */
	protected void initServletContext(ServletContext context)
			throws UnavailableException {

		// only do this once
		if (logCat.isInfoEnabled())
			logCat.info("Initializing servlet context");
		// Unlocked check first, so calls after setup cost only an attribute read.
		if (alreadyInitialized(context)) {
			if (logCat.isInfoEnabled())
				logCat.info("Servlet context already initialized");
			return;
		}
		// Locking the shared ServletContext makes servlets in the same application run the setup
		// one at a time; the second check lets a thread that waited return once another thread has
		// finished.
		synchronized (context) {
			if (alreadyInitialized(context)) {
				if (logCat.isInfoEnabled())
					logCat.info("Servlet context already initialized");
				return;
			}
			// init the attribute modules
			AttributeConfigSource acs = new AttributeConfigSource();
			// Both holders get the config source before configure runs; if configure then throws,
			// the flag below is never set and the next call starts over with a fresh source.
			AttributeDefaultCache.setConfigSource(acs);
			SessionStateConfig.setConfigSource(context, acs); // hack
			try {
				acs.configure(context);
			} catch (Exception lse) {
				throw new UnavailableException(
						"Error during attribute configuration.");
			}
			XPathCache.init(context);
			// Only LswServletException is turned into UnavailableException here; runtime
			// exceptions from these calls or from XPathCache.init propagate unchanged.
			try {
				PageInfoSource infoSource = new PageInfoSourceXMLServlet(
						context);
				PageInfoFactory.init(infoSource);
				PageInfoCache.init(context);
			} catch (LswServletException lse) {
				throw new UnavailableException(
						"Error during setup of PageInfoCache");
			}
			// Set last, so the context counts as initialized only when every step above has
			// succeeded; a failure leaves it unset and a later call retries everything.
			context.setAttribute(CONTEXT_INITIALIZED, Boolean.TRUE);
		}
		if (logCat.isInfoEnabled())
			logCat.info("Servlet context initialization completed");
	}

	/**
	 * Has the context already been initialized
	 */
	private boolean alreadyInitialized(ServletContext context) {
		// A missing attribute gives null and so false.
		Boolean bool = (Boolean) context.getAttribute(CONTEXT_INITIALIZED);
		return bool != null && bool.booleanValue();
	}

	/**
	 * Derives locale and time zone from the raw cookie strings. Locale.US is used unless both
	 * language and country are present, e.g. ll=fr and lc=CA give fr_CA. tzOffset is a whole
	 * number of milliseconds, as SimpleTimeZone expects, so -18000000 means five hours behind GMT.
	 */
	private void setupI18N(UserPreference userPreference,
			String tzID,
			String tzOffset,
			String country,
			String lang) {
		if (logCat.isDebugEnabled())
			logCat.debug("setupI18N ID = " + tzID + " Offset = " + tzOffset
					+ " Country = " + country + " Language = " + lang);
		Locale locale;
		if (lang == null || country == null)
			locale = Locale.US;
		else {
			locale = new Locale(lang, country);
		}
		userPreference.setLocale(locale);
		try {
			TimeZone tz;
			int offset = 0;
			// A missing offset counts as zero, which never triggers the offset-based zone below; a
			// non-numeric one throws NumberFormatException and ends in the catch.
			if (tzOffset != null)
				offset = Integer.parseInt(tzOffset);
			if (tzID != null)
				tz = TimeZone.getTimeZone(tzID);
			else
				tz = TimeZone.getDefault();
			// TimeZone.getTimeZone returns GMT, raw offset 0, for an ID it does not know, so a
			// zero raw offset with a non-zero cookie offset means the ID is distrusted; e.g.
			// tz=Nowhere/City and tzo=3600000 yield a fixed zone one hour ahead of GMT with no
			// daylight rules. A real zone whose raw offset is zero is replaced the same way.
			if (tz.getRawOffset() == 0 && offset != 0) {
				if (logCat.isDebugEnabled())
					logCat.debug("Invalid timezone ID provided so generating timezone from offset");
				tz = new SimpleTimeZone(offset, "GMT9999");
			}
			userPreference.setTimeZone(tz);
		} catch (Exception e) { // any failure here (bad offset etc.) just
								// falls back to the default time zone
			userPreference.setTimeZone(TimeZone.getDefault());
		}
	}

	/**
	 * Setup the session/security related information
	 */
	protected HttpSession initSession(BigDecimal principalUid,
			HttpServletRequest request,
			HttpServletResponse response) {
		if (logCat.isDebugEnabled())
			logCat.debug("initSession(...)");
		// getSession creates a session when the request has none, so this always returns one.
		HttpSession session = request.getSession();
		String timeZone = null;
		String timeZoneOffset = null;
		String localeCountry = null;
		String localeLanguage = null;
		Cookie[] cookies = request.getCookies();
		String cookieName;
		String value;
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				cookieName = cookies[i].getName();
				value = cookies[i].getValue();
				// Empty cookies are skipped, and so is any cookie whose value URLDecoder rejects,
				// such as one with a broken percent escape.
				if (value == null || value.length() == 0)
					continue;
				try {
					value = URLDecoder.decode(value);
				} catch (IllegalArgumentException e) {
					continue;
				}
				if (value.length() > 0) {
					// Only a cookie named i18n is parsed; if several are present, each later one
					// overwrites the fields it manages to read.
					if (cookieName.equals("i18n")) {
						try {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							// the cookie is client-supplied, so no DTDs or external entities
							factory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl",
									true);
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document doc = builder
									.parse(new InputSource(new StringReader(
											value)));
							// The cookie is expected to hold elements tz, tzo, lc and ll, each
							// with a text child, under any root, e.g.
							// <p><tz>Europe/Paris</tz><tzo>3600000</tzo><lc>FR</lc><ll>fr</ll></p>.
							// They are read in that order; if one is absent, item(0) is null, the
							// resulting exception is logged below and the later fields keep their
							// earlier values.
							NodeList info = doc.getElementsByTagName("tz");
							if (info != null)
								timeZone = info.item(0).getFirstChild()
										.getNodeValue();
							info = doc.getElementsByTagName("tzo");
							if (info != null)
								timeZoneOffset = info.item(0).getFirstChild()
										.getNodeValue();
							info = doc.getElementsByTagName("lc");
							if (info != null)
								localeCountry = info.item(0).getFirstChild()
										.getNodeValue();
							info = doc.getElementsByTagName("ll");
							if (info != null)
								localeLanguage = info.item(0).getFirstChild()
										.getNodeValue();
						} catch (Exception e) {
							logCat.error("Cannot obtain I18N information (" + e.getMessage() + ")");
						}
					}
				}
			}
		}
		UserPreference userPreference = (UserPreference) session
				.getAttribute("userPreference"); // see if there is one there
													// already so we don't blow
													// away things
		if (userPreference == null)
			userPreference = new UserPreference();
		// Runs even when no cookie supplied values, so a preference reused from the session is
		// reset to Locale.US and the default zone.
		setupI18N(userPreference, timeZone, timeZoneOffset, localeCountry, localeLanguage);
		if (logCat.isDebugEnabled())
			logCat.debug("User Preferences: " + userPreference);
		// we are logged in
		session.setAttribute("com.alvilin.SESSION_UID_KEY",
				principalUid);
		session.setAttribute("userPreference", userPreference);
		// Each call replaces the session's SessionState with a new one built from the servlet
		// context.
		session.setAttribute(SessionState.SESSION_KEY, new SessionState(
				getServletContext()));
		// An empty list is the fallback, so when the security delegate fails the session still
		// gets a list, never null.
		List roleMembers = new Vector();
		try {
			// The delegate receives the preference after its locale and zone have been filled in
			// above.
			roleMembers = SecurityDelegateFactory.getInstance().newInstance()
					.initializeNewLogin(userPreference);
		} catch (Exception e) {
			logCat.error("initializeNewLogin failed: " + e, e);
		}
		session.setAttribute("com.alvilin.USER_ROLE_MEMBERSHIP",
				roleMembers);
		return session;
	}

	/**
	 * Chooses between redirect and forward: unless forceInternalForward is present, a POST or a
	 * request carrying zPost is answered with a 303 redirect to a GET URL. E.g. a POST redirects,
	 * a GET with zPost=1 also redirects, and a POST with forceInternalForward=1 is forwarded.
	 */
	protected void showNextPage(String nextPage,
			String message,
			LswRequestWrapper wrapper,
			HttpServletResponse response,
			Map additionalParameters) {
		if (logCat.isDebugEnabled())
			logCat.debug("showNextPage(" + nextPage + "," + message + ",...)");
		if (wrapper.getParameter("forceInternalForward") == null
				&& (wrapper.getRequest().getMethod().equals("POST") || (wrapper
						.getParameter("zPost") != null))) {
			redirectToGet(nextPage, message, wrapper, response, additionalParameters);
		} else
			showPage(nextPage, message, wrapper, response, additionalParameters);
	}

	protected void showPage(String nextPage,
			String message,
			LswRequestWrapper wrapper,
			HttpServletResponse response,
			Map additionalParameters) {
		if (logCat.isDebugEnabled())
			logCat.debug("showPage(" + nextPage + ", ...)");
		// A map passed by the caller is written to directly, so zMessage added below is visible to
		// the caller too.
		if (additionalParameters == null)
			additionalParameters = new HashMap();
		HttpServletRequest request = wrapper.getRequest();
		// An explicit message wins; otherwise the zMessage request parameter is used.
		if (message == null)
			// try to get it from the wrapper
			message = wrapper.getParameter("zMessage");
		if (message != null) {
			request.setAttribute("com.alvilin.PAGE_MESSAGE", message);
			// also has an additional parameter
			additionalParameters.put("zMessage", message);
		}
		// The forwarded JSP reads the message and the parameters from these request attributes.
		request.setAttribute("com.alvilin.ADDITIONAL_PARAMETERS",
				additionalParameters);
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		DateFormat df = null;
		TimeZone tz = null;
		try {
			// The Expires value is the current time formatted as a GMT HTTP date, which together
			// with the no-cache headers marks the page as already stale.
			df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
			tz = df.getTimeZone();
			// have to make it GMT for correct expires processing
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			response.setHeader("Expires", df.format(new Date()));
		} finally {
			if (tz != null && df != null)
				df.setTimeZone(tz);
		}
		// The dispatch path is what Utility.getPageRoot returns with .jsp appended;
		// ServletContext.getRequestDispatcher takes a context-relative path that starts with a
		// slash.
		StringBuffer page = Utility.getPageRoot(request, nextPage);
		page.append(".jsp");
		if (logCat.isDebugEnabled())
			logCat.debug("showPage(...) forwarding to " + page);
		try {
			getServletContext().getRequestDispatcher(page.toString()).forward(
					request, response);
		} catch (IOException ioe) {
			logCat.error("IOException " + ioe.getMessage(), ioe);
		} catch (ServletException se) {
			// Unwraps nested ServletExceptions to their deepest root cause; e.g. a
			// ServletException wrapping another that wraps a NullPointerException logs the
			// NullPointerException, using its class name when it has no message.
			Throwable t = se;
			Throwable rootCause;
			while (t instanceof ServletException
					&& (rootCause = ((ServletException) t).getRootCause()) != null)
				t = rootCause;
			String exceptionMessage = t.getMessage();
			if (exceptionMessage == null) {
				exceptionMessage = t.getClass().getName();
			}
			logCat.error("ServletException. RootCause " + exceptionMessage, t);
		}
	}

	/**
	 * Answers with 303 See Other and a Location built from nextPage, falling back to the zNextPage
	 * parameter. Without either, the target is the current request URI, whose original query
	 * string is not kept; only parameters added by appendParameters come along.
	 */
	protected void redirectToGet(String nextPage,
			String message,
			LswRequestWrapper wrapper,
			HttpServletResponse response,
			Map additionalParameters) {
		if (logCat.isDebugEnabled())
			logCat.debug("redirectToGet(" + nextPage + ", " + message + ", "
					+ additionalParameters + " ...)");
		response.setStatus(HttpServletResponse.SC_SEE_OTHER);
		String targetURI = null;
		if (nextPage == null)
			nextPage = wrapper.getParameter("zNextPage");
		// here we reconstruct the original request
		HttpServletRequest request = wrapper.getRequest();
		if (nextPage == null) // was posted to a .lsw page - just convert to get
			targetURI = request.getRequestURI();
		else { // was posted to a target page
			int pos;
			// Leading slashes and backslashes are stripped and a trailing extension dropped before
			// the context path and .lsw are added; e.g. /orders/edit.jsp under context /app
			// becomes orders/edit.jsp, the dot at index 11 cuts it to orders/edit, giving
			// /app/orders/edit.lsw. A dot at index 0 is not treated as an extension.
			while (nextPage.startsWith("/") || nextPage.startsWith("\\"))
				nextPage = nextPage.substring(1);
			if ((pos = nextPage.lastIndexOf('.')) > 0)
				// looks like an extension so remove it
				nextPage = nextPage.substring(0, pos);
			targetURI = request.getContextPath() + '/' + nextPage + ".lsw";
		}
		// append any targeting information
		if (additionalParameters != null) {
			// Everything in this block depends on a non-null map: with null, no message, zFromPage
			// or saved request parameters are appended. The message fallback here is the zMessage
			// request attribute, not the parameter.
			if (message == null) // couldn't get it from the wrapper either -
									// in attributes?
				message = (String) wrapper.getRequest().getAttribute(
						"zMessage");
			if (message != null) {
				// The message is cut to 256 characters before URL encoding, which bounds the
				// redirect URL; the encoded form can still be longer.
				if (message.length() > 256)
					message = message.substring(0, 256);
				additionalParameters.put("zMessage", message);
			}
			// Must get this from parameter in case nextPage is null
			String fromPage = wrapper.getParameter("zFromPage");
			if (fromPage != null)
				additionalParameters.put("zFromPage", fromPage);
			targetURI = appendParameters(targetURI, wrapper, additionalParameters);
		}
		if (logCat.isDebugEnabled())
			logCat.debug("redirectToGet(" + nextPage + ",...) " + targetURI);
		// The Location is the context-rooted path, not an absolute URL; the small HTML body below
		// is for clients that display the 303 response instead of following it.
		response.setHeader("Location", targetURI);
		response.setContentType("text/html");
		try {
			PrintWriter pw = response.getWriter();
			pw.println("<html>");
			pw.println("<head>");
			pw.println("<title>Redirect</title>");
			pw.println("</head>");
			pw.println("<body>");
			pw.println("<h2>Redirecting</h2>");
			pw.println("</body>");
			pw.println("</html>");
		} catch (IOException ioe) {
			logCat.error("IOException", ioe);
		}
	}

	/**
	 * Builds the query string on top of uriSoFar: first the non-null map entries in the map's
	 * iteration order, then either every request parameter when zSaveAllParams is present or only
	 * those named by zSaveParam values. Keys and names are appended as they are; only values are
	 * URL-encoded, with spaces becoming +. E.g. /app/edit.lsw, map {zMessage=Saved OK} and
	 * zSaveParam=id with id=7 give /app/edit.lsw?zMessage=Saved+OK&id=7.
	 */
	private String appendParameters(String uriSoFar,
			LswRequestWrapper wrapper,
			Map params) {
		char separator;
		// if we have an existing parm in the URI, we add an &, else we add a ?
		// to denote start of parameters.
		if (uriSoFar.indexOf('?') > 0)
			separator = '&';
		else
			separator = '?';
		StringBuffer sb = new StringBuffer(uriSoFar.length() + 256);
		sb.append(uriSoFar);
		if (params != null) {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// this is a check for values that didn't make it into the Map
				// for some reason - probably from session that no longer exist.
				// Rather than barf on an null NPE, just ignore
				if (entry.getValue() != null && entry.getKey() != null) {
					// now just write them out
					sb.append(separator);
					// now we are going to separate items with the &
					separator = '&';
					sb.append((String) entry.getKey());
					sb.append('=');
					String valueToEncode = (String) entry.getValue();
					String encodedValue = URLEncoder
							.encode(valueToEncode);
					sb.append(encodedValue);
				}
			}
		}
		// now any extra parms passed in as part of the request
		String doSaveAllParams = wrapper.getParameter("zSaveAllParams");
		if (doSaveAllParams != null) {
			// Every request parameter is copied, zSaveAllParams itself included, each with only
			// its first value, so a name already taken from the map can appear twice.
			Enumeration allparams = wrapper.getParameterNames();
			while (allparams.hasMoreElements()) {
				String name = (String) allparams.nextElement();
				sb.append(separator);
				// now we are going to separate items with the &
				separator = '&';
				sb.append(name);
				sb.append("=");
				sb.append(URLEncoder.encode(wrapper.getParameter(name)));
			}
		} else {
			// Each zSaveParam value names a parameter to carry over; names absent from the request
			// are skipped and only the first value of each is kept.
			String[] saveParams = wrapper.getParameterValues("zSaveParam");
			if (saveParams != null) {
				for (int i = 0; i < saveParams.length; i++) {
					if (wrapper.getParameter(saveParams[i]) == null)
						continue;
					sb.append(separator);
					// now we are going to separate items with the &
					separator = '&';
					sb.append(saveParams[i]);
					sb.append('=');
					sb.append(URLEncoder.encode(wrapper
							.getParameter(saveParams[i])));
				}
			}
		}
		return sb.toString();
	}
}
