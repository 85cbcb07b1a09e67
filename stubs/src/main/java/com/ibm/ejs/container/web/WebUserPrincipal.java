/*
 * Stand-in for the application server's web security (the host server can't be had): the
 * principal of a user that WebSecurityFilter authenticated.
 */
package com.ibm.ejs.container.web;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user authenticated against the program's user store, by name. Kept in the HTTP session and
 * put into the JAAS subject the request runs as, where the EJB container reads the caller.
 */
public class WebUserPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public WebUserPrincipal(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object other) {
        return other instanceof WebUserPrincipal && name.equals(((WebUserPrincipal) other).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
