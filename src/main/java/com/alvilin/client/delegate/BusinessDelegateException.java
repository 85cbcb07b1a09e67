package com.alvilin.client.delegate;

import com.alvilin.core.AlraNoException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;

/**
 * Failure of a call made through a business delegate. Wrapper exceptions of the call path
 * (privileged actions, reflection, remote calls) are unwrapped so the cause is the real failure.
 */
public class BusinessDelegateException extends AlraNoException
{
    private static final long serialVersionUID = 1L;

    public BusinessDelegateException()
    {
        super();
    }

    public BusinessDelegateException(String message)
    {
        super(message);
    }

    public BusinessDelegateException(Throwable cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public BusinessDelegateException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BusinessDelegateException(String messageKey, Object[] args)
    {
        super(messageKey, args);
    }

    /**
     * Strips the wrappers the delegate call path adds around the real failure.
     */
    public static Throwable unwrap(Throwable t)
    {
        Throwable current = t;
        // The loop is capped at 16 steps, so a chain of wrappers that loops back cannot spin
        // forever. After the limit, the throwable reached so far is returned. A null t returns
        // null.
        for (int i = 0; i < 16 && current != null; i++)
        {
            Throwable next = null;
            if (current instanceof PrivilegedActionException)
                next = ((PrivilegedActionException) current).getException();
            else if (current instanceof InvocationTargetException)
                next = ((InvocationTargetException) current).getTargetException();
            else if (current instanceof UndeclaredThrowableException)
                next = ((UndeclaredThrowableException) current).getUndeclaredThrowable();
            else if (current instanceof RemoteException && ((RemoteException) current).detail != null)
                next = ((RemoteException) current).detail;
            // Unwrapping stops at a type not listed above, at a wrapper with no inner cause, or at
            // one that names itself. That throwable is the result.
            if (next == null || next == current)
                break;
            current = next;
        }
        return current;
    }

    public static BusinessDelegateException asBusinessDelegateException(Throwable t)
    {
        Throwable cause = unwrap(t);
        // An AlraNoException that is not a BusinessDelegateException is wrapped, not returned. A
        // null t yields one with a null message and a null cause.
        if (cause instanceof BusinessDelegateException)
            return (BusinessDelegateException) cause;
        return new BusinessDelegateException(cause);
    }

    /**
     * @return the AlraNoException behind t, or t wrapped as a BusinessDelegateException
     */
    public static AlraNoException asAlraNoException(Throwable t)
    {
        Throwable cause = unwrap(t);
        if (cause instanceof AlraNoException)
            return (AlraNoException) cause;
        return new BusinessDelegateException(cause);
    }
}
