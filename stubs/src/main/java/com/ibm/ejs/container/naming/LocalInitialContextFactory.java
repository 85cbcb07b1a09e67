/*
 * Stand-in for the application server's naming service (the host server can't be had): an
 * in-memory JNDI provider for this process, selected by jndi.properties
 * (java.naming.factory.initial). On first use it has the stand-in EJB container bind the session
 * beans' homes and the UserTransaction. An initial context made with Context.SECURITY_PRINCIPAL and
 * SECURITY_CREDENTIALS (both) logs the calling thread in, as the host's naming service does: the credentials
 * are checked against the program's own user store as the web security stand-in checks them
 * (WebSecurityFilter.authenticate), and the thread's calls to the beans run as that user until the context is
 * closed; credentials that do not verify are refused with an AuthenticationException.
 */
package com.ibm.ejs.container.naming;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.LocalPortableRemoteObjectDelegate;
import com.ibm.ejs.container.web.WebSecurityFilter;

import com.alvilin.core.security.UserPrincipal;

import java.security.Principal;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives contexts on the one name space of this process.
 */
public class LocalInitialContextFactory implements InitialContextFactory {

    /** The name space of this process: every context reads and writes these bindings. */
    static final LocalNameSpace NAME_SPACE = new LocalNameSpace();


    /** The user the calling thread logged in as through an initial context that is not closed yet. */
    private static final ThreadLocal<Principal> LOGIN = new ThreadLocal<Principal>();

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        LocalContext context = new LocalContext(NAME_SPACE, "", environment);
        start(context);
        Object user = environment == null ? null : environment.get(Context.SECURITY_PRINCIPAL);
        Object credentials = environment == null ? null : environment.get(Context.SECURITY_CREDENTIALS);
        // a user without a password (the event manager's login) only names the user of its look-ups
        if (user != null && credentials != null) {
            if (WebSecurityFilter.authenticate(user.toString(), credentials.toString()) == null) {
                throw new AuthenticationException("Login refused for user " + user
                        + ": unknown, disabled, or the password does not match");
            }
            LOGIN.set(new UserPrincipal(null, user.toString()));
            context.login = true;
        }
        return context;
    }

    /** The user the calling thread logged in as (null when it did not), the caller of its bean calls without a subject. */
    public static Principal getThreadLogin() {
        return LOGIN.get();
    }

    /** Ends the calling thread's login (its initial context is closed). */
    static void logout() {
        LOGIN.remove();
    }

    /**
     * Selects the in-process PortableRemoteObject (unless one is set) and has the beans deployed
     * into the name space (done once; beans whose classes the caller's class loader did not have
     * are tried again with a new one).
     */
    private static void start(LocalContext context) throws NamingException {
        if (System.getProperty(LocalPortableRemoteObjectDelegate.PROPERTY) == null) {
            System.setProperty(LocalPortableRemoteObjectDelegate.PROPERTY, LocalPortableRemoteObjectDelegate.class.getName());
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = LocalInitialContextFactory.class.getClassLoader();
        }
        EJSContainer.deployTo(context, loader);
        synchronized (NAME_SPACE) {
            if (!NAME_SPACE.isBound(LocalUserTransaction.JNDI_NAME)) {
                NAME_SPACE.put(LocalUserTransaction.JNDI_NAME, new LocalUserTransaction());
            }
        }
    }
}
