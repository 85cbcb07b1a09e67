/*
 * Stand-in for the application server's naming service (the host server can't be had): an
 * in-memory JNDI provider for this process, selected by jndi.properties
 * (java.naming.factory.initial). On first use it has the stand-in EJB container bind the session
 * beans' homes and the UserTransaction.
 */
package com.ibm.ejs.container.naming;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.container.LocalPortableRemoteObjectDelegate;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives contexts on the one name space of this process.
 */
public class LocalInitialContextFactory implements InitialContextFactory {

    /** The name space of this process: every context reads and writes these bindings. */
    static final LocalNameSpace NAME_SPACE = new LocalNameSpace();


    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        LocalContext context = new LocalContext(NAME_SPACE, "", environment);
        start(context);
        return context;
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
