/*
 * Serves remote IIOP calls on an event queue manager bean object by turning each request into a
 * call on target and its outcome into a reply. _invoke selects a private helper by operation name.
 * Queue operations such as browseErrorQueue and requeueMessages call target directly, while the
 * standard EJBObject operations call it through a cast to EJSWrapper. Each helper reads its
 * arguments in stream order, calls target, then writes either a normal reply or, for a declared
 * checked exception, an exception reply. setTarget must run before any request arrives, and the
 * classes used for marshalling are cached in static fields filled through loadClass on first use.
 */
package com.alvilin.server.ejb.eventmgr;

import com.ibm.ejs.container.EJSWrapper;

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

public class _EJSRemoteStatelessEventQueueManager_2170decd_Tie extends ObjectImpl implements Tie
{

    private EJSRemoteStatelessEventQueueManager_2170decd target = null;

    private ORB orb = null;

    /**
     * Repository IDs returned by _ids, starting with the bean's remote interface; unlike the
     * home's list, this one has no EJBHome entry.
     */
    private static final String _type_ids[] = {
            "RMI:com.alvilin.server.ejb.eventmgr.EventQueueManager:0000000000000000",
            "RMI:javax.ejb.EJBObject:0000000000000000",
            "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
            "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000" };

    public java.lang.String[] _ids() {
        return _type_ids;
    }

    public void setTarget(java.rmi.Remote target) {
        this.target = (EJSRemoteStatelessEventQueueManager_2170decd) target;
    }

    public java.rmi.Remote getTarget() {
        return target;
    }

    public org.omg.CORBA.Object thisObject() {
        return this;
    }

    /**
     * Disconnects only while a delegate is attached; clearing the delegate sets orb back to null,
     * so a repeated call does nothing.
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
     * Does not set the orb field; that happens only in _set_delegate.
     */
    public void orb(ORB orb) {
        orb.connect(this);
    }

    public void _set_delegate(Delegate delegate) {
        super._set_delegate(delegate);
        // _orb() needs a delegate, so the ORB is cached only while one is attached; deactivate
        // depends on that null check.
        if (delegate != null)
            orb = _orb();
        else
            orb = null;
    }

    public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, ResponseHandler reply) throws SystemException {
        try {
            org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;

            // Names are grouped by length before any string comparison: 11 covers "_get_handle"
            // and "isIdentical", and 15 covers "_get_primaryKey" and "requeueMessages", so those
            // cases test two names in turn.
            switch (method.length()) {

                case 6:
                    if (method.equals("remove"))
                        return remove(in, reply);
                    else
                        break;

                case 11:
                    if (method.equals("_get_handle"))
                        return _get_handle(in, reply);
                    else if (method.equals("isIdentical"))
                        return isIdentical(in, reply);
                    else
                        break;

                case 12:
                    if (method.equals("_get_EJBHome"))
                        return _get_EJBHome(in, reply);
                    else
                        break;

                case 14:
                    if (method.equals("removeMessages"))
                        return removeMessages(in, reply);
                    else
                        break;

                case 15:
                    if (method.equals("_get_primaryKey"))
                        return _get_primaryKey(in, reply);
                    else if (method.equals("requeueMessages"))
                        return requeueMessages(in, reply);
                    else
                        break;

                case 16:
                    if (method.equals("browseErrorQueue"))
                        return browseErrorQueue(in, reply);
                    else
                        break;

                case 17:
                    if (method.equals("removeAllMessages"))
                        return removeAllMessages(in, reply);
                    else
                        break;

                case 18:
                    if (method.equals("requeueAllMessages"))
                        return requeueAllMessages(in, reply);
                    else
                        break;
            }

            // Unmatched names end here, and BAD_OPERATION passes through the SystemException catch
            // unchanged.
            throw new BAD_OPERATION();
        }
        catch (SystemException ex) {
            throw ex;
        }
        catch (java.lang.Throwable ex) {
            // Any other throwable, including a failed EJSWrapper cast, a runtime error from target
            // or a NoClassDefFoundError from loadClass, reaches the client wrapped in
            // UnknownException.
            throw new UnknownException(ex);
        }
    }

    private OutputStream browseErrorQueue(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // Both ints are read as IDL longs in the order the caller wrote them, so arg0 must be read
        // before arg1 or browseErrorQueue receives them swapped.
        int arg0 = in.read_long();
        int arg1 = in.read_long();
        com.alvilin.server.core.PageOfResults __result = null;

        try {
            __result = target.browseErrorQueue(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            // AlraNoException is sent as an exception reply, with its repository ID followed by
            // the exception as a value, so a client stub can raise it again by that ID.
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass
                    : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out2;
        }

        // The page is written as a value typed by the PageOfResults class, which is loaded on the
        // first successful browse.
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value(__result, pageOfResultsClass != null ? pageOfResultsClass
                : (pageOfResultsClass = loadClass("com.alvilin.server.core.PageOfResults")));
        return out;
    }

    /**
     * Raises NoClassDefFoundError for a missing class, so helpers need not declare
     * ClassNotFoundException; _invoke then reports that error as UnknownException.
     */
    static Class loadClass(String arg) {
        try {
            return Class.forName(arg);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    private OutputStream _get_handle(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        javax.ejb.Handle __result = null;

        // The EJBObject operations call target through EJSWrapper; if target is not one, the
        // ClassCastException returns to the client as UnknownException.
        __result = ((EJSWrapper) target).getHandle();

        OutputStream out = reply.createReply();
        Util.writeAbstractObject(out, __result);
        return out;
    }

    private OutputStream isIdentical(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // The other bean object arrives as an object reference read against the EJBObject class;
        // the reply is a single boolean from isIdentical.
        javax.ejb.EJBObject arg0 = (javax.ejb.EJBObject) in.read_Object(ejbObjectClass != null ? ejbObjectClass
                : (ejbObjectClass = loadClass("javax.ejb.EJBObject")));
        // This starting value is always overwritten by the call below.
        boolean __result = true;

        __result = ((EJSWrapper) target).isIdentical(arg0);

        OutputStream out = reply.createReply();
        out.write_boolean(__result);
        return out;
    }

    private OutputStream removeAllMessages(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        int __result = 0;

        try {
            __result = target.removeAllMessages();
        }
        catch (com.alvilin.core.AlraNoException ex) {
            // This uses the same exception reply as browseErrorQueue, so AlraNoException reaches
            // the client in the same form from each queue operation.
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass
                    : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out2;
        }

        OutputStream out = reply.createReply();
        // The int result is sent as an IDL long, the 32-bit CORBA integer type.
        out.write_long(__result);
        return out;
    }

    private OutputStream removeMessages(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // The String array is read as a value whose class is loaded by its binary name
        // "[Ljava.lang.String;", the name Class.forName expects for array types.
        java.lang.String[] arg0 = (java.lang.String[]) in.read_value(stringArrayClass != null ? stringArrayClass
                : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        int __result = 0;

        try {
            __result = target.removeMessages(arg0);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass
                    : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out2;
        }

        OutputStream out = reply.createReply();
        out.write_long(__result);
        return out;
    }

    private OutputStream remove(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // remove takes no arguments; only RemoveException becomes an exception reply, and a
        // successful call sends an empty normal reply.
        try {
            ((EJSWrapper) target).remove();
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

    private OutputStream _get_EJBHome(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        javax.ejb.EJBHome __result = null;

        __result = ((EJSWrapper) target).getEJBHome();

        OutputStream out = reply.createReply();
        // The home goes out as a remote object, so the client receives a reference it can call,
        // not a copy.
        Util.writeRemoteObject(out, __result);
        return out;
    }

    private OutputStream _get_primaryKey(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        java.lang.Object __result = null;

        __result = ((EJSWrapper) target).getPrimaryKey();

        OutputStream out = reply.createReply();
        // The primary key is typed only as Object, so it goes out as an any that carries its own
        // type.
        Util.writeAny(out, __result);
        return out;
    }

    private OutputStream requeueAllMessages(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        int __result = 0;

        try {
            __result = target.requeueAllMessages();
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass
                    : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out2;
        }

        OutputStream out = reply.createReply();
        out.write_long(__result);
        return out;
    }

    private OutputStream requeueMessages(org.omg.CORBA_2_3.portable.InputStream in, ResponseHandler reply) throws java.lang.Throwable {
        // This reads the same array class as removeMessages and shares its cache, so whichever of
        // the two runs first loads the class.
        java.lang.String[] arg0 = (java.lang.String[]) in.read_value(stringArrayClass != null ? stringArrayClass
                : (stringArrayClass = loadClass("[Ljava.lang.String;")));
        int __result = 0;

        try {
            __result = target.requeueMessages(arg0);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id = "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out2.write_string(id);
            out2.write_value(ex, alraNoExceptionClass != null ? alraNoExceptionClass
                    : (alraNoExceptionClass = loadClass("com.alvilin.core.AlraNoException")));
            return out2;
        }

        OutputStream out = reply.createReply();
        out.write_long(__result);
        return out;
    }

    /**
     * Static caches shared by all helpers in this class; each stays null until its first use calls
     * loadClass.
     */
    static Class removeExceptionClass;

    static Class ejbObjectClass;

    static Class pageOfResultsClass;

    static Class alraNoExceptionClass;

    static Class stringArrayClass;

}
