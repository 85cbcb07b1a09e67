/*
 * Stand-in for the application server's ORB side of javax.rmi.PortableRemoteObject (the host
 * server can't be had). The stand-in container serves its homes and remote objects inside this
 * process, so narrowing is a type check. Selected by the system property
 * javax.rmi.CORBA.PortableRemoteObjectClass, which the stand-in naming service sets when unset.
 */
package com.ibm.ejs.container;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * PortableRemoteObject for objects that live in this process.
 */
public class LocalPortableRemoteObjectDelegate implements PortableRemoteObjectDelegate {

    /** The system property that selects the delegate of javax.rmi.PortableRemoteObject. */
    public static final String PROPERTY = "javax.rmi.CORBA.PortableRemoteObjectClass";

    /**
     * Remote objects of this process need no export.
     */
    public void exportObject(Remote obj) throws RemoteException {
    }

    /**
     * Returns the object itself, unlike the ORB's delegate, which returns a stub for it.
     */
    public Remote toStub(Remote obj) throws NoSuchObjectException {
        return obj;
    }

    public void unexportObject(Remote obj) throws NoSuchObjectException {
    }

    /**
     * The object itself when it is of the wanted type.
     */
    public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
        if (narrowFrom == null) {
            return null;
        }
        if (narrowTo == null) {
            throw new NullPointerException("invalid argument");
        }
        if (narrowTo.isInstance(narrowFrom)) {
            return narrowFrom;
        }
        throw new ClassCastException(narrowFrom.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
    }

    public void connect(Remote target, Remote source) throws RemoteException {
    }
}
