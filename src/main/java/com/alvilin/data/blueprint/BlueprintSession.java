package com.alvilin.data.blueprint;

import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Cookie;

/**
 * The state of a client's connection to a Blueprint server, returned to the client at login and
 * passed back on every later request: the server URL, the login result, the cookies of the
 * connection (including the sign-on token) and named attributes.
 */
public class BlueprintSession implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final URL url;
    private LoginResult loginResult;
    private final Set<Cookie> cookies = new LinkedHashSet<Cookie>();
    /**
     * Values must be Serializable because the whole session travels to the client and back.
     */
    private final Map<String, Serializable> attributes = new HashMap<String, Serializable>();

    public BlueprintSession(URL url)
    {
        this.url = url;
    }

    public URL getUrl()
    {
        return url;
    }

    public LoginResult getLoginResult()
    {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult)
    {
        this.loginResult = loginResult;
    }

    /** @return the live set of cookies sent with every request */
    public Set<Cookie> getCookies()
    {
        return cookies;
    }

    /**
     * Adds the cookies; a cookie equal to a held one (same name, domain and path) replaces it, so
     * a new value set by the server wins.
     */
    public void addCookies(Collection<Cookie> newCookies)
    {
        for (Cookie cookie : newCookies)
        {
            // Set.add keeps an equal element already held, so without the remove the old cookie
            // and its stale value would stay; re-adding also moves it to the end of the insertion
            // order.
            cookies.remove(cookie);
            cookies.add(cookie);
        }
    }

    public Object getAttribute(String name)
    {
        // Returns null for a name never set.
        return attributes.get(name);
    }

    public void setAttribute(String name, Serializable value)
    {
        attributes.put(name, value);
    }
}
