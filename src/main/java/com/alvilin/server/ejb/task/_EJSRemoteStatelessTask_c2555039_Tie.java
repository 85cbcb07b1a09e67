/*
 * Serves remote calls for a stateless task bean over RMI-IIOP. For each request it decodes the
 * arguments from the CORBA input stream, calls the matching method on the held target, and encodes
 * the return value or a declared exception into the reply. _invoke picks a private handler by
 * operation name. Each handler reads its arguments in a fixed order, calls the target and builds
 * its reply from the ResponseHandler. setTarget installs the target, orb(ORB) and _set_delegate
 * link the tie to an ORB, and deactivate undoes that link. The Class objects used for marshalling
 * are loaded lazily into static fields that every instance shares.
 */
package com.alvilin.server.ejb.task;

import com.ibm.ejs.container.EJSWrapper;

/**
 * Extending ObjectImpl gives the tie a CORBA delegate, and implementing Tie lets RMI-IIOP pair it
 * with a remote target. thisObject returns the tie itself as the CORBA object that the ORB
 * exports.
 */
public class _EJSRemoteStatelessTask_c2555039_Tie
   extends org.omg.CORBA_2_3.portable.ObjectImpl
   implements javax.rmi.CORBA.Tie
{

    //--------------------------------------------------------------------------
    // Member variables
    //--------------------------------------------------------------------------
    private EJSRemoteStatelessTask_c2555039 target = null;
    /**
     * Copy of the ORB taken from the delegate whenever _set_delegate runs, and cleared when the
     * delegate is cleared. deactivate uses it to decide whether there is anything to disconnect.
     */
    private org.omg.CORBA.ORB orb = null;

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------
    private static final String[] _type_ids = {
        "RMI:com.alvilin.server.ejb.task.TaskInterface:0000000000000000",
        "RMI:javax.ejb.EJBObject:0000000000000000",
        "RMI:com.ibm.websphere.csi.CSIServant:0000000000000000",
        "RMI:com.ibm.websphere.csi.TransactionalObject:0000000000000000"
    };

/**
 * Each of these Class fields starts null and is filled the first time a handler needs it, through
 * classForName. It is then reused by every later call on any instance. If two threads fill the
 * same field at once, both load the class by the same name and one store simply replaces the
 * other.
 */
static Class removeExceptionClass;
static Class ejbObjectClass;
static Class userPreferenceClass;
static Class alraNoExceptionClass;
static Class taskClass;
static Class booleanClass;
static Class taskCreationResultClass;
static Class stringClass;
/**
 * The two array-typed fields (this one and taskPriorityArrayClass) are loaded by their binary
 * array names, the "[L...;" form that Class.forName accepts for object arrays.
 */
static Class taskAttachmentArrayClass;
static Class bigDecimalClass;
static Class taskAttachmentClass;
static Class listClass;
static Class documentClass;
static Class taskPriorityArrayClass;
static Class timeZoneClass;
static Class extendedTaskSummaryClass;
static Class hkStatisticsClass;

    //--------------------------------------------------------------------------
    // Methods from EJBObject
    //--------------------------------------------------------------------------
    private org.omg.CORBA.portable.OutputStream _get_EJBHome(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws Throwable
    {
        // Handled as an attribute read, so nothing is read from in. The home is fetched through
        // the container wrapper rather than through the task interface.
        javax.ejb.EJBHome result = ((EJSWrapper) this.target).getEJBHome();

        // The reply stream is created only after the target call returns. If getEJBHome throws, no
        // reply has been started, and the exception reaches _invoke, which wraps it as
        // UnknownException.
        org.omg.CORBA.portable.OutputStream out = reply.createReply();

        // writeRemoteObject marshals the home as a remote object reference, so the client receives
        // a stub for it rather than a serialized copy.
        javax.rmi.CORBA.Util.writeRemoteObject(out, result);

        return out;
    }

    private org.omg.CORBA.portable.OutputStream _get_handle(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws Throwable
    {
        // Like the other EJBObject attributes, this path has no catch of its own, so any failure
        // from getHandle leaves through _invoke as an UnknownException.
        javax.ejb.Handle result = ((EJSWrapper) this.target).getHandle();

        org.omg.CORBA.portable.OutputStream out = reply.createReply();

        // writeAbstractObject lets the handle travel either as an object reference or as a
        // serialized value, depending on whether it is a remote object.
        javax.rmi.CORBA.Util.writeAbstractObject(out, result);

        return out;
    }

    private org.omg.CORBA.portable.OutputStream _get_primaryKey(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws Throwable
    {
        // The primary key has no fixed static type, so it is written below as a CORBA any, which
        // carries its type description along with the value.
        java.lang.Object result = ((EJSWrapper) this.target).getPrimaryKey();

        org.omg.CORBA.portable.OutputStream out = reply.createReply();

        javax.rmi.CORBA.Util.writeAny(out, result);

        return out;
    }

    //--------------------------------------------------------------------------
    // Methods from ObjectImpl and InvokeHandler
    //--------------------------------------------------------------------------
    public String[] _ids()
    {
        // Returns the shared static array itself, not a copy. Any change a caller makes to it
        // would alter the ids reported by every instance.
        return _type_ids;
    }

    /**
     * Entry point the ORB calls for each incoming request. It returns the stream holding the
     * reply, either the normal reply or the exception reply that a handler has already filled.
     * Declared exceptions from the target never reach this method's catch blocks, because the
     * handlers turn them into exception replies themselves.
     */
    public org.omg.CORBA.portable.OutputStream _invoke( String method,
                                                        org.omg.CORBA.portable.InputStream in,
                                                        org.omg.CORBA.portable.ResponseHandler reply)
        throws org.omg.CORBA.SystemException
    {
        try {
            org.omg.CORBA_2_3.portable.InputStream _in =
                (org.omg.CORBA_2_3.portable.InputStream)in;

            // Branching on the name length first means a call only compares the name against the
            // few operations of that length. For example, "getTaskSummary" has 14 characters, so
            // it reaches case 14, misses "getTaskHistory" and matches on the second comparison.
            switch (method.length()) {
            // The cases have no break. A name whose length matches but whose text does not falls
            // into the next case, where every comparison fails because the lengths now differ, and
            // so on down to default. For example, the 7-letter "remover" misses "newTask", falls
            // through cases 9 to 25 without a match and ends in BAD_OPERATION.
            case 6: // remove
                if (method.equals("remove"))
                    return remove(_in, reply);
            case 7: // newTask
                if (method.equals("newTask"))
                    return newTask(_in, reply);
            case 9: // getDetail, replyTask, closeTask
                if (method.equals("getDetail"))
                    return getDetail(_in, reply);
                if (method.equals("replyTask"))
                    return replyTask(_in, reply);
                if (method.equals("closeTask"))
                    return closeTask(_in, reply);
            case 10: // deleteTask
                if (method.equals("deleteTask"))
                    return deleteTask(_in, reply);
            case 11: // _get_handle, isIdentical, forwardTask
                if (method.equals("_get_handle"))
                    return _get_handle(_in, reply);
                if (method.equals("isIdentical"))
                    return isIdentical(_in, reply);
                if (method.equals("forwardTask"))
                    return forwardTask(_in, reply);
            case 12: // _get_EJBHome
                if (method.equals("_get_EJBHome"))
                    return _get_EJBHome(_in, reply);
            case 14: // getTaskHistory, getTaskSummary, doHouseKeeping
                if (method.equals("getTaskHistory"))
                    return getTaskHistory(_in, reply);
                if (method.equals("getTaskSummary"))
                    return getTaskSummary(_in, reply);
                if (method.equals("doHouseKeeping"))
                    return doHouseKeeping(_in, reply);
            case 15: // _get_primaryKey
                if (method.equals("_get_primaryKey"))
                    return _get_primaryKey(_in, reply);
            case 16: // getDetailForward
                if (method.equals("getDetailForward"))
                    return getDetailForward(_in, reply);
            case 17: // setTaskAttachment, addTaskAttachment
                if (method.equals("setTaskAttachment"))
                    return setTaskAttachment(_in, reply);
                if (method.equals("addTaskAttachment"))
                    return addTaskAttachment(_in, reply);
            case 18: // getTaskAttachments, getAllTaskPriority
                if (method.equals("getTaskAttachments"))
                    return getTaskAttachments(_in, reply);
                if (method.equals("getAllTaskPriority"))
                    return getAllTaskPriority(_in, reply);
            case 21: // getTaskAttachmentData, deleteTaskAttachments, removeTaskAttachments
                if (method.equals("getTaskAttachmentData"))
                    return getTaskAttachmentData(_in, reply);
                if (method.equals("deleteTaskAttachments"))
                    return deleteTaskAttachments(_in, reply);
                if (method.equals("removeTaskAttachments"))
                    return removeTaskAttachments(_in, reply);
            case 25: // getHouseKeepingStatistics
                if (method.equals("getHouseKeepingStatistics"))
                    return getHouseKeepingStatistics(_in, reply);
            // Any name with a length that has no case, or that matches no name in its case, ends
            // here as BAD_OPERATION.
            default:
                throw new org.omg.CORBA.BAD_OPERATION();
            }
        }
        catch(org.omg.CORBA.SystemException ex) {
            throw ex;
        }
        catch(java.lang.Throwable ex) {
            // Every other throwable is wrapped in UnknownException. This covers runtime errors
            // from the target, a ClassCastException from a stream cast, a NullPointerException
            // when no target has been set, and the NoClassDefFoundError from classForName.
            throw new org.omg.CORBA.portable.UnknownException(ex);
        }
    }

    /**
     * Keeps the cached orb field in step with the delegate. Passing null, as deactivate does,
     * clears both.
     */
    public void _set_delegate(org.omg.CORBA.portable.Delegate delegate)
    {
        super._set_delegate(delegate);
        // _orb() needs a delegate, so it is only called when one is present. Otherwise the cache
        // is simply emptied.
        if (delegate != null)
            orb = _orb();
        else
            orb = null;
    }

    //--------------------------------------------------------------------------
    // Methods from interface
    //--------------------------------------------------------------------------
    private org.omg.CORBA.portable.OutputStream addTaskAttachment(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        // The arguments must be read in exactly the order the client wrote them: String,
        // BigDecimal, then UserPreference. Reordering these reads would hand the target mismatched
        // values. Each read_value is given the expected class, loaded on first use through the
        // cached field.
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        java.math.BigDecimal arg1 = (java.math.BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")));
        com.alvilin.core.UserPreference arg2 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        try {
            this.target.addTaskAttachment(arg0, arg1, arg2);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            // A AlraNoException from the target becomes a user exception reply: the repository
            // id string first, then the exception as a value. The same pattern repeats in every
            // task operation below. Other exceptions are not caught here.
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        // addTaskAttachment returns nothing, so success is an empty normal reply.
        return reply.createReply();
    }

    /**
     * The typed array results go through here so that they can be passed to write_value, which
     * takes a Serializable. Java arrays are Serializable, so the cast succeeds for any array, and
     * a null result passes through as null.
     */
    private java.io.Serializable cast_array(java.lang.Object obj)
    {
        return (java.io.Serializable) obj;
    }

/**
 * Resolves a class by name for the cached Class fields.
 */
static Class classForName(String name) {
    try {
        return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
        // A missing class is turned into an Error, which needs no declaration. It reaches _invoke
        // as a Throwable and is wrapped there as UnknownException.
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

    /**
     * Reads the task key string and then the user preference, and asks the target to close that
     * task. Its only result is an empty reply or the AlraNoException reply.
     */
    private org.omg.CORBA.portable.OutputStream closeTask(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        // The String is read as a value, so a null key sent by the client arrives here as null and
        // is passed to the target unchanged.
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.core.UserPreference arg1 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        try {
            this.target.closeTask(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * Detaches the tie from the ORB so that it receives no more requests. Calling it again after
     * the first call does nothing, because _set_delegate(null) has cleared orb.
     */
    public void deactivate()
    {
        if (orb != null) {
            // The ORB must be disconnected before the delegate is dropped. _set_delegate(null)
            // also clears orb, so swapping these two lines would make this call run on a null
            // reference.
            orb.disconnect(this);
            _set_delegate(null);
        }
    }

    /**
     * Same argument layout as closeTask: the task key string, then the user preference.
     */
    private org.omg.CORBA.portable.OutputStream deleteTask(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.core.UserPreference arg1 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        try {
            this.target.deleteTask(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * Takes a single list argument and has no user preference, unlike removeTaskAttachments
     * further down.
     */
    private org.omg.CORBA.portable.OutputStream deleteTaskAttachments(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        // The list is unmarshalled as a serialized value and cast to the List interface. Its
        // element types come from the sender, and this method does not check them.
        java.util.List arg0 = (java.util.List) in.read_value(listClass != null ? listClass : (listClass = classForName("java.util.List")));
        try {
            this.target.deleteTaskAttachments(arg0);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * The only task operation here that takes a primitive argument.
     */
    private org.omg.CORBA.portable.OutputStream doHouseKeeping(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        // read_long reads a CORBA long, which is 32 bits and so maps exactly onto a Java int.
        int arg0 = in.read_long();
        try {
            this.target.doHouseKeeping(arg0);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * Five arguments, read in this order: String, Task, Boolean, primitive boolean,
     * UserPreference. The client must write them in the same order.
     */
    private org.omg.CORBA.portable.OutputStream forwardTask(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.data.Task arg1 = (com.alvilin.data.Task) in.read_value(taskClass != null ? taskClass : (taskClass = classForName("com.alvilin.data.Task")));
        // The boxed Boolean is read as a value and may arrive as null. The primitive boolean on
        // the next line is read directly from the stream and is always true or false.
        java.lang.Boolean arg2 = (java.lang.Boolean) in.read_value(booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
        boolean arg3 = in.read_boolean();
        com.alvilin.core.UserPreference arg4 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        // result is declared outside the try block so that it is still in scope when the normal
        // reply is written after the catch.
        com.alvilin.data.TaskCreationResult result;
        try {
            result = this.target.forwardTask(arg0, arg1, arg2, arg3, arg4);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        // The normal reply is built only after the target call has succeeded. The catch above has
        // already returned its own exception reply, so the two reply kinds are never both created.
        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, taskCreationResultClass != null ? taskCreationResultClass : (taskCreationResultClass = classForName("com.alvilin.data.TaskCreationResult")));
        return out;
    }

    /**
     * Takes no arguments, so nothing is read from in before the target is called.
     */
    private org.omg.CORBA.portable.OutputStream getAllTaskPriority(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.data.TaskPriority[] result;
        try {
            result = this.target.getAllTaskPriority();
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        // The array is written as one value typed as TaskPriority[], so the client receives the
        // whole array in a single read.
        out.write_value(cast_array(result), taskPriorityArrayClass != null ? taskPriorityArrayClass : (taskPriorityArrayClass = classForName("[Lcom.alvilin.data.TaskPriority;")));
        return out;
    }

    /**
     * Here the user preference comes first, ahead of the String and an int. This ordering differs
     * from closeTask and deleteTask, and the client must follow it.
     */
    private org.omg.CORBA.portable.OutputStream getDetail(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.core.UserPreference arg0 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        java.lang.String arg1 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        // The third argument is a CORBA long read as a Java int, as in doHouseKeeping.
        int arg2 = in.read_long();
        com.alvilin.data.Task result;
        try {
            result = this.target.getDetail(arg0, arg1, arg2);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        // A null Task returned by the target is written as a null value, not rejected.
        out.write_value((java.io.Serializable) result, taskClass != null ? taskClass : (taskClass = classForName("com.alvilin.data.Task")));
        return out;
    }

    /**
     * Same leading arguments as getDetail, the preference and the String, but without the int.
     */
    private org.omg.CORBA.portable.OutputStream getDetailForward(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.core.UserPreference arg0 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        java.lang.String arg1 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.data.Task result;
        try {
            result = this.target.getDetailForward(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, taskClass != null ? taskClass : (taskClass = classForName("com.alvilin.data.Task")));
        return out;
    }

    /**
     * Takes no arguments and returns the statistics object written as a value.
     */
    private org.omg.CORBA.portable.OutputStream getHouseKeepingStatistics(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.data.HKStatistics result;
        try {
            result = this.target.getHouseKeepingStatistics();
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, hkStatisticsClass != null ? hkStatisticsClass : (hkStatisticsClass = classForName("com.alvilin.data.HKStatistics")));
        return out;
    }

    /**
     * Returns the target that setTarget stored, or null if setTarget has not been called yet.
     */
    public java.rmi.Remote getTarget()
    {
        return target;
    }

    /**
     * Looks up a single attachment by a BigDecimal argument and returns it as a TaskAttachment
     * value.
     */
    private org.omg.CORBA.portable.OutputStream getTaskAttachmentData(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.math.BigDecimal arg0 = (java.math.BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")));
        com.alvilin.data.TaskAttachment result;
        try {
            result = this.target.getTaskAttachmentData(arg0);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, taskAttachmentClass != null ? taskAttachmentClass : (taskAttachmentClass = classForName("com.alvilin.data.TaskAttachment")));
        return out;
    }

    /**
     * Returns an array of attachments for a String key and user preference. The array goes through
     * cast_array before it is written.
     */
    private org.omg.CORBA.portable.OutputStream getTaskAttachments(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.core.UserPreference arg1 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        com.alvilin.data.TaskAttachment[] result;
        try {
            result = this.target.getTaskAttachments(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value(cast_array(result), taskAttachmentArrayClass != null ? taskAttachmentArrayClass : (taskAttachmentArrayClass = classForName("[Lcom.alvilin.data.TaskAttachment;")));
        return out;
    }

    /**
     * The history is returned as an org.jdom.Document and written as a serialized value, so the
     * client needs the same class available to read it back.
     */
    private org.omg.CORBA.portable.OutputStream getTaskHistory(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.core.UserPreference arg1 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        org.jdom.Document result;
        try {
            result = this.target.getTaskHistory(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        // The Document is cast to Serializable for write_value, and this cast only succeeds if the
        // class implements it.
        out.write_value((java.io.Serializable) result, documentClass != null ? documentClass : (documentClass = classForName("org.jdom.Document")));
        return out;
    }

    /**
     * Reads a BigDecimal and a TimeZone, both as serialized values, then returns an
     * ExtendedTaskSummary.
     */
    private org.omg.CORBA.portable.OutputStream getTaskSummary(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.math.BigDecimal arg0 = (java.math.BigDecimal) in.read_value(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")));
        java.util.TimeZone arg1 = (java.util.TimeZone) in.read_value(timeZoneClass != null ? timeZoneClass : (timeZoneClass = classForName("java.util.TimeZone")));
        com.alvilin.data.ExtendedTaskSummary result;
        try {
            result = this.target.getTaskSummary(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, extendedTaskSummaryClass != null ? extendedTaskSummaryClass : (extendedTaskSummaryClass = classForName("com.alvilin.data.ExtendedTaskSummary")));
        return out;
    }

    /**
     * Unlike the task operations, this is answered by the container wrapper, and a failure has no
     * user-exception reply of its own.
     */
    private org.omg.CORBA.portable.OutputStream isIdentical(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        // The argument is an object reference, not a value, so read_Object is used. The stream
        // turns it into a stub of the given class.
        javax.ejb.EJBObject arg0 = (javax.ejb.EJBObject) in.read_Object(ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass = classForName("javax.ejb.EJBObject")));
        boolean result = ((EJSWrapper) this.target).isIdentical(arg0);

        org.omg.CORBA.portable.OutputStream out = reply.createReply();

        // The result is a primitive, written directly with no class lookup.
        out.write_boolean(result);

        return out;
    }

    /**
     * Reads a Task, a nullable Boolean and a user preference, and returns the TaskCreationResult
     * the same way as replyTask and forwardTask.
     */
    private org.omg.CORBA.portable.OutputStream newTask(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.data.Task arg0 = (com.alvilin.data.Task) in.read_value(taskClass != null ? taskClass : (taskClass = classForName("com.alvilin.data.Task")));
        java.lang.Boolean arg1 = (java.lang.Boolean) in.read_value(booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
        com.alvilin.core.UserPreference arg2 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        com.alvilin.data.TaskCreationResult result;
        try {
            result = this.target.newTask(arg0, arg1, arg2);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, taskCreationResultClass != null ? taskCreationResultClass : (taskCreationResultClass = classForName("com.alvilin.data.TaskCreationResult")));
        return out;
    }

    /**
     * Asks the delegate for its ORB instead of returning the cached field. This relies on a
     * delegate having been set.
     */
    public org.omg.CORBA.ORB orb()
    {
        return _orb();
    }

    /**
     * Connecting registers this tie with the given ORB. The parameter shadows the orb field, so
     * this method does not store the ORB itself.
     */
    public void orb(org.omg.CORBA.ORB orb)
    {
        orb.connect(this);
    }

    /**
     * Removal goes through the container wrapper, not the task interface, and its declared
     * exception is RemoveException rather than AlraNoException.
     */
    private org.omg.CORBA.portable.OutputStream remove(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        try {
            ((EJSWrapper) this.target).remove();
        }
        catch (javax.ejb.RemoveException ex) {
            // This repository id string is written first so that the client can recognize the
            // RemoveException, which follows as a value.
            String id =  "IDL:javax/ejb/RemoveEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * Reads a String, a List and a user preference, in that order. Compare deleteTaskAttachments,
     * which takes only the List.
     */
    private org.omg.CORBA.portable.OutputStream removeTaskAttachments(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        java.util.List arg1 = (java.util.List) in.read_value(listClass != null ? listClass : (listClass = classForName("java.util.List")));
        com.alvilin.core.UserPreference arg2 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        try {
            this.target.removeTaskAttachments(arg0, arg1, arg2);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        return reply.createReply();
    }

    /**
     * Four arguments: the String, Task, nullable Boolean and user preference, in that order. It is
     * like forwardTask without the primitive boolean.
     */
    private org.omg.CORBA.portable.OutputStream replyTask(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        java.lang.String arg0 = (java.lang.String) in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
        com.alvilin.data.Task arg1 = (com.alvilin.data.Task) in.read_value(taskClass != null ? taskClass : (taskClass = classForName("com.alvilin.data.Task")));
        java.lang.Boolean arg2 = (java.lang.Boolean) in.read_value(booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")));
        com.alvilin.core.UserPreference arg3 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        com.alvilin.data.TaskCreationResult result;
        try {
            result = this.target.replyTask(arg0, arg1, arg2, arg3);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, taskCreationResultClass != null ? taskCreationResultClass : (taskCreationResultClass = classForName("com.alvilin.data.TaskCreationResult")));
        return out;
    }

    /**
     * Every handler calls through the target set here. Until this runs, any request ends in a
     * NullPointerException, which _invoke wraps as UnknownException.
     */
    public void setTarget(java.rmi.Remote target)
    {
        // A Remote of any other type fails this cast with ClassCastException, and the previous
        // target is left in place.
        this.target = (EJSRemoteStatelessTask_c2555039) target;
    }

    /**
     * Stores the attachment together with the user preference and returns a BigDecimal, which is
     * written back as a value.
     */
    private org.omg.CORBA.portable.OutputStream setTaskAttachment(
        org.omg.CORBA_2_3.portable.InputStream in,
        org.omg.CORBA.portable.ResponseHandler reply)
        throws java.lang.Throwable
    {
        com.alvilin.data.TaskAttachment arg0 = (com.alvilin.data.TaskAttachment) in.read_value(taskAttachmentClass != null ? taskAttachmentClass : (taskAttachmentClass = classForName("com.alvilin.data.TaskAttachment")));
        com.alvilin.core.UserPreference arg1 = (com.alvilin.core.UserPreference) in.read_value(userPreferenceClass != null ? userPreferenceClass : (userPreferenceClass = classForName("com.alvilin.core.UserPreference")));
        java.math.BigDecimal result;
        try {
            result = this.target.setTaskAttachment(arg0, arg1);
        }
        catch (com.alvilin.core.AlraNoException ex) {
            String id =  "IDL:com/alvilin/core/AlraNoEx:1.0";
            org.omg.CORBA_2_3.portable.OutputStream out =
                (org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();
            out.write_string(id);
            out.write_value((java.io.Serializable) ex, alraNoExceptionClass != null ? alraNoExceptionClass : (alraNoExceptionClass = classForName("com.alvilin.core.AlraNoException")));
            return out;
        }

        org.omg.CORBA_2_3.portable.OutputStream out =
            (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
        out.write_value((java.io.Serializable) result, bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")));
        return out;
    }

    /**
     * Returns the tie itself, since it is both the Tie and the CORBA object.
     */
    public org.omg.CORBA.Object thisObject()
    {
        return this;
    }
}
