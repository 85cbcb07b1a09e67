/*
 * Stand-in for the application server's web security (the host server can't be had). The host
 * authenticated the web application's users itself: form login (POST j_security_check with
 * j_username/j_password, the login page /login.jsp), HTTP Basic authentication for the web
 * services, form logout (ibm_security_logout), the caller of request.getUserPrincipal(),
 * getRemoteUser() and isUserInRole(), the propagation of that caller to the EJB container, and the
 * single sign-on between the web applications of the server (a form login holds in each of them).
 * Jetty does none of this for the program, so this filter does it, against the program's own user
 * store.
 */
package com.ibm.ejs.container.web;

import com.alvilin.client.delegate.SecurityProviderDelegateFactory;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.userorg.UserOrgModule;
import com.gartaro.langutil.collections.Pair;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Authenticates the requests of the URLs it is mapped to and runs them as the authenticated user.
 * <ul>
 * <li>POST .../j_security_check (j_username, j_password): checks the credentials and keeps the
 * user in the HTTP session; then redirects to the page that asked for the login (or to the init
 * parameter <code>default-page</code>, {@link #DEFAULT_PAGE} when not set), or back to the login page
 * with <code>?error=true</code>. The login also holds in the other web applications of this server
 * (the cookie {@link #SSO_COOKIE}) while its session lives.</li>
 * <li>.../ibm_security_logout[?logoutExitPage=PAGE]: invalidates the session and redirects to
 * PAGE (a page of this application) or to the login page.</li>
 * <li>A request with an <code>Authorization: Basic</code> header is authenticated by it (no session
 * is made).</li>
 * <li>Any other request without a user: with the init parameter <code>auth-method</code> FORM (the
 * default) it is redirected to the login page (a GET is remembered and redirected to after the
 * login); with BASIC it is answered 401 with a Basic challenge.</li>
 * <li>With the init parameter <code>role-name</code> (the host's auth-constraint of the web module),
 * a request of a user outside that role is answered 403.</li>
 * </ul>
 * Credentials are checked by the program's user store only: the provider user of that name
 * (SecurityProviderDelegate.getProviderUserByName) must exist, not be disabled, and accept the
 * password (ProviderUser.authenticate). An authenticated request runs inside
 * Subject.doAs(subject with the user's principal), where the EJB container and WSSubject read the
 * caller; its getUserPrincipal/getRemoteUser name the user and isUserInRole(role) answers whether
 * the user is a member of the group named role (UserOrgModule.getUserMemberOf).
 */
public class WebSecurityFilter implements Filter {

    private static final Logger log = Logger.getLogger(WebSecurityFilter.class.getName());

    /** Init parameter: FORM (default) or BASIC, what an unauthenticated request is answered with. */
    public static final String AUTH_METHOD_PARAM = "auth-method";

    /** The login page (context-relative), whose form posts to j_security_check. */
    public static final String LOGIN_PAGE = "/login.jsp";
    /** Init parameter: the role (a group of the user store) a user must hold for the URLs of the filter. */
    public static final String ROLE_NAME_PARAM = "role-name";
    /** Init parameter: where a login goes when no page asked for it (context-relative). */
    public static final String DEFAULT_PAGE_PARAM = "default-page";
    /** Where a login goes when no page asked for it and no default-page is set: the portal's LoginAction. */
    public static final String DEFAULT_PAGE = "/login.do";
    /** The cookie (path /) that carries a form login to the other web applications of this server. */
    public static final String SSO_COOKIE = "AlranoSSO";
    /** Realm named in the Basic challenge. */
    public static final String REALM = "alrano";

    /** Session attribute holding the authenticated user's principal. */
    public static final String SESSION_PRINCIPAL = WebSecurityFilter.class.getName() + ".PRINCIPAL";
    /** Session attribute holding the URL an unauthenticated GET asked for. */
    static final String SESSION_SAVED_URL = WebSecurityFilter.class.getName() + ".SAVED_URL";

    private static final String LOGIN_PATH = "/j_security_check";
    private static final String LOGOUT_PATH = "/ibm_security_logout";

    /** The form logins of this server by their single sign-on token, while their sessions live. */
    private static final Map<String, Principal> SSO_LOGINS = new ConcurrentHashMap<String, Principal>();

    private boolean basic;
    private String defaultPage;
    private String roleName;

    public void init(FilterConfig config) throws ServletException {
        String method = config.getInitParameter(AUTH_METHOD_PARAM);
        if (method != null && !HttpServletRequest.BASIC_AUTH.equalsIgnoreCase(method)
                && !HttpServletRequest.FORM_AUTH.equalsIgnoreCase(method)) {
            throw new ServletException("Unknown " + AUTH_METHOD_PARAM + " " + method + " (FORM or BASIC)");
        }
        basic = HttpServletRequest.BASIC_AUTH.equalsIgnoreCase(method);
        roleName = config.getInitParameter(ROLE_NAME_PARAM);
        defaultPage = config.getInitParameter(DEFAULT_PAGE_PARAM);
        if (defaultPage == null) {
            defaultPage = DEFAULT_PAGE;
        }
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;

        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        if (path.endsWith(LOGIN_PATH)) {
            formLogin(req, resp);
            return;
        }
        if (path.endsWith(LOGOUT_PATH)) {
            logout(req, resp);
            return;
        }

        Principal principal = null;
        String authType = HttpServletRequest.FORM_AUTH;
        HttpSession session = req.getSession(false);
        if (session != null) {
            principal = (Principal) session.getAttribute(SESSION_PRINCIPAL);
        }
        if (principal == null) {
            String token = ssoToken(req);
            principal = token == null ? null : SSO_LOGINS.get(token);
            if (principal != null) {
                req.getSession(true).setAttribute(SESSION_PRINCIPAL, principal);
            }
        }
        if (principal == null) {
            String authorization = req.getHeader("Authorization");
            if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
                principal = basicLogin(authorization.substring(6).trim());
                if (principal == null) {
                    challenge(resp);
                    return;
                }
                authType = HttpServletRequest.BASIC_AUTH;
            }
        }
        if (principal == null) {
            if (basic) {
                challenge(resp);
            } else {
                toLoginPage(req, resp);
            }
            return;
        }
        AuthenticatedRequest authenticated = new AuthenticatedRequest(req, principal, authType);
        if (roleName != null && !authenticated.isUserInRole(roleName)) {
            log.info("User " + principal.getName() + " refused " + path + ": not in role " + roleName);
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        runAs(principal, authenticated, resp, chain);
    }

    /**
     * Checks a user's credentials against the program's user store; returns the user's principal,
     * or null when the user is unknown, disabled, or the password does not match.
     */
    public static Principal authenticate(String username, String password) {
        if (username == null || username.length() == 0 || password == null) {
            return null;
        }
        ProviderUser user;
        try {
            user = SecurityProviderDelegateFactory.getInstance().newInstance().getProviderUserByName(username);
        } catch (Exception e) {
            log.error("Could not look up user " + username + "; login refused", e);
            return null;
        }
        if (user == null) {
            log.info("Login refused: no user " + username);
            return null;
        }
        if (user.getIsDisabled()) {
            log.info("Login refused: user " + username + " is disabled");
            return null;
        }
        if (!user.authenticate(password)) {
            log.info("Login refused: wrong password for user " + username);
            return null;
        }
        return new WebUserPrincipal(user.getUserName());
    }

    /**
     * The names of the groups the user is a member of (from the external registry and the
     * program's own groups), as the program's security code answers membership.
     */
    public static Set<String> getRoles(String username) {
        Set<String> roles = new HashSet<String>();
        for (Pair<String, Boolean> membership : UserOrgModule.getInstance().getUserMemberOf(username)) {
            roles.add(membership.getFirst());
        }
        return roles;
    }

    private void formLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String loginPage = req.getContextPath() + LOGIN_PAGE;
        if (!"POST".equals(req.getMethod())) {
            resp.sendRedirect(loginPage);
            return;
        }
        if (req.getCharacterEncoding() == null) {
            // The login page is UTF-8, so is its form.
            req.setCharacterEncoding("UTF-8");
        }
        Principal principal = authenticate(req.getParameter("j_username"), req.getParameter("j_password"));
        if (principal == null) {
            resp.sendRedirect(resp.encodeRedirectURL(loginPage + "?error=true"));
            return;
        }
        HttpSession session = req.getSession(true);
        session.setAttribute(SESSION_PRINCIPAL, principal);
        final String token = UUID.randomUUID().toString();
        // The token is known only to this process's map and is dropped when the session that made
        // it ends. The host's single sign-on token is a signed cookie with its own expiry, not
        // tied to one session.
        SSO_LOGINS.put(token, principal);
        // the token goes when the login's session ends
        session.setAttribute(SSO_COOKIE, new HttpSessionBindingListener() {
            public void valueBound(HttpSessionBindingEvent event) {
            }

            public void valueUnbound(HttpSessionBindingEvent event) {
                SSO_LOGINS.remove(token);
            }
        });
        resp.addCookie(ssoCookie(token, -1));
        String target = (String) session.getAttribute(SESSION_SAVED_URL);
        session.removeAttribute(SESSION_SAVED_URL);
        if (target == null) {
            target = req.getContextPath() + defaultPage;
        }
        if (log.isDebugEnabled()) {
            log.debug("User " + principal.getName() + " logged in; going to " + target);
        }
        resp.sendRedirect(resp.encodeRedirectURL(target));
    }

    private void logout(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        String token = ssoToken(req);
        if (token != null) {
            SSO_LOGINS.remove(token);
            resp.addCookie(ssoCookie("", 0));
        }
        // Only a page of this application: a path, absolute within the context or relative to
        // the logout URL.
        String exitPage = req.getParameter("logoutExitPage");
        String target;
        if (exitPage == null || exitPage.length() == 0 || exitPage.indexOf(':') >= 0 || exitPage.startsWith("//")
                || exitPage.indexOf('\\') >= 0) {
            target = req.getContextPath() + LOGIN_PAGE;
        } else if (exitPage.startsWith("/")) {
            target = req.getContextPath() + exitPage;
        } else {
            String uri = req.getRequestURI();
            target = uri.substring(0, uri.lastIndexOf('/') + 1) + exitPage;
        }
        resp.sendRedirect(target);
    }

    private static String ssoToken(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (SSO_COOKIE.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    private static Cookie ssoCookie(String token, int maxAge) {
        Cookie cookie = new Cookie(SSO_COOKIE, token);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setMaxAge(maxAge);
        return cookie;
    }

    private static Principal basicLogin(String encoded) {
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
    }

    private static void challenge(HttpServletResponse resp) throws IOException {
        resp.setHeader("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private static void toLoginPage(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if ("GET".equals(req.getMethod())) {
            String url = req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
            req.getSession(true).setAttribute(SESSION_SAVED_URL, url);
        }
        resp.sendRedirect(resp.encodeRedirectURL(req.getContextPath() + LOGIN_PAGE));
    }

    /**
     * Runs the rest of the chain as the user: inside Subject.doAs with a subject that holds the
     * user's principal, so the EJB container and WSSubject find the caller.
     */
    @SuppressWarnings("removal")
    private static void runAs(Principal principal, final ServletRequest req, final ServletResponse resp,
            final FilterChain chain) throws IOException, ServletException {
        Subject subject = new Subject(true, Collections.singleton(principal), Collections.emptySet(),
                Collections.emptySet());
        try {
            Subject.doAs(subject, new PrivilegedExceptionAction<Void>() {
                public Void run() throws IOException, ServletException {
                    chain.doFilter(req, resp);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            Exception cause = e.getException();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof ServletException) {
                throw (ServletException) cause;
            }
            throw new ServletException(cause);
        }
    }

    /**
     * The request as the authenticated user makes it.
     */
    static class AuthenticatedRequest extends HttpServletRequestWrapper {

        private final Principal principal;
        private final String authType;
        private Set<String> roles;

        AuthenticatedRequest(HttpServletRequest request, Principal principal, String authType) {
            super(request);
            this.principal = principal;
            this.authType = authType;
        }

        public Principal getUserPrincipal() {
            return principal;
        }

        public String getRemoteUser() {
            return principal.getName();
        }

        public String getAuthType() {
            return authType;
        }

        public boolean isUserInRole(String role) {
            if (role == null) {
                return false;
            }
            if (roles == null) {
                roles = getRoles(principal.getName());
            }
            // A role here is a group name of the user store. A Java EE container maps each
            // declared role to users and groups through the module's deployment bindings, so a
            // role and a group need not share a name.
            return roles.contains(role);
        }
    }
}
