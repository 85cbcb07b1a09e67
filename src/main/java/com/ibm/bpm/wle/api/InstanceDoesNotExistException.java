package com.ibm.bpm.wle.api;

import java.util.Arrays;

/**
 * Thrown when an API call names a process instance that does not exist; the arguments identify the
 * instance.
 */
public class InstanceDoesNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Object[] args;

    public InstanceDoesNotExistException(Object[] args) {
        super(buildMessage(args));
        // Copied here and again in getArgs, so neither the creator nor a reader can replace the
        // stored elements; a null array becomes empty.
        this.args = args != null ? args.clone() : new Object[0];
    }

    public InstanceDoesNotExistException(Object[] args, Throwable cause) {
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
            return "Instance does not exist";
        // Args {42} give "Instance does not exist: [42]".
        return "Instance does not exist: " + Arrays.toString(args);
    }
}
