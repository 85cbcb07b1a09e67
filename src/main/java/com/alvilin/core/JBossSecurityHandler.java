package com.alvilin.core;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * On the JBoss platform, establishes the security identity of the current thread for the calls it
 * makes to the EJBs, through the JAAS configuration "client-login".
 */
public final class JBossSecurityHandler {

    private static final Logger logger = Logger.getLogger(JBossSecurityHandler.class);

    /** the JAAS configuration used for the login */
    public static final String LOGIN_CONFIGURATION = "client-login";

    /**
     * Only static methods, so no instance is made.
     */
    private JBossSecurityHandler() {
    }

    /**
     * Logs in without credentials (unauthenticated identity).
     */
    public static LoginContext initLoginContext() throws LoginException {
        // The callback handler then sets a null name and a null password.
        return initLoginContext(null, null);
    }

    /**
     * Logs the current thread in with the user name and password.
     */
    public static LoginContext initLoginContext(final String username, final String password) throws LoginException {
        // Any callback other than name or password makes login fail with
        // UnsupportedCallbackException.
        LoginContext loginContext = new LoginContext(LOGIN_CONFIGURATION, callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(username);
                } else if (callback instanceof PasswordCallback) {
                    ((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(callback);
                }
            }
        });
        // Throws LoginException when the login fails. The returned context is what logout is
        // called on.
        loginContext.login();
        // Only the user name is logged, never the password.
        logger.debug("Logged in " + username);
        return loginContext;
    }
}
