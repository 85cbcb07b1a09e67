/*
 * Stand-in for the application server's EJB container (the host server can't be had):
 * EJSDeployedSupport, the per-call record a wrapper passes from preInvoke to postInvoke.
 */
package com.ibm.ejs.container;

/**
 * State of one call through a wrapper: the bean instance serving it and the exception the bean
 * raised, if any.
 */
public class EJSDeployedSupport {

    BeanO beanO;
    private Exception checkedException;
    private Throwable uncheckedException;

    /**
     * Records an application exception (one the method declares); it goes to the caller as it
     * is.
     */
    public void setCheckedException(Exception ex) {
        this.checkedException = ex;
    }

    /**
     * Records a system failure (a RemoteException, runtime exception or error); postInvoke turns
     * it into a RemoteException for the caller.
     */
    public void setUncheckedException(Throwable ex) {
        this.uncheckedException = ex;
    }

    public Exception getCheckedException() {
        return checkedException;
    }

    public Throwable getUncheckedException() {
        return uncheckedException;
    }

    void reset() {
        beanO = null;
        checkedException = null;
        uncheckedException = null;
    }
}
