/*
 * Stand-in for the application server's EJB container (the host server can't be had):
 * CreateFailureException, thrown by a home's create() when the bean could not be made.
 */
package com.ibm.ejs.container;

import javax.ejb.CreateException;

/**
 * A create() that failed for a reason other than a CreateException or RemoteException; the
 * original failure is the cause.
 */
public class CreateFailureException extends CreateException {

    private static final long serialVersionUID = 1L;

    public CreateFailureException(Throwable cause) {
        super("bean creation failed: " + cause);
        initCause(cause);
    }
}
