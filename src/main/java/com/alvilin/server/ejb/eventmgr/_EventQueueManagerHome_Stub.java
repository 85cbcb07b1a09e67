/*
 * A client-side RMI-IIOP stub for the EventQueueManagerHome remote home, forwarding create,
 * metadata, handle and the two remove calls to a bean home. Each method first asks Util.isLocal
 * whether the target servant lives in this ORB. If it does not, the call is marshalled with
 * _request, sent with _invoke, and the reply or exception is unmarshalled. If it does, the servant
 * is called directly through _servant_preinvoke and _servant_postinvoke, and arguments, results
 * and exceptions are copied. The static Class fields are loaded lazily and shared by all methods
 * for unmarshalling and for the servant type checks.
 */
package com.alvilin.server.ejb.eventmgr;

public class _EventQueueManagerHome_Stub extends javax.rmi.CORBA.Stub implements com.alvilin.server.ejb.eventmgr.EventQueueManagerHome
{
    /**
     * Lists the repository ids of the interfaces this stub stands for, most derived first, so the
     * ORB can match a narrowed reference against either the EventQueueManagerHome id or the
     * inherited EJBHome id.
     */
    public String [] _ids () { return _type_ids; }
    private static final String[] _type_ids = {
        "RMI:com.alvilin.server.ejb.eventmgr.EventQueueManagerHome:0000000000000000", 
        "RMI:javax.ejb.EJBHome:0000000000000000"
    };

    /**
     * Cache of Class objects, each filled on first use by the ternary expressions below through
     * loadClass and reused after that; a null value only means the class has not been looked up
     * yet.
     */
    static java.lang.Class removeExceptionClass;
    static java.lang.Class ejbHomeClass;
    static java.lang.Class ejbMetaDataClass;
    static java.lang.Class homeHandleClass;
    static java.lang.Class eventQueueManagerClass;
    static java.lang.Class createExceptionClass;
    static java.lang.Class eventQueueManagerHomeClass;

    /**
     * Resolves a class by name with Class.forName, so every lazily cached Class field goes through
     * one lookup path.
     */
    static java.lang.Class loadClass(String name) {
        try {
            
            return Class.forName(name);
        }catch (ClassNotFoundException e) {
            // Converts the checked lookup failure into an Error, so callers need not declare it
            // and the method signatures keep their RMI exception lists.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * The second argument true asks for a reply, and the result is read as an object reference
     * because the created bean is itself a remote object.
     */
    public com.alvilin.server.ejb.eventmgr.EventQueueManager create ()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
    // isLocal is true only when the servant is colocated and local calls are allowed; the else
    // branch then skips marshalling.
    if (!javax.rmi.CORBA.Util.isLocal(this)) {
        org.omg.CORBA_2_3.portable.InputStream $in = null;
        try {
            try {
                org.omg.CORBA.portable.OutputStream $out = _request("create",true);
                $in = (org.omg.CORBA_2_3.portable.InputStream)_invoke($out);
                com.alvilin.server.ejb.eventmgr.EventQueueManager $result = (com.alvilin.server.ejb.eventmgr.EventQueueManager)$in.read_Object(eventQueueManagerClass != null ? eventQueueManagerClass : (eventQueueManagerClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManager")));
                return $result;
            } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                // An application exception reply carries the IDL repository id first, and it must
                // be read before the exception value so the branch below can pick the right Java
                // type.
                $in = (org.omg.CORBA_2_3.portable.InputStream)$ex.getInputStream ();
                // the reply starts with the repository id of the thrown exception
                String _id = $in.read_string ();
                // Only CreateException is declared by create, so it is rebuilt as a value and
                // rethrown; any other id becomes an UnexpectedException carrying that id.
                if (_id.equals ("IDL:javax/ejb/CreateEx:1.0"))
                    throw (javax.ejb.CreateException)$in.read_value((createExceptionClass != null ? createExceptionClass : (createExceptionClass = loadClass("javax.ejb.CreateException"))));
                else throw new java.rmi.UnexpectedException(_id);
            } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                // A RemarshalException means the ORB wants the request sent again, for example
                // after a location forward, so the whole method is simply called again.
                return create(        );
            } finally {
                // Releases the reply stream on every exit; $in is still null on the success path
                // if _invoke threw before a reply existed, and on the remarshal path.
                _releaseReply($in);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            // CORBA system exceptions are unchecked and are not part of the RMI contract, so they
            // are mapped to the matching RemoteException subclass.
            throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
    } else {
        // The expected type passed here is the most derived home interface because create is
        // declared there, while the inherited methods below check against EJBHome.
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("create", (eventQueueManagerHomeClass != null ? eventQueueManagerHomeClass : (eventQueueManagerHomeClass = loadClass("com.alvilin.server.ejb.eventmgr.EventQueueManagerHome"))));
        // A null ServantObject means the local call cannot go ahead, so the method is called again
        // and Util.isLocal decides the route afresh.
        if (so == null)
           return create(       );
        try {
            // The result is copied through the ORB so the caller gets the same pass-by-value
            // behaviour it would get over the wire, instead of sharing the bean's object.
            com.alvilin.server.ejb.eventmgr.EventQueueManager $result = (com.alvilin.server.ejb.eventmgr.EventQueueManager)javax.rmi.CORBA.Util.copyObject(((com.alvilin.server.ejb.eventmgr.EventQueueManagerHome)so.servant).create(       ), _orb());
            return $result;
        } catch (Throwable ex) {
            // The exception is copied too, for the same reason, before it is checked against the
            // declared type.
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
if (exCopy instanceof javax.ejb.CreateException) {
    throw (javax.ejb.CreateException)exCopy;
}
            // Anything that is not declared is turned by wrapException into the RemoteException
            // form a remote caller would see.
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            // Postinvoke must pair with the successful preinvoke above, so it sits in finally and
            // runs even when the servant throws.
            _servant_postinvoke(so);
        }
    }
    }

    public javax.ejb.EJBMetaData getEJBMetaData ()
        throws java.rmi.RemoteException
    {
    if (!javax.rmi.CORBA.Util.isLocal(this)) {
        org.omg.CORBA_2_3.portable.InputStream $in = null;
        try {
            try {
                // Getter methods are sent under the Java-to-IDL attribute name, hence the _get_
                // prefix.
                org.omg.CORBA.portable.OutputStream $out = _request("_get_EJBMetaData",true);
                $in = (org.omg.CORBA_2_3.portable.InputStream)_invoke($out);
                // EJBMetaData is a serializable value rather than a remote object, so it is read
                // with read_value.
                javax.ejb.EJBMetaData $result = (javax.ejb.EJBMetaData)$in.read_value(ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = loadClass("javax.ejb.EJBMetaData")));
                return $result;
            } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                $in = (org.omg.CORBA_2_3.portable.InputStream)$ex.getInputStream ();
                String _id = $in.read_string ();
                // getEJBMetaData declares no application exceptions, so every id reported here is
                // unexpected.
                throw new java.rmi.UnexpectedException(_id);
            } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                return getEJBMetaData(        );
            } finally {
                _releaseReply($in);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
    } else {
        // The metadata getter is inherited from EJBHome, so the servant is checked against that
        // interface.
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_EJBMetaData", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome"))));
        if (so == null)
           return getEJBMetaData(       );
        try {
            javax.ejb.EJBMetaData $result = (javax.ejb.EJBMetaData)javax.rmi.CORBA.Util.copyObject(((javax.ejb.EJBHome)so.servant).getEJBMetaData(       ), _orb());
            return $result;
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }
    }

    public javax.ejb.HomeHandle getHomeHandle ()
        throws java.rmi.RemoteException
    {
    if (!javax.rmi.CORBA.Util.isLocal(this)) {
        org.omg.CORBA_2_3.portable.InputStream $in = null;
        try {
            try {
                org.omg.CORBA.portable.OutputStream $out = _request("_get_homeHandle",true);
                $in = (org.omg.CORBA_2_3.portable.InputStream)_invoke($out);
                // HomeHandle is an abstract interface, so the reply may hold either an object
                // reference or a value, and read_abstract_interface accepts both.
                javax.ejb.HomeHandle $result = (javax.ejb.HomeHandle)$in.read_abstract_interface(homeHandleClass != null ? homeHandleClass : (homeHandleClass = loadClass("javax.ejb.HomeHandle")));
                return $result;
            } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                $in = (org.omg.CORBA_2_3.portable.InputStream)$ex.getInputStream ();
                String _id = $in.read_string ();
                throw new java.rmi.UnexpectedException(_id);
            } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                return getHomeHandle(        );
            } finally {
                _releaseReply($in);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
    } else {
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_homeHandle", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome"))));
        if (so == null)
           return getHomeHandle(       );
        try {
            javax.ejb.HomeHandle $result = (javax.ejb.HomeHandle)javax.rmi.CORBA.Util.copyObject(((javax.ejb.EJBHome)so.servant).getHomeHandle(       ), _orb());
            return $result;
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }
    }

    /**
     * Removes a bean by primary key; the key type is Object, which is why its request name carries
     * the mangled parameter type used for overloaded methods.
     */
    public void remove (java.lang.Object $primaryKey)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
    if (!javax.rmi.CORBA.Util.isLocal(this)) {
        org.omg.CORBA_2_3.portable.InputStream $in = null;
        try {
            try {
                org.omg.CORBA.portable.OutputStream $out = _request("remove__java_lang_Object",true);
                // A parameter declared as Object is marshalled as a CORBA any, which records its
                // runtime type along with the value.
                javax.rmi.CORBA.Util.writeAny($out,$primaryKey);
                _invoke($out);
                return;
            } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                $in = (org.omg.CORBA_2_3.portable.InputStream)$ex.getInputStream ();
                String _id = $in.read_string ();
                if (_id.equals ("IDL:javax/ejb/RemoveEx:1.0"))
                    throw (javax.ejb.RemoveException)$in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException"))));
                else throw new java.rmi.UnexpectedException(_id);
            } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                // After the retried call returns, control falls through finally and the method
                // ends, since it returns void.
                remove($primaryKey    );
            } finally {
                _releaseReply($in);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
    } else {
        // With no usable local servant the method is called again and then returns at once, so the
        // servant is not used afterwards.
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("remove__java_lang_Object", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome"))));
        if (so == null) {
           remove($primaryKey    );
           return;
        }
        try {
            // The key is copied before the servant sees it, so changes made by the bean cannot
            // reach the caller's object.
            java.lang.Object $pkCopy = javax.rmi.CORBA.Util.copyObject($primaryKey, _orb());
            ((javax.ejb.EJBHome)so.servant).remove($pkCopy);
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
if (exCopy instanceof javax.ejb.RemoveException) {
    throw (javax.ejb.RemoveException)exCopy;
}
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }
    }

    public void remove (javax.ejb.Handle $handle)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
    if (!javax.rmi.CORBA.Util.isLocal(this)) {
        org.omg.CORBA_2_3.portable.InputStream $in = null;
        try {
            try {
                org.omg.CORBA.portable.OutputStream $out = _request("remove__javax_ejb_Handle",true);
                // Handle is an abstract interface, so it is written with writeAbstractObject,
                // which sends either a reference or a value.
                javax.rmi.CORBA.Util.writeAbstractObject($out,$handle);
                _invoke($out);
                return;
            } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                $in = (org.omg.CORBA_2_3.portable.InputStream)$ex.getInputStream ();
                String _id = $in.read_string ();
                if (_id.equals ("IDL:javax/ejb/RemoveEx:1.0"))
                    throw (javax.ejb.RemoveException)$in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException"))));
                else throw new java.rmi.UnexpectedException(_id);
            } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                remove($handle    );
            } finally {
                _releaseReply($in);
            }
        } catch (org.omg.CORBA.SystemException ex) {
            throw javax.rmi.CORBA.Util.mapSystemException(ex);
        }
    } else {
        org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("remove__javax_ejb_Handle", (ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome"))));
        if (so == null) {
           remove($handle    );
           return;
        }
        try {
            // The handle is copied for the same pass-by-value reason as the primary key in the
            // other remove overload.
            javax.ejb.Handle $handleCopy = (javax.ejb.Handle)javax.rmi.CORBA.Util.copyObject($handle, _orb());
            ((javax.ejb.EJBHome)so.servant).remove($handleCopy);
        } catch (Throwable ex) {
            Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
// RemoveException is the only declared application exception, so only it is rethrown as is, and
// everything else is wrapped below.
if (exCopy instanceof javax.ejb.RemoveException) {
    throw (javax.ejb.RemoveException)exCopy;
}
            throw javax.rmi.CORBA.Util.wrapException(exCopy);
        } finally {
            _servant_postinvoke(so);
        }
    }
    }

}
