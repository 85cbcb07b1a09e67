/*
 * Serves remote IIOP calls on the event queue manager's EJB home by reading each request's
 * arguments, calling the matching method on target and writing the result or a declared exception
 * into the reply. The ORB hands requests to _invoke, which picks one private helper per operation
 * name. Every helper calls target, so setTarget has to run before requests arrive; with target
 * null the NullPointerException reaches the client as UnknownException. The orb field follows the
 * delegate through _set_delegate so that deactivate knows whether to disconnect, and the classes
 * needed for marshalling are loaded once through loadClass and kept in static fields.
 */
package com.alvilin.server.ejb.eventmgr;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.CORBA_2_3.portable.ObjectImpl;

public class _EJSRemoteStatelessEventQueueManagerHome_2170decd_Tie extends ObjectImpl implements Tie
{

    private EJSRemoteStatelessEventQueueManagerHome_2170decd target = null;

    private ORB orb = null;

    /**
     * Repository IDs returned by _ids, with the home interface first; the ORB and clients match
     * against these when checking or narrowing a reference to this object.
     */
    private static final String _type_ids[] = {
            "RMI:com.alvilin.server.ejb.eventmgr.EventQueueManagerHome:0000000000000000",
            "RMI:javax.ejb.EJBHome:0000000000000000",
            "RMI:javax.ejb.EJBObject:0000000000000000",
            "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
            "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000" };

    public java.lang.String[] _ids() {
        return _type_ids;
    }

    public void setTarget(java.rmi.Remote target) {
        this.target = (EJSRemoteStatelessEventQueueManagerHome_2170decd) target;
    }

    public java.rmi.Remote getTarget() {
        return target;
    }

    public org.omg.CORBA.Object thisObject() {
        return this;
    }

    /**
     * orb is non-null only while a delegate is attached, and clearing the delegate resets it to
     * null, so a second deactivate does nothing.
     */
    public void deactivate() {
        if (orb != null) {
            orb.disconnect(this);
            _set_delegate(null);
        }
    }

    public ORB orb() {
        return _orb();
    }

    /**
     * Only connects this object to the given ORB; the orb field itself is set solely by
     * _set_delegate.
     */
    public void orb(ORB orb) {
        orb.connect(this);
    }

    public void _set_delegate(Delegate delegate) {
        super._set_delegate(delegate);
        // _orb() needs a delegate, so it is cached only while one exists and null is stored
        // otherwise; deactivate relies on this to tell whether the object is connected.
        if (delegate != null)
            orb = _orb();
        else
            orb = null;
    }

    public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, ResponseHandler reply) throws SystemException {
        try {
            org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;

            // Switching on name length first means each request needs at most two string
            // comparisons; for example "create" has 6 characters, while both remove overloads have
            // 24 and are told apart only by equals.
            switch (method.length()) {

                case 6:
                    if (method.equals("create"))
                        return create(in, reply);
                    else
                        break;

                case 15:
                    if (method.equals("_get_homeHandle"))
                        return _get_homeHandle(in, reply);
                    else
                        break;

                case 16:
                    if (method.equals("_get_EJBMetaData"))
                        return _get_EJBMetaData(in, reply);
                    else
                        break;

                case 24:
                    if (method.equals("remove__java_lang_Object"))
                        return remove__java_lang_Object(in, reply);
                    else if (method.equals("remove__javax_ejb_Handle"))
                        return remove__javax_ejb_Handle(in, reply);
                    else
                        break;
            }

            // An unknown name, or a known length with no matching name, falls through to here, and
            // the SystemException catch below passes BAD_OPERATION on unchanged.
            throw new BAD_OPERATION();
        }
        catch (SystemException ex) {
            throw ex;
        }
        catch (java.lang.Throwable ex) {
            // Any other throwable, including runtime errors from target and the
            // NoClassDefFoundError from loadClass, reaches the client wrapped in UnknownException.
            throw new UnknownException(ex);
        }
    }

    private OutputStream create(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        com.alvilin.server.ejb.eventmgr.EventQueueManager __result = null;

        try {
            __result = target.create();
        }
        catch (javax.ejb.CreateException ex) {
            // create declares CreateException, so it goes back as an exception reply: the
            // repository ID string first, then the exception itself as a value of the cached
            // class.
            String id = "IDL:javax/ejb/CreateEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, createExceptionClass != null ? createExceptionClass
                    : (createExceptionClass = loadClass("javax.ejb.CreateException")));
            return out2;
        }

        OutputStream out = reply.createReply();
        Util.writeRemoteObject(out, __result);
        return out;
    }

    private OutputStream remove__java_lang_Object(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // This overload takes an Object, so the argument arrives as a CORBA any that carries its
        // own type.
        java.lang.Object arg0 = Util.readAny(in);

        try {
            target.remove(arg0);
        }
        catch (javax.ejb.RemoveException ex) {
            String id = "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, removeExceptionClass != null ? removeExceptionClass
                    : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
            return out2;
        }

        return reply.createReply();
    }

    private OutputStream remove__javax_ejb_Handle(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // The handle is read as an abstract interface, so it may arrive as either an object
        // reference or a value; if it is not a Handle, the cast fails and the client gets
        // UnknownException.
        javax.ejb.Handle arg0 = (javax.ejb.Handle) in.read_abstract_interface(handleClass != null ? handleClass : (handleClass = loadClass("javax.ejb.Handle")));

        try {
            target.remove(arg0);
        }
        catch (javax.ejb.RemoveException ex) {
            String id = "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, removeExceptionClass != null ? removeExceptionClass
                    : (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
            return out2;
        }

        return reply.createReply();
    }

    private OutputStream _get_EJBMetaData(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        javax.ejb.EJBMetaData __result = null;

        __result = target.getEJBMetaData();

        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        // The metadata is written as a value, which needs a Serializable, so a result that does
        // not implement it fails at this cast.
        out.write_value((java.io.Serializable) __result, ejbMetaDataClass != null ? ejbMetaDataClass
                : (ejbMetaDataClass = loadClass("javax.ejb.EJBMetaData")));
        return out;
    }

    private OutputStream _get_homeHandle(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        javax.ejb.HomeHandle __result = null;

        __result = target.getHomeHandle();

        OutputStream out = reply.createReply();
        // The handle goes out as an abstract object, so the reply carries a reference if the
        // handle is a remote object and a value otherwise.
        Util.writeAbstractObject(out, __result);
        return out;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so helpers can load
     * classes inline inside their ternaries.
     */
    static Class loadClass(String arg) {
        try {
            return Class.forName(arg);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Class caches, each null until the first helper that needs it stores the result of loadClass.
     */
    static Class ejbMetaDataClass;

    static Class createExceptionClass;

    static Class removeExceptionClass;

    static Class handleClass;

}
