/*
 * Stand-in for the application server's EJB container (the host server can't be had): the
 * handle of a home, which finds the home again by its JNDI name.
 */
package com.ibm.ejs.container;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Serializable reference to a home, by the name it is bound under.
 */
class JndiHomeHandle implements HomeHandle {

    private static final long serialVersionUID = 1L;

    private final String jndiName;

    JndiHomeHandle(String jndiName) {
        this.jndiName = jndiName;
    }

    public EJBHome getEJBHome() throws RemoteException {
        try {
            return (EJBHome) new InitialContext().lookup(jndiName);
        } catch (NamingException e) {
            throw new RemoteException("Cannot look up the home " + jndiName, e);
        }
    }
}
