/*
 * Forwards each TaskInterface operation, and the EJBObject operations it inherits, to a bean
 * reached through the CORBA ORB, choosing per call between marshalling over IIOP and calling a
 * colocated servant directly. On the remote path a method writes its arguments into a request
 * stream in parameter order, invokes it, then reads the result from the reply or decodes an
 * application exception by its repository id. On the local path it gets the servant from
 * _servant_preinvoke, passes copies of its object arguments, copies the result or exception back,
 * and finishes with _servant_postinvoke. Each method loops until it returns or throws, and goes
 * round again only after a RemarshalException or a null servant. The only shared state is the
 * static Class cache fields that class$ fills on first use and the _type_ids array that _ids
 * exposes.
 */
package com.alvilin.server.ejb.task;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.HKStatistics;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.jdom.Document;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Relies on the ORB delegate that Stub inherits: _request, _invoke, _orb and the servant calls all
 * go through it, so an instance can make calls only once the ORB has attached a delegate to it.
 */
public class _TaskInterface_Stub extends Stub implements TaskInterface
{
    /**
     * Sets no state of its own; the delegate that every call needs is attached separately, so a
     * freshly built instance cannot yet reach the bean.
     */
    public _TaskInterface_Stub()
    {
    }

    /**
     * Gives the ORB the repository ids this stub claims to support, TaskInterface's first and
     * EJBObject's second; the shared static array itself is returned, so writing into the result
     * would change it for every instance.
     */
    public String[] _ids()
    {
        return _type_ids;
    }

    /**
     * Sends taskID, taskAttachmentTypeID and pref, in that order, and expects no result; the
     * receiving side must read them in the same order or the values land in the wrong parameters.
     */
    public void addTaskAttachment(String taskID, BigDecimal taskAttachmentTypeID, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        // Leaves only by return or throw; the loop comes round again only when a
        // RemarshalException is swallowed below or _servant_preinvoke hands back null.
        while(true)
        {
            // Locality is asked afresh on every pass, so a retry after a null servant can take the
            // remote branch instead.
            if(!Util.isLocal(this))
            {
                // Starts as null so the finally block can pass it to _releaseReply even when no
                // reply stream was ever obtained, a case the CORBA delegate accepts.
                InputStream _is = null;
                try
                {
                    // Inner try: its finally releases the reply before the outer catch maps any
                    // SystemException, so the stream is returned on every way out.
                    try
                    {
                        // The true flag asks for a reply, needed both to learn of success and to
                        // receive AlraNoException; the cast to the CORBA_2_3 stream gives access
                        // to write_value for Java value types.
                        OutputStream _os = (OutputStream)_request("addTaskAttachment", true);
                        // Each Class argument comes from its static cache field and is looked up
                        // through class$ only while that field is still null, so the reflective
                        // lookup happens once per type.
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(taskAttachmentTypeID, (class$java$math$BigDecimal == null ? (class$java$math$BigDecimal = class$("java.math.BigDecimal")) : class$java$math$BigDecimal));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        // The reply stream is not kept because there is no result to read;
                        // reaching the return means the server finished without raising an
                        // exception.
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        // A user exception raised by the server arrives as ApplicationException
                        // whose stream holds the marshalled exception; storing it in _is lets the
                        // finally block release it.
                        _is = (InputStream)_aex.getInputStream();
                        // The repository id comes first in the stream and tells which exception
                        // type the rest of it encodes.
                        String _id = _is.read_string();
                        // Only the AlraNoException repository id is recognised for this
                        // operation. The string must match the id the server writes, character for
                        // character; any other id ends in UnexpectedException.
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        // UnexpectedException is a RemoteException, so an unknown user exception
                        // still fits the throws clause, carrying the id as its message.
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        // Runs after return, throw and the swallowed RemarshalException alike, so
                        // each attempt releases its reply before the loop marshals a fresh
                        // request.
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    // Util.mapSystemException returns the matching RemoteException for a CORBA
                    // system exception such as a communication failure; it returns rather than
                    // throws, hence the throw.
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // Asks the ORB for the servant that handles addTaskAttachment, expecting it to
                // implement TaskInterface; null means the call cannot be served locally at this
                // moment.
                ServantObject _so = _servant_preinvoke("addTaskAttachment", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                // Going round the loop rechecks Util.isLocal rather than calling a servant that is
                // not there.
                if(_so == null)
                    continue;
                try
                {
                    // One copyObjects call copies all three arguments together, keeping RMI
                    // pass-by-value semantics: the servant cannot change the caller's objects, and
                    // references shared between arguments stay shared among the copies.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, taskAttachmentTypeID, pref
                    }, _orb());
                    // The casts follow the array order above: index 0 is taskID, 1 the attachment
                    // type id, 2 pref.
                    String _copy_taskID = (String)_copies[0];
                    BigDecimal _copy_taskAttachmentTypeID = (BigDecimal)_copies[1];
                    UserPreference _copy_pref = (UserPreference)_copies[2];
                    ((TaskInterface)_so.servant).addTaskAttachment(_copy_taskID, _copy_taskAttachmentTypeID, _copy_pref);
                    return;
                }
                catch(Throwable ex)
                {
                    // The exception is copied through the ORB before anything is thrown, so the
                    // caller holds its own copy, as it would after a remote call.
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    // Only AlraNoException is rethrown as itself, matching the remote branch where
                    // it is the one decoded application exception.
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    // Every other throwable, runtime exceptions and errors from the servant
                    // included, goes through Util.wrapException, which yields the exception a
                    // remote caller would see.
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    // Must pair with the successful _servant_preinvoke above; the finally makes
                    // that hold on return and on every thrown exception.
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Resolves a class by its binary name with Class.forName; every static cache field in the
     * class is filled through it the first time its type is needed.
     */
    static Class class$(String s)
    {
        try
        {
            // Array types pass through here too, named in the bracketed JVM form such as the
            // TaskPriority array name, which Class.forName accepts.
            return Class.forName(s);
        }
        catch(ClassNotFoundException cnfe)
        {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with
            // the same message, so callers of class$ need no catch and a class absent at run time
            // fails the stub call outright.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Sends taskID then pref and returns nothing; apart from the operation name and argument list
     * it follows the same retry, release and exception rules as addTaskAttachment.
     */
    public void closeTask(String taskID, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // The operation name string is what the server dispatches on, so it has to
                        // match the name the servant side expects for closeTask exactly.
                        OutputStream _os = (OutputStream)_request("closeTask", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        // No result is read; finishing without ApplicationException or
                        // SystemException means the server completed the close.
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        // AlraNoException is the only application exception decoded for this
                        // call.
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // Requests the local servant for closeTask with TaskInterface as the expected
                // type, because closeTask is declared there rather than on EJBObject.
                ServantObject _so = _servant_preinvoke("closeTask", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // taskID and pref are copied together so the servant works on its own copies.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    UserPreference _copy_pref = (UserPreference)_copies[1];
                    ((TaskInterface)_so.servant).closeTask(_copy_taskID, _copy_pref);
                    return;
                }
                catch(Throwable ex)
                {
                    // Copying first means the exception object the servant threw is not the one
                    // handed to the caller.
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    // Releases the servant obtained for this call whether closeTask returned or
                    // threw.
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Same wire shape as closeTask, taskID then pref with no result; only the operation name
     * differs, so the server tells the two apart by that string alone.
     */
    public void deleteTask(String taskID, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // A misspelt name here would reach the server as an unknown operation, not
                        // as a deleteTask call.
                        OutputStream _os = (OutputStream)_request("deleteTask", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        // Nothing comes back on success; an AlraNoException from the server
                        // surfaces through the catch below.
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        // Any repository id other than AlraNoException's becomes
                        // UnexpectedException.
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // The local servant is asked for by the same operation name as the remote request,
                // keeping both paths aimed at the same method.
                ServantObject _so = _servant_preinvoke("deleteTask", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // Copies the two object arguments in parameter order, taskID first, then pref.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    UserPreference _copy_pref = (UserPreference)_copies[1];
                    ((TaskInterface)_so.servant).deleteTask(_copy_taskID, _copy_pref);
                    return;
                }
                catch(Throwable ex)
                {
                    // The copy taken here is what the instanceof test below examines and what the
                    // caller finally receives.
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends only the list of ids and returns nothing; unlike most operations here it carries no
     * UserPreference.
     */
    public void deleteTaskAttachments(List loids)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("deleteTaskAttachments", true);
                        // write_value takes a Serializable, so the List is cast; a List whose
                        // class is not Serializable fails here with ClassCastException, which is
                        // not a SystemException and so leaves the method without mapping.
                        _os.write_value((Serializable)loids, (class$java$util$List == null ? (class$java$util$List = class$("java.util.List")) : class$java$util$List));
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        // Same decoding as the other operations: id first, then the
                        // AlraNoException body if the id matches.
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("deleteTaskAttachments", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                // A null servant sends control back to the locality check, where the remote branch
                // may now be chosen.
                if(_so == null)
                    continue;
                try
                {
                    // A single argument needs only copyObject; the servant gets a copy rather than
                    // the caller's own list.
                    List _copy_loids = (List)Util.copyObject(loids, _orb());
                    ((TaskInterface)_so.servant).deleteTaskAttachments(_copy_loids);
                    return;
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Takes a single int and nothing else; being a primitive, it is written directly rather than
     * as a value type.
     */
    public void doHouseKeeping(int maxActiveDuration)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // Writing only a primitive needs no write_value, so the plain portable
                        // OutputStream suffices and no CORBA_2_3 cast is made.
                        org.omg.CORBA.portable.OutputStream _os = _request("doHouseKeeping", true);
                        // A Java int maps to the 32-bit IDL long, so every value from
                        // Integer.MIN_VALUE to Integer.MAX_VALUE arrives unchanged.
                        _os.write_long(maxActiveDuration);
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        // The cast to the CORBA_2_3 stream is needed here, unlike on the request
                        // side, because the exception body is read with read_value.
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("doHouseKeeping", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                // As elsewhere, null from _servant_preinvoke means no local call is made this
                // pass.
                if(_so == null)
                    continue;
                // Nothing is copied before the call: maxActiveDuration is a primitive, already
                // passed by value.
                try
                {
                    ((TaskInterface)_so.servant).doHouseKeeping(maxActiveDuration);
                    return;
                }
                catch(Throwable ex)
                {
                    // The housekeeping servant's exception is copied like any other before being
                    // tested and rethrown.
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends five arguments in parameter order and reads back a TaskCreationResult; the boxed
     * Boolean travels as a Java value type, while the primitive bFastForward travels as a plain
     * IDL boolean.
     */
    public TaskCreationResult forwardTask(String taskID, Task presetValues, Boolean bRefreshWhenAccepted, boolean bFastForward, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // Starts the forwardTask request; the stream is a CORBA_2_3 one because
                        // four of the five arguments are value types.
                        OutputStream _os = (OutputStream)_request("forwardTask", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(presetValues, (class$com$alvilin$data$Task == null ? (class$com$alvilin$data$Task = class$("com.alvilin.data.Task")) : class$com$alvilin$data$Task));
                        _os.write_value(bRefreshWhenAccepted, (class$java$lang$Boolean == null ? (class$java$lang$Boolean = class$("java.lang.Boolean")) : class$java$lang$Boolean));
                        // Written between the two value arguments, matching its place in the
                        // parameter list, so the server reads a bare boolean at this position.
                        _os.write_boolean(bFastForward);
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        // Unlike the void operations, the reply stream is kept in _is so the
                        // result can be read from it and the finally block can release it
                        // afterwards.
                        _is = (InputStream)_invoke(_os);
                        // The result is read before the finally block runs, so the stream is still
                        // open while read_value works on it.
                        return (TaskCreationResult)_is.read_value((class$com$alvilin$data$TaskCreationResult == null ? (class$com$alvilin$data$TaskCreationResult = class$("com.alvilin.data.TaskCreationResult")) : class$com$alvilin$data$TaskCreationResult));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("forwardTask", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // bFastForward is left out of the copy array because a primitive needs no
                    // copying; the four objects are copied in parameter order.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, presetValues, bRefreshWhenAccepted, pref
                    }, _orb());
                    // Indices 0 to 3 match taskID, presetValues, bRefreshWhenAccepted and pref as
                    // placed in the array.
                    String _copy_taskID = (String)_copies[0];
                    Task _copy_presetValues = (Task)_copies[1];
                    Boolean _copy_bRefreshWhenAccepted = (Boolean)_copies[2];
                    UserPreference _copy_pref = (UserPreference)_copies[3];
                    // The servant's result is copied as well, so the caller and the servant never
                    // share the same TaskCreationResult object.
                    return (TaskCreationResult)Util.copyObject(((TaskInterface)_so.servant).forwardTask(_copy_taskID, _copy_presetValues, _copy_bRefreshWhenAccepted, bFastForward, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Takes no arguments and returns an array of TaskPriority, read from the reply as one value.
     */
    public TaskPriority[] getAllTaskPriority()
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // With nothing to write, the fresh request stream goes straight into
                        // _invoke and the reply is kept for reading.
                        _is = (InputStream)_invoke(_request("getAllTaskPriority", true));
                        // The array type is resolved through class$ by its bracketed JVM name and
                        // cached in its own array$ field.
                        return (TaskPriority[])_is.read_value((array$Lcom$alvilin$data$TaskPriority == null ? (array$Lcom$alvilin$data$TaskPriority = class$("[Lcom.alvilin.data.TaskPriority;")) : array$Lcom$alvilin$data$TaskPriority));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getAllTaskPriority", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // The array the servant returns is copied as a whole, so the caller gets its
                    // own array rather than the servant's.
                    return (TaskPriority[])Util.copyObject(((TaskInterface)_so.servant).getAllTaskPriority(), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Arguments go in the order pref, taskID, type, which differs from the taskID-first order of
     * closeTask and its kin; the int type travels as an IDL long.
     */
    public Task getDetail(UserPreference pref, String taskID, int type)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getDetail", true);
                        // pref is written first here, so the server side must read it first for
                        // this operation.
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        // type follows the two value arguments as a 32-bit IDL long.
                        _os.write_long(type);
                        _is = (InputStream)_invoke(_os);
                        // The Task is read back as a value type from the reply before the finally
                        // block releases it.
                        return (Task)_is.read_value((class$com$alvilin$data$Task == null ? (class$com$alvilin$data$Task = class$("com.alvilin.data.Task")) : class$com$alvilin$data$Task));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getDetail", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // Only pref and taskID are copied, in that order; type, an int, is passed
                    // straight to the servant.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        pref, taskID
                    }, _orb());
                    UserPreference _copy_pref = (UserPreference)_copies[0];
                    String _copy_taskID = (String)_copies[1];
                    // The Task returned by the servant is copied before the caller sees it.
                    return (Task)Util.copyObject(((TaskInterface)_so.servant).getDetail(_copy_pref, _copy_taskID, type), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Like getDetail without the int: pref then taskID are sent and a Task is read back.
     */
    public Task getDetailForward(UserPreference pref, String taskID)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getDetailForward", true);
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _is = (InputStream)_invoke(_os);
                        // Reads the Task value from the reply; a mismatch in what the server wrote
                        // shows up here as a marshalling failure.
                        return (Task)_is.read_value((class$com$alvilin$data$Task == null ? (class$com$alvilin$data$Task = class$("com.alvilin.data.Task")) : class$com$alvilin$data$Task));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // Requests the servant under the getDetailForward name, distinct from getDetail
                // even though the argument shapes overlap.
                ServantObject _so = _servant_preinvoke("getDetailForward", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    Object _copies[] = Util.copyObjects(new Object[] {
                        pref, taskID
                    }, _orb());
                    UserPreference _copy_pref = (UserPreference)_copies[0];
                    String _copy_taskID = (String)_copies[1];
                    // Both the arguments and the returned Task pass through ORB copies on the
                    // local path.
                    return (Task)Util.copyObject(((TaskInterface)_so.servant).getDetailForward(_copy_pref, _copy_taskID), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Inherited from EJBObject and sent under the attribute-style operation name _get_EJBHome; it
     * declares no application exceptions, so any repository id in a user exception ends as
     * UnexpectedException.
     */
    public EJBHome getEJBHome()
        throws RemoteException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                // The plain portable InputStream is enough because the home arrives as an object
                // reference, not a Java value type.
                org.omg.CORBA.portable.InputStream _is = null;
                try
                {
                    try
                    {
                        _is = _invoke(_request("_get_EJBHome", true));
                        // read_Object with the EJBHome class reads an object reference and returns
                        // it in a form that can be cast to EJBHome.
                        return (EJBHome)_is.read_Object(class$javax$ejb$EJBHome == null ? (class$javax$ejb$EJBHome = class$("javax.ejb.EJBHome")) : class$javax$ejb$EJBHome);
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = _aex.getInputStream();
                        // The id is read only to put into the UnexpectedException; no id is
                        // compared, since there is no declared user exception to decode.
                        String _id = _is.read_string();
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // The servant is requested as an EJBObject, the interface that declares
                // getEJBHome.
                ServantObject _so = _servant_preinvoke("_get_EJBHome", (class$javax$ejb$EJBObject == null ? (class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")) : class$javax$ejb$EJBObject));
                if(_so == null)
                    continue;
                try
                {
                    // The home returned by the servant passes through copyObject before it reaches
                    // the caller, as on every local result.
                    return (EJBHome)Util.copyObject(((EJBObject)_so.servant).getEJBHome(), _orb());
                }
                catch(Throwable ex)
                {
                    // Every exception is copied and wrapped; there is no checked application
                    // exception to pass through unchanged.
                    throw Util.wrapException((Throwable)Util.copyObject(ex, _orb()));
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Inherited from EJBObject and sent as _get_handle; the result is read with
     * read_abstract_interface, which accepts either an object reference or a value.
     */
    public Handle getHandle()
        throws RemoteException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // No arguments are written, so the request goes straight to _invoke.
                        _is = (InputStream)_invoke(_request("_get_handle", true));
                        // Handle is read as an abstract interface rather than with read_value or
                        // read_Object, matching how the server writes it.
                        return (Handle)_is.read_abstract_interface(class$javax$ejb$Handle == null ? (class$javax$ejb$Handle = class$("javax.ejb.Handle")) : class$javax$ejb$Handle);
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        // Any user exception for this call becomes UnexpectedException with its
                        // repository id.
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // Requested as EJBObject, where getHandle is declared.
                ServantObject _so = _servant_preinvoke("_get_handle", (class$javax$ejb$EJBObject == null ? (class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")) : class$javax$ejb$EJBObject));
                if(_so == null)
                    continue;
                try
                {
                    // The Handle from the servant is copied before being returned.
                    return (Handle)Util.copyObject(((EJBObject)_so.servant).getHandle(), _orb());
                }
                catch(Throwable ex)
                {
                    throw Util.wrapException((Throwable)Util.copyObject(ex, _orb()));
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Takes no arguments. Only the result value and AlraNoException can come back.
     */
    public HKStatistics getHouseKeepingStatistics()
        throws RemoteException, AlraNoException
    {
        // Same loop as the other operations; leaves only by returning the statistics or throwing.
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // No arguments are written; the request goes straight to _invoke and the
                        // reply holds the HKStatistics value.
                        _is = (InputStream)_invoke(_request("getHouseKeepingStatistics", true));
                        // The value is read while _is is still open; the finally block releases it
                        // afterwards.
                        return (HKStatistics)_is.read_value((class$com$alvilin$data$HKStatistics == null ? (class$com$alvilin$data$HKStatistics = class$("com.alvilin.data.HKStatistics")) : class$com$alvilin$data$HKStatistics));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getHouseKeepingStatistics", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // The statistics object is copied through the ORB so the caller does not hold
                    // the servant's instance.
                    return (HKStatistics)Util.copyObject(((TaskInterface)_so.servant).getHouseKeepingStatistics(), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Inherited from EJBObject and sent as _get_primaryKey; the key's type is not fixed, so it
     * comes back as a CORBA any.
     */
    public Object getPrimaryKey()
        throws RemoteException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                org.omg.CORBA.portable.InputStream _is = null;
                try
                {
                    try
                    {
                        _is = _invoke(_request("_get_primaryKey", true));
                        // Util.readAny turns the any in the reply into a Java object of whatever
                        // type the server wrote.
                        return Util.readAny(_is);
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = _aex.getInputStream();
                        String _id = _is.read_string();
                        // As with the other EJBObject operations, any user exception is reported
                        // only as UnexpectedException.
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("_get_primaryKey", (class$javax$ejb$EJBObject == null ? (class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")) : class$javax$ejb$EJBObject));
                if(_so == null)
                    continue;
                try
                {
                    // The servant's key is copied so the caller does not hold the servant's own
                    // object.
                    return Util.copyObject(((EJBObject)_so.servant).getPrimaryKey(), _orb());
                }
                catch(Throwable ex)
                {
                    throw Util.wrapException((Throwable)Util.copyObject(ex, _orb()));
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends one BigDecimal attachment id and reads back a single TaskAttachment.
     */
    public TaskAttachment getTaskAttachmentData(BigDecimal lAttachmentID)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getTaskAttachmentData", true);
                        // The id travels as a Java value type, BigDecimal having no IDL primitive
                        // counterpart.
                        _os.write_value(lAttachmentID, (class$java$math$BigDecimal == null ? (class$java$math$BigDecimal = class$("java.math.BigDecimal")) : class$java$math$BigDecimal));
                        _is = (InputStream)_invoke(_os);
                        // The attachment is read from the reply as a value type before the stream
                        // is released.
                        return (TaskAttachment)_is.read_value((class$com$alvilin$data$TaskAttachment == null ? (class$com$alvilin$data$TaskAttachment = class$("com.alvilin.data.TaskAttachment")) : class$com$alvilin$data$TaskAttachment));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getTaskAttachmentData", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // With one object argument, copyObject is used instead of copyObjects.
                    BigDecimal _copy_lAttachmentID = (BigDecimal)Util.copyObject(lAttachmentID, _orb());
                    // The attachment returned by the servant is copied too.
                    return (TaskAttachment)Util.copyObject(((TaskInterface)_so.servant).getTaskAttachmentData(_copy_lAttachmentID), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends taskID then pref and reads back an array of TaskAttachment, its array type cached in
     * array$Lcom$alvilin$data$TaskAttachment.
     */
    public TaskAttachment[] getTaskAttachments(String taskID, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getTaskAttachments", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _is = (InputStream)_invoke(_os);
                        // The whole array is one value in the reply, read with the cached array
                        // class.
                        return (TaskAttachment[])_is.read_value((array$Lcom$alvilin$data$TaskAttachment == null ? (array$Lcom$alvilin$data$TaskAttachment = class$("[Lcom.alvilin.data.TaskAttachment;")) : array$Lcom$alvilin$data$TaskAttachment));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getTaskAttachments", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    UserPreference _copy_pref = (UserPreference)_copies[1];
                    // The returned array is copied as a whole before the caller gets it.
                    return (TaskAttachment[])Util.copyObject(((TaskInterface)_so.servant).getTaskAttachments(_copy_taskID, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Returns an org.jdom.Document carried as a Java value type, so reading it needs the Document
     * class available to the caller.
     */
    public Document getTaskHistory(String taskID, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getTaskHistory", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _is = (InputStream)_invoke(_os);
                        // The Document is unmarshalled from the reply by read_value using its
                        // cached class.
                        return (Document)_is.read_value((class$org$jdom$Document == null ? (class$org$jdom$Document = class$("org.jdom.Document")) : class$org$jdom$Document));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getTaskHistory", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    UserPreference _copy_pref = (UserPreference)_copies[1];
                    // The servant's Document is copied, so changes the caller makes do not reach
                    // the servant's instance.
                    return (Document)Util.copyObject(((TaskInterface)_so.servant).getTaskHistory(_copy_taskID, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Identifies the task by a BigDecimal rather than the String id other operations take, and
     * sends a TimeZone after it.
     */
    public ExtendedTaskSummary getTaskSummary(BigDecimal taskId, TimeZone timeZone)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("getTaskSummary", true);
                        _os.write_value(taskId, (class$java$math$BigDecimal == null ? (class$java$math$BigDecimal = class$("java.math.BigDecimal")) : class$java$math$BigDecimal));
                        // The TimeZone goes as a Java value type, marshalled after the id.
                        _os.write_value(timeZone, (class$java$util$TimeZone == null ? (class$java$util$TimeZone = class$("java.util.TimeZone")) : class$java$util$TimeZone));
                        _is = (InputStream)_invoke(_os);
                        // The ExtendedTaskSummary is read back as a value type from the reply.
                        return (ExtendedTaskSummary)_is.read_value((class$com$alvilin$data$ExtendedTaskSummary == null ? (class$com$alvilin$data$ExtendedTaskSummary = class$("com.alvilin.data.ExtendedTaskSummary")) : class$com$alvilin$data$ExtendedTaskSummary));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("getTaskSummary", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // Copies taskId and timeZone together, index 0 the id and index 1 the zone.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskId, timeZone
                    }, _orb());
                    BigDecimal _copy_taskId = (BigDecimal)_copies[0];
                    TimeZone _copy_timeZone = (TimeZone)_copies[1];
                    // The summary returned by the servant is copied before it is returned.
                    return (ExtendedTaskSummary)Util.copyObject(((TaskInterface)_so.servant).getTaskSummary(_copy_taskId, _copy_timeZone), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Inherited from EJBObject; sends obj to the server for comparison with this bean and reads
     * back one boolean.
     */
    public boolean isIdentical(EJBObject obj)
        throws RemoteException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                org.omg.CORBA.portable.InputStream _is = null;
                try
                {
                    try
                    {
                        org.omg.CORBA.portable.OutputStream _os = _request("isIdentical", true);
                        // obj is written as a remote object reference through
                        // Util.writeRemoteObject, not as a value.
                        Util.writeRemoteObject(_os, obj);
                        _is = _invoke(_os);
                        // The result is a bare IDL boolean, read with read_boolean rather than
                        // read_value.
                        return _is.read_boolean();
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = _aex.getInputStream();
                        String _id = _is.read_string();
                        // No user exception is declared here, so every id becomes
                        // UnexpectedException.
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("isIdentical", (class$javax$ejb$EJBObject == null ? (class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")) : class$javax$ejb$EJBObject));
                if(_so == null)
                    continue;
                try
                {
                    // obj is copied through the ORB before the servant sees it, as with every
                    // object argument on the local path.
                    EJBObject _copy_obj = (EJBObject)Util.copyObject(obj, _orb());
                    // The boolean result needs no copying and is returned directly.
                    return ((EJBObject)_so.servant).isIdentical(_copy_obj);
                }
                catch(Throwable ex)
                {
                    throw Util.wrapException((Throwable)Util.copyObject(ex, _orb()));
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends presetValues, bRefreshWhenAccepted and pref and reads back a TaskCreationResult;
     * unlike forwardTask and replyTask it names no existing task.
     */
    public TaskCreationResult newTask(Task presetValues, Boolean bRefreshWhenAccepted, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("newTask", true);
                        _os.write_value(presetValues, (class$com$alvilin$data$Task == null ? (class$com$alvilin$data$Task = class$("com.alvilin.data.Task")) : class$com$alvilin$data$Task));
                        _os.write_value(bRefreshWhenAccepted, (class$java$lang$Boolean == null ? (class$java$lang$Boolean = class$("java.lang.Boolean")) : class$java$lang$Boolean));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        // The reply is kept in _is so the TaskCreationResult can be read from it.
                        _is = (InputStream)_invoke(_os);
                        return (TaskCreationResult)_is.read_value((class$com$alvilin$data$TaskCreationResult == null ? (class$com$alvilin$data$TaskCreationResult = class$("com.alvilin.data.TaskCreationResult")) : class$com$alvilin$data$TaskCreationResult));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("newTask", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // The three object arguments are copied together in parameter order.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        presetValues, bRefreshWhenAccepted, pref
                    }, _orb());
                    Task _copy_presetValues = (Task)_copies[0];
                    Boolean _copy_bRefreshWhenAccepted = (Boolean)_copies[1];
                    UserPreference _copy_pref = (UserPreference)_copies[2];
                    // The servant's TaskCreationResult is copied before being returned.
                    return (TaskCreationResult)Util.copyObject(((TaskInterface)_so.servant).newTask(_copy_presetValues, _copy_bRefreshWhenAccepted, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Inherited from EJBObject. Its only declared application exception is RemoveException, not
     * AlraNoException.
     */
    public void remove()
        throws RemoteException, RemoveException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        // Nothing is read from the reply of a successful remove, as nothing is
                        // returned.
                        _invoke(_request("remove", true));
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        // Only the RemoveException repository id is decoded. Any other id,
                        // AlraNoException's included, ends in UnexpectedException here.
                        if(_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
                            throw (RemoveException)_is.read_value((class$javax$ejb$RemoveException == null ? (class$javax$ejb$RemoveException = class$("javax.ejb.RemoveException")) : class$javax$ejb$RemoveException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                // Requested as EJBObject, where remove is declared.
                ServantObject _so = _servant_preinvoke("remove", (class$javax$ejb$EJBObject == null ? (class$javax$ejb$EJBObject = class$("javax.ejb.EJBObject")) : class$javax$ejb$EJBObject));
                if(_so == null)
                    continue;
                try
                {
                    ((EJBObject)_so.servant).remove();
                    return;
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    // Mirrors the remote branch: RemoveException passes through as itself,
                    // anything else is wrapped.
                    if(exCopy instanceof RemoveException)
                        throw (RemoveException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends taskID, the list of ids and pref and returns nothing; the list carries the same
     * Serializable requirement as in deleteTaskAttachments.
     */
    public void removeTaskAttachments(String taskID, List loids, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("removeTaskAttachments", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        // The list is cast to Serializable for write_value and sits between taskID
                        // and pref on the wire.
                        _os.write_value((Serializable)loids, (class$java$util$List == null ? (class$java$util$List = class$("java.util.List")) : class$java$util$List));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _invoke(_os);
                        return;
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("removeTaskAttachments", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // Here the list is copied together with taskID and pref, so any aliasing
                    // between the list and the other arguments is kept in the copies.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, loids, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    // Index 1 is the list, matching its place in the copy array.
                    List _copy_loids = (List)_copies[1];
                    UserPreference _copy_pref = (UserPreference)_copies[2];
                    ((TaskInterface)_so.servant).removeTaskAttachments(_copy_taskID, _copy_loids, _copy_pref);
                    return;
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends taskID, the parent Task, bRefreshWhenAccepted and pref and reads back a
     * TaskCreationResult; its wire shape matches forwardTask without the primitive bFastForward.
     */
    public TaskCreationResult replyTask(String taskID, Task parent, Boolean bRefreshWhenAccepted, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("replyTask", true);
                        _os.write_value(taskID, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));
                        // The parent Task is written as a value type straight after taskID.
                        _os.write_value(parent, (class$com$alvilin$data$Task == null ? (class$com$alvilin$data$Task = class$("com.alvilin.data.Task")) : class$com$alvilin$data$Task));
                        _os.write_value(bRefreshWhenAccepted, (class$java$lang$Boolean == null ? (class$java$lang$Boolean = class$("java.lang.Boolean")) : class$java$lang$Boolean));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _is = (InputStream)_invoke(_os);
                        // The result is read from the kept reply before the finally block releases
                        // it.
                        return (TaskCreationResult)_is.read_value((class$com$alvilin$data$TaskCreationResult == null ? (class$com$alvilin$data$TaskCreationResult = class$("com.alvilin.data.TaskCreationResult")) : class$com$alvilin$data$TaskCreationResult));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("replyTask", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    // All four arguments are objects, so every one of them goes into the copy
                    // array.
                    Object _copies[] = Util.copyObjects(new Object[] {
                        taskID, parent, bRefreshWhenAccepted, pref
                    }, _orb());
                    String _copy_taskID = (String)_copies[0];
                    Task _copy_parent = (Task)_copies[1];
                    Boolean _copy_bRefreshWhenAccepted = (Boolean)_copies[2];
                    UserPreference _copy_pref = (UserPreference)_copies[3];
                    // The result is copied before the caller sees it.
                    return (TaskCreationResult)Util.copyObject(((TaskInterface)_so.servant).replyTask(_copy_taskID, _copy_parent, _copy_bRefreshWhenAccepted, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Sends a TaskAttachment with pref and reads back a BigDecimal, which the reply carries as a
     * Java value type rather than an IDL primitive.
     */
    public BigDecimal setTaskAttachment(TaskAttachment theTaskAttachment, UserPreference pref)
        throws RemoteException, AlraNoException
    {
        while(true)
        {
            if(!Util.isLocal(this))
            {
                InputStream _is = null;
                try
                {
                    try
                    {
                        OutputStream _os = (OutputStream)_request("setTaskAttachment", true);
                        // The attachment comes first, then pref, the order the server reads them
                        // in.
                        _os.write_value(theTaskAttachment, (class$com$alvilin$data$TaskAttachment == null ? (class$com$alvilin$data$TaskAttachment = class$("com.alvilin.data.TaskAttachment")) : class$com$alvilin$data$TaskAttachment));
                        _os.write_value(pref, (class$com$alvilin$core$UserPreference == null ? (class$com$alvilin$core$UserPreference = class$("com.alvilin.core.UserPreference")) : class$com$alvilin$core$UserPreference));
                        _is = (InputStream)_invoke(_os);
                        // The BigDecimal is read from the reply as a value type with its cached
                        // class.
                        return (BigDecimal)_is.read_value((class$java$math$BigDecimal == null ? (class$java$math$BigDecimal = class$("java.math.BigDecimal")) : class$java$math$BigDecimal));
                    }
                    catch(ApplicationException _aex)
                    {
                        _is = (InputStream)_aex.getInputStream();
                        String _id = _is.read_string();
                        if(_id.equals("IDL:com/alvilin/core/AlraNoEx:1.0"))
                            throw (AlraNoException)_is.read_value((class$com$alvilin$core$AlraNoException == null ? (class$com$alvilin$core$AlraNoException = class$("com.alvilin.core.AlraNoException")) : class$com$alvilin$core$AlraNoException));
                        throw new UnexpectedException(_id);
                    }
                    catch(RemarshalException _rx)
                    {
                        // the request has to be sent again
                    }
                    finally
                    {
                        _releaseReply(_is);
                    }
                }
                catch(SystemException ex)
                {
                    throw Util.mapSystemException(ex);
                }
            }
            else
            {
                ServantObject _so = _servant_preinvoke("setTaskAttachment", (class$com$alvilin$server$ejb$task$TaskInterface == null ? (class$com$alvilin$server$ejb$task$TaskInterface = class$("com.alvilin.server.ejb.task.TaskInterface")) : class$com$alvilin$server$ejb$task$TaskInterface));
                if(_so == null)
                    continue;
                try
                {
                    Object _copies[] = Util.copyObjects(new Object[] {
                        theTaskAttachment, pref
                    }, _orb());
                    TaskAttachment _copy_theTaskAttachment = (TaskAttachment)_copies[0];
                    UserPreference _copy_pref = (UserPreference)_copies[1];
                    // The returned BigDecimal passes through copyObject like every other local
                    // result.
                    return (BigDecimal)Util.copyObject(((TaskInterface)_so.servant).setTaskAttachment(_copy_theTaskAttachment, _copy_pref), _orb());
                }
                catch(Throwable ex)
                {
                    Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
                    if(exCopy instanceof AlraNoException)
                        throw (AlraNoException)exCopy;
                    throw Util.wrapException(exCopy);
                }
                finally
                {
                    _servant_postinvoke(_so);
                }
            }
        }
    }

    /**
     * Repository ids in RMI form, handed out by _ids; TaskInterface's id comes before EJBObject's.
     */
    private static final String _type_ids[] = {
        "RMI:com.alvilin.server.ejb.task.TaskInterface:0000000000000000", "RMI:javax.ejb.EJBObject:0000000000000000"
    };
    /**
     * Each of these fields caches one Class for the stub methods: null until class$ first resolves
     * it, then reused by every later call; they are written without locking, so two threads may
     * both look a class up and each stores the result of the same lookup.
     */
    static Class class$javax$ejb$EJBHome;
    static Class class$javax$ejb$EJBObject;
    static Class class$javax$ejb$RemoveException;
    static Class class$javax$ejb$Handle;
    static Class class$com$alvilin$core$UserPreference;
    static Class class$java$lang$String;
    static Class class$com$alvilin$data$Task;
    static Class class$com$alvilin$core$AlraNoException;
    static Class class$com$alvilin$server$ejb$task$TaskInterface;
    static Class class$java$lang$Boolean;
    static Class class$com$alvilin$data$TaskCreationResult;
    /**
     * Holds an array type, looked up by its bracketed JVM name rather than a plain class name.
     */
    static Class array$Lcom$alvilin$data$TaskAttachment;
    static Class class$java$math$BigDecimal;
    static Class class$com$alvilin$data$TaskAttachment;
    static Class class$java$util$List;
    static Class class$org$jdom$Document;
    /**
     * The second array type cache, used only by getAllTaskPriority.
     */
    static Class array$Lcom$alvilin$data$TaskPriority;
    static Class class$java$util$TimeZone;
    static Class class$com$alvilin$data$ExtendedTaskSummary;
    /**
     * Used only by getHouseKeepingStatistics, on the remote path when reading its result.
     */
    static Class class$com$alvilin$data$HKStatistics;
}
