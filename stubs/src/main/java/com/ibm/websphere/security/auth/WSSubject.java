/*
 * Stand-in for the application server's WSSubject (the host server can't be had).
 * Only the member its callers use; it reads the caller from the standard JAAS Subject.
 */
package com.ibm.websphere.security.auth;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Access to the security subject of the current call.
 */
public class WSSubject {

    private WSSubject() {
    }

    /**
     * Returns the name of the caller of the current call: the first principal of the JAAS subject
     * the call runs as (Subject.doAs), or null when the call runs unauthenticated.
     */
    @SuppressWarnings("removal")
    public static String getCallerPrincipal() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null) {
            return null;
        }
        Iterator<Principal> it = subject.getPrincipals().iterator();
        return it.hasNext() ? it.next().getName() : null;
    }
}
