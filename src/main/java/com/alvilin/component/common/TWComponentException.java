package com.alvilin.component.common;

import com.alvilin.core.AlraNoException;

/**
 * Defines an <code>TWComponentException</code> exception.
 * This is a general <code>TWComponent</code> error exception. Keep in mind
 * if the exception object will be passed out of <code>TWComponent</code>
 * deployable classes - to avoid server side classes on the client side of
 * the AAT model, clients should use <code>getMajor</code> and
 * <code>getMinor</code> of the nested exception.
 */
public class TWComponentException extends AlraNoException {

    /**
     * TWComponentException constructor.
     */
    public TWComponentException() {
    }

    /**
     * TWComponentException constructor.
     * @param msg exception message.
     */
    public TWComponentException(String msg) {
        // Plain message; no major or minor keys are set.
        super(msg);
    }

    /**
     * TWComponentException constructor.
     * Consider using <code>AlraNoException.getMajor</code> and
     * <code>getMinor</code>.
     * @param nestedException nested exception.
     */
    public TWComponentException(Throwable nestedException) {
        // Wraps a cause so that clients can read its major and minor keys instead of loading
        // server-only exception classes.
        super(nestedException);
    }

    /**
     * TWComponentException constructor.
     * @param major major error message key in the mls file.
     * @param minor minor error message key in the mls file.
     * @param args array of parameters for the error message.
     */
    public TWComponentException(
        String major, String minor, Object[] args) {

        // major and minor are message keys looked up in the mls file, and args fill their
        // placeholders.
        super(major, minor, args);
    }

    /**
     * TWComponentException constructor.
     * @param messageKey exception message.
     * @param args message arguments
     */
    public TWComponentException(String messageKey, Object[] args) {
        // Single message key with arguments, for errors that have no major/minor pair.
        super(messageKey, args);
    }
}
