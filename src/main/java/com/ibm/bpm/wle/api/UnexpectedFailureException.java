package com.ibm.bpm.wle.api;

import java.util.Arrays;

/**
 * Thrown when an API call fails for a reason the caller cannot correct, typically wrapping the
 * underlying failure; the arguments describe the failing call.
 */
public class UnexpectedFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Object[] args;

    public UnexpectedFailureException(Object[] args) {
        super(buildMessage(args));
        // Copied on the way in and out, so no caller can alter the stored array; a null array
        // becomes empty, which is why getArgs never returns null.
        this.args = args != null ? args.clone() : new Object[0];
    }

    public UnexpectedFailureException(Object[] args, Throwable cause) {
        super(buildMessage(args), cause);
        this.args = args != null ? args.clone() : new Object[0];
    }

    /**
     * The arguments the exception was created with; never null.
     */
    public Object[] getArgs() {
        return args.clone();
    }

    private static String buildMessage(Object[] args) {
        if (args == null || args.length == 0)
            return "Unexpected failure";
        return "Unexpected failure: " + Arrays.toString(args);
    }
}
