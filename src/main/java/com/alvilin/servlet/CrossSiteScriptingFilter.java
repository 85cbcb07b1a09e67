/*
 * Wraps each request in CrossSiteScriptingRequestWrapper before passing it down the chain, but
 * only when the server configuration enables user-input escaping. Otherwise the request goes on
 * unchanged. The j_forward name is passed to the wrapper as an exclusion.
 */
package com.alvilin.servlet;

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

public class CrossSiteScriptingFilter implements Filter {

    private String[] filterExclusions = new String[]{"j_forward"};

    /**
     * Read once when the class loads. It is public and not final, so other code can change it at
     * runtime.
     */
    public static boolean NEED_TO_ESCAPE_USER_INPUT = TWConfiguration.getInstance().getServer().isEscapeUserInput();

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (NEED_TO_ESCAPE_USER_INPUT) {
            // The cast requires an HttpServletRequest, so a non-HTTP request fails here with
            // ClassCastException.
            chain.doFilter(new CrossSiteScriptingRequestWrapper((HttpServletRequest) request, filterExclusions), response);
        } else {
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
    }

}
