/*
 * Client-side RMI-IIOP stub for the TaskServicesHome EJB home: each method either sends a CORBA
 * request or, when the target lives in this process, calls the servant directly. On the remote
 * path a method opens a request named after the operation, writes any argument, invokes it and
 * reads the result from the reply. Application exceptions are matched by repository ID, system
 * exceptions are mapped with Util.mapSystemException, and the reply stream is released in finally.
 * On the local path _servant_preinvoke supplies the servant, values cross through Util.copyObject
 * with this stub's ORB, and _servant_postinvoke always runs afterwards. The only shared state is a
 * set of lazily filled static Class caches.
 */
package com.alvilin.server.ejb.taskservices;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;

/**
 * Implements TaskServicesHome, and through it the EJBHome operations, on top of the CORBA Stub
 * base, which supplies _request, _invoke, _releaseReply and the servant pre/post-invoke hooks.
 */
public class _TaskServicesHome_Stub extends Stub implements TaskServicesHome {
    /**
     * Repository IDs reported by _ids, with the most derived interface first and EJBHome second.
     */
    private static final String[] _type_ids = { "RMI:com.alvilin.server.ejb.taskservices.TaskServicesHome:0000000000000000",
  "RMI:javax.ejb.EJBHome:0000000000000000" };
    /**
     * Class objects cached on first use; each use site checks for null and fills the field through
     * class$, so a lookup runs at most once per field unless two threads race.
     */
    static Class class$javax$ejb$RemoveException;
    static Class class$javax$ejb$EJBHome;
    static Class class$javax$ejb$EJBMetaData;
    static Class class$javax$ejb$HomeHandle;
    static Class class$com$alvilin$server$ejb$taskservices$TaskServicesInterface;
    static Class class$javax$ejb$CreateException;
    static Class class$com$alvilin$server$ejb$taskservices$TaskServicesHome;

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    public String[] _ids() {
        return _type_ids;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the stub methods need not
     * declare ClassNotFoundException.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public TaskServicesInterface create() throws RemoteException, CreateException {
        InputStream in = null;
        // A true result means the target servant is in this process, so marshalling is skipped in
        // favour of a direct call below.
        if (!Util.isLocal(this)) {
            try {
                try {
                    // The second argument asks for a reply, which _invoke returns as the input
                    // stream the result is read from.
                    OutputStream out = _request("create", true);
                    in = (InputStream)_invoke(out);
                    // The created bean arrives as an object reference and is narrowed to
                    // TaskServicesInterface through read_Object with the cached class.
                    com.alvilin.server.ejb.taskservices.TaskServicesInterface result = (com.alvilin.server.ejb.taskservices.TaskServicesInterface)in.read_Object(class$com$alvilin$server$ejb$taskservices$TaskServicesInterface == null ? (class$com$alvilin$server$ejb$taskservices$TaskServicesInterface = class$("com.alvilin.server.ejb.taskservices.TaskServicesInterface")) : class$com$alvilin$server$ejb$taskservices$TaskServicesInterface);
                    return result;
                } catch (ApplicationException ex) {
                    in = (InputStream)ex.getInputStream();
                    // The reply to an application exception starts with the exception's repository
                    // ID, which picks the type to read next.
                    String id = in.read_string();
                    // Only this ID maps to the declared CreateException, whose value follows the
                    // ID in the stream.
                    if (id.equals("IDL:javax/ejb/CreateEx:1.0")) {
                        throw ((CreateException)in.read_value(class$javax$ejb$CreateException == null ? (class$javax$ejb$CreateException = class$("javax.ejb.CreateException")) : class$javax$ejb$CreateException));
                    }
                    // Any other ID is outside the method's throws clause, so it surfaces as
                    // UnexpectedException carrying that ID.
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    // the ORB asked for the request to be sent again
                    return create();
                }
            } catch (SystemException ex) {
                // Converts the CORBA system exception into the RemoteException form that RMI
                // callers expect.
                throw Util.mapSystemException(ex);
            } finally {
                // Runs on every exit from the remote path, including returns and throws; in is
                // still null if _invoke failed before a reply arrived.
                _releaseReply(in);
            }
        }
        // The expected type passed here is TaskServicesHome because create is declared on that
        // interface.
        ServantObject so = _servant_preinvoke("create", class$com$alvilin$server$ejb$taskservices$TaskServicesHome == null ? (class$com$alvilin$server$ejb$taskservices$TaskServicesHome = class$("com.alvilin.server.ejb.taskservices.TaskServicesHome")) : class$com$alvilin$server$ejb$taskservices$TaskServicesHome);
        // A null servant means a direct call is not possible right now, so the method calls itself
        // again and re-runs the isLocal test, which may then choose the remote path.
        if (so == null) {
            return create();
        }
        try {
            // The servant's result goes through copyObject, so the caller gets what a marshalled
            // call would have produced.
            com.alvilin.server.ejb.taskservices.TaskServicesInterface result = (com.alvilin.server.ejb.taskservices.TaskServicesInterface) javax.rmi.CORBA.Util.copyObject(((TaskServicesHome)so.servant).create(), _orb());

            return result;
        } catch (Throwable ex) {
            // The exception is copied before it is inspected, so the instanceof test applies to
            // the object the caller will actually receive.
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
            if ((exCopy instanceof CreateException)) {
                throw ((CreateException)exCopy);
            }
            // Anything other than CreateException is turned by wrapException into the exception
            // form the caller must handle.
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            // Pairs with _servant_preinvoke on every exit from the local path.
            _servant_postinvoke(so);
        }
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        InputStream in = null;
        if (!Util.isLocal(this)) {
            try {
                try {
                    OutputStream out = _request("_get_EJBMetaData", true);
                    in = (InputStream)_invoke(out);
                    // EJBMetaData is read with read_value because it is sent by value rather than
                    // as an object reference.
                    javax.ejb.EJBMetaData result = (javax.ejb.EJBMetaData)in.read_value(class$javax$ejb$EJBMetaData == null ? (class$javax$ejb$EJBMetaData = class$("javax.ejb.EJBMetaData")) : class$javax$ejb$EJBMetaData);
                    return result;
                } catch (ApplicationException ex) {
                    in = (InputStream)ex.getInputStream();
                    String id = in.read_string();
                    // getEJBMetaData declares no application exceptions, so every ID ends up here.
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    // A RemarshalException means the ORB wants the request sent again, so the
                    // whole call is repeated by recursion.
                    return getEJBMetaData();
                }
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            } finally {
                _releaseReply(in);
            }
        }
        // EJBHome is the expected type here because getEJBMetaData is inherited from it.
        ServantObject so = _servant_preinvoke("_get_EJBMetaData", class$javax$ejb$EJBHome == null ? (class$javax$ejb$EJBHome = class$("javax.ejb.EJBHome")) : class$javax$ejb$EJBHome);
        if (so == null) {
            return getEJBMetaData();
        }
        try {
            javax.ejb.EJBMetaData result = (javax.ejb.EJBMetaData) javax.rmi.CORBA.Util.copyObject(((EJBHome)so.servant).getEJBMetaData(), _orb());
            return result;
        } catch (Throwable ex) {
            throw javax.rmi.CORBA.Util.wrapException((Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb()));
        } finally {
            _servant_postinvoke(so);
        }
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        InputStream in = null;
        if (!Util.isLocal(this)) {
            try {
                try {
                    OutputStream out = _request("_get_homeHandle", true);
                    in = (InputStream)_invoke(out);
                    // HomeHandle is an abstract interface, so read_abstract_interface accepts
                    // either an object reference or a value.
                    HomeHandle result = (HomeHandle)in.read_abstract_interface(class$javax$ejb$HomeHandle == null ? (class$javax$ejb$HomeHandle = class$("javax.ejb.HomeHandle")) : class$javax$ejb$HomeHandle);
                    return result;
                } catch (ApplicationException ex) {
                    in = (InputStream)ex.getInputStream();
                    String id = in.read_string();
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    return getHomeHandle();
                }
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            } finally {
                _releaseReply(in);
            }
        }
        ServantObject so = _servant_preinvoke("_get_homeHandle", class$javax$ejb$EJBHome == null ? (class$javax$ejb$EJBHome = class$("javax.ejb.EJBHome")) : class$javax$ejb$EJBHome);
        if (so == null) {
            return getHomeHandle();
        }
        try {
            javax.ejb.HomeHandle result = (javax.ejb.HomeHandle) javax.rmi.CORBA.Util.copyObject(((EJBHome)so.servant).getHomeHandle(), _orb());
            return result;
        } catch (Throwable ex) {
            throw javax.rmi.CORBA.Util.wrapException((Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb()));
        } finally {
            _servant_postinvoke(so);
        }
    }

    /**
     * For example, if the servant throws RemoveException, the copy still passes the instanceof
     * test and is rethrown unchanged rather than wrapped.
     */
    public void remove(Object o) throws RemoteException, RemoveException {
        InputStream in = null;
        if (!Util.isLocal(this)) {
            try {
                try {
                    // The operation name includes the parameter type because remove is overloaded;
                    // this form is for the Object parameter and the other is for Handle.
                    OutputStream out = _request("remove__java_lang_Object", true);
                    // The argument's static type is Object, so writeAny sends it as a CORBA any
                    // that carries its own type.
                    Util.writeAny(out, o);
                    _invoke(out);
                    return;
                } catch (ApplicationException ex) {
                    in = (InputStream)ex.getInputStream();
                    String id = in.read_string();
                    if (id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                        throw ((RemoveException)in.read_value(class$javax$ejb$RemoveException == null ? (class$javax$ejb$RemoveException = class$("javax.ejb.RemoveException")) : class$javax$ejb$RemoveException));
                    }
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    // The retry's outcome is final; after finally runs, control returns through
                    // the plain return that follows.
                    remove(o);
                }
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            } finally {
                _releaseReply(in);
            }
            // Prevents the remote path from falling through into the local dispatch after a
            // remarshal retry.
            return;
        }
        ServantObject so = _servant_preinvoke("remove__java_lang_Object", class$javax$ejb$EJBHome == null ? (class$javax$ejb$EJBHome = class$("javax.ejb.EJBHome")) : class$javax$ejb$EJBHome);
        if (so == null) {
            remove(o);
            return;
        }
        try {
            // The argument is copied before the servant sees it, mirroring the marshalling step of
            // a remote call.
            Object copy = javax.rmi.CORBA.Util.copyObject(o, _orb());

            ((EJBHome)so.servant).remove(copy); return;
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
            if ((exCopy instanceof RemoveException)) {
                throw ((RemoveException)exCopy);
            }
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }

    /**
     * Follows the same steps as remove(Object); only the operation name and the way the argument
     * is written differ.
     */
    public void remove(Handle handle) throws RemoteException, RemoveException {
        InputStream in = null;
        if (!Util.isLocal(this)) {
            try {
                try {
                    OutputStream out = _request("remove__javax_ejb_Handle", true);
                    // Handle is an abstract interface, so writeAbstractObject sends it as a
                    // reference or a value, whichever fits.
                    Util.writeAbstractObject(out, handle);
                    _invoke(out);
                    return;
                } catch (ApplicationException ex) {
                    in = (InputStream)ex.getInputStream();
                    String id = in.read_string();
                    if (id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                        throw ((RemoveException)in.read_value(class$javax$ejb$RemoveException == null ? (class$javax$ejb$RemoveException = class$("javax.ejb.RemoveException")) : class$javax$ejb$RemoveException));
                    }
                    throw new UnexpectedException(id);
                } catch (RemarshalException ex) {
                    remove(handle);
                }
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            } finally {
                _releaseReply(in);
            }
            return;
        }
        // The servant is cast to EJBHome because both remove overloads belong to that interface.
        ServantObject so = _servant_preinvoke("remove__javax_ejb_Handle", class$javax$ejb$EJBHome == null ? (class$javax$ejb$EJBHome = class$("javax.ejb.EJBHome")) : class$javax$ejb$EJBHome);
        if (so == null) {
            remove(handle);
            return;
        }
        try {
            // The copied handle is cast back to Handle so that the servant's remove(Handle)
            // overload is the one called.
            Handle copy = (Handle)javax.rmi.CORBA.Util.copyObject(handle, _orb());

            ((EJBHome)so.servant).remove(copy); return;
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
            if ((exCopy instanceof RemoveException)) {
                throw ((RemoveException)exCopy);
            }
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }
}
