/*
 * Sets every request's character encoding and, when the server configuration asks for user input
 * to be escaped, passes a CrossSiteScriptingRequestWrapper down the chain in place of the original
 * request, giving it the exclusion list. The on/off switch is read once, when the class loads.
 */
package com.alvilin.portal.servlet;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.servlet.xss.CrossSiteScriptingRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet filter that encodes script tags in forms, query parameters, and anything else
 * that might be used as input to the webapp.
 */
public class CrossSiteScriptingFilter implements Filter {

    private String[] filterExclusions = new String[] { "j_forward" };
    /**
     * Public, static and non-final, so it can be changed at runtime; doFilter reads it again on
     * every request.
     */
    public static boolean NEED_TO_ESCAPE_USER_INPUT = TWConfiguration.getInstance().getServer().isEscapeUserInput();

    public void init(FilterConfig config) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Set before the chain runs, so the wrapper and later servlets decode parameters as UTF8
        // instead of the container default.
        request.setCharacterEncoding("UTF8");
        if (NEED_TO_ESCAPE_USER_INPUT)
        {
            chain.doFilter(new CrossSiteScriptingRequestWrapper((HttpServletRequest) request, filterExclusions), response);
        }
        else
        {
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
    }
}
