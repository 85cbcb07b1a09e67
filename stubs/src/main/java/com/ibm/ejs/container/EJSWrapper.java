/*
 * Stand-in for the application server's EJB container (the host server can't be had):
 * EJSWrapper, the container side of a remote object (an EJB object or a home). The generated
 * wrappers extend it; for a bean without generated classes the container puts a proxy of the
 * remote interface in front of a plain EJSWrapper.
 */
package com.ibm.ejs.container;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * One remote object: the container that runs its calls, the home it belongs to and, for a
 * stateful bean, its own bean instance.
 */
public class EJSWrapper implements Remote {

    /** The container that runs every call of this remote object (preInvoke / postInvoke). */
    protected EJSContainer container;

    EJSHome home;
    /** True for the remote object of a home. */
    boolean isHome;
    /** The instance of a stateful bean; null for a stateless bean, whose calls take pooled ones. */
    BeanO beanO;
    /** The object clients hold: this wrapper itself, or the proxy in front of it. */
    Object remoteObject;
    boolean removed;

    public EJSWrapper() {
    }

    void init(EJSContainer container, EJSHome home, BeanO beanO, Object remoteObject) {
        this.container = container;
        this.home = home;
        this.beanO = beanO;
        this.remoteObject = remoteObject;
    }

    void initHome(EJSContainer container, EJSHome home, Object remoteObject) {
        init(container, home, null, remoteObject);
        this.isHome = true;
    }

    public EJBHome getEJBHome() throws RemoteException {
        return home.getWrapper();
    }

    /**
     * Session beans have no primary key.
     */
    public Object getPrimaryKey() throws RemoteException {
        throw new RemoteException("A session bean has no primary key");
    }

    /**
     * Ends this remote object; a stateful bean's instance is ended with it.
     */
    public void remove() throws RemoteException, RemoveException {
        synchronized (this) {
            if (removed) {
                throw new NoSuchObjectException("The bean was removed");
            }
            removed = true;
        }
        if (beanO != null) {
            beanO.destroy();
        }
    }

    public Handle getHandle() throws RemoteException {
        return new WrapperHandle((EJBObject) remoteObject, home.metaData.jndiName);
    }

    /**
     * Two remote objects of one stateless bean are identical; a stateful bean's remote object is
     * identical only to itself.
     */
    public boolean isIdentical(EJBObject other) throws RemoteException {
        if (other == null) {
            return false;
        }
        if (other == remoteObject) {
            return true;
        }
        if (home.metaData.stateful) {
            return false;
        }
        return other.getEJBHome() == getEJBHome();
    }

    public String toString() {
        return (isHome ? "EJBHome[" : "EJBObject[") + (home != null ? home.metaData : null) + "]";
    }

    /**
     * Handle of a remote object: the object itself while in this process; once serialized, a new
     * remote object of the same home (which is the same thing for a stateless bean).
     */
    static class WrapperHandle implements Handle, Serializable {

        private static final long serialVersionUID = 1L;

        private final transient EJBObject ejbObject;
        private final String jndiName;

        WrapperHandle(EJBObject ejbObject, String jndiName) {
            this.ejbObject = ejbObject;
            this.jndiName = jndiName;
        }

        public EJBObject getEJBObject() throws RemoteException {
            if (ejbObject != null) {
                return ejbObject;
            }
            // After serialization this makes a new remote object through the home's no-argument
            // create, so a stateful bean's handle gives another instance, unlike an EJB container,
            // whose handle gives back the same object.
            EJBHome home = new JndiHomeHandle(jndiName).getEJBHome();
            try {
                return (EJBObject) home.getClass().getMethod("create").invoke(home);
            } catch (Exception e) {
                throw new RemoteException("Cannot create a remote object of " + jndiName, e);
            }
        }
    }
}
