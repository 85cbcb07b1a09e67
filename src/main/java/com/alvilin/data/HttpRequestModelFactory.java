package com.alvilin.data;

import com.alvilin.core.UserPreference;

import java.math.BigDecimal;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Copies what scripts may read of an http servlet request (principal, headers, parameters,
 * cookies, and the logged-in user's id and preferences from the session) into a serializable
 * HttpRequestModel. The versioning context is left for the caller to set.
 */
public class HttpRequestModelFactory
{
    /** Session attribute holding the logged-in user's id (BigDecimal), set at login. */
    private static final String SESSION_UID_KEY = "com.alvilin.SESSION_UID_KEY";
    /** Session attribute holding the logged-in user's UserPreference, set at login. */
    private static final String USER_PREFERENCE_KEY = "userPreference";

    /**
     * Holds no state, so one shared instance serves all requests.
     */
    private static final HttpRequestModelFactory instance = new HttpRequestModelFactory();

    private HttpRequestModelFactory()
    {
    }

    public static HttpRequestModelFactory getInstance()
    {
        return instance;
    }

    public HttpRequestModel createModel(HttpServletRequest request)
    {
        Principal principal = request.getUserPrincipal();
        HttpRequestModel model = new HttpRequestModel(principal == null ? null : principal.getName());

        // The servlet API lets getHeaderNames return null when the container denies access to
        // headers, hence the null check.
        for (Enumeration names = request.getHeaderNames(); names != null && names.hasMoreElements(); )
        {
            String name = (String) names.nextElement();
            // For a header sent more than once, getHeader gives only the first value.
            model.addHeader(name, request.getHeader(name));
        }

        for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
        {
            String name = (String) names.nextElement();
            // Likewise only the first value of a repeated parameter is kept.
            model.addParameter(name, request.getParameter(name));
        }

        // getCookies returns null, not an empty array, when the request carries no cookies.
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
                model.addCookie(cookies[i].getName(), cookies[i].getValue());
        }

        // An existing session only: building the model must not start one.
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Object uid = session.getAttribute(SESSION_UID_KEY);
            // The instanceof test also skips a missing attribute and ignores a value of any other
            // type.
            if (uid instanceof BigDecimal)
                model.setSessionUidKey((BigDecimal) uid);
            Object preference = session.getAttribute(USER_PREFERENCE_KEY);
            if (preference instanceof UserPreference)
                model.setUserPreference((UserPreference) preference);
        }
        return model;
    }
}
