package com.ibm.bpm.wle.api;

import java.util.Arrays;

/**
 * Thrown when a parameter of an API call is missing or invalid; the arguments name the offending
 * parameters.
 */
public class InvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Object[] args;

    public InvalidParameterException(Object[] args) {
        super(buildMessage(args));
        // Copied here and in getArgs, so later changes to either array leave the stored arguments
        // alone.
        this.args = args != null ? args.clone() : new Object[0];
    }

    public InvalidParameterException(Object[] args, Throwable cause) {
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
            return "Invalid parameter";
        // Args {"snapshotId", null} give "Invalid parameter: [snapshotId, null]"; null or empty
        // args give the plain text.
        return "Invalid parameter: " + Arrays.toString(args);
    }
}
