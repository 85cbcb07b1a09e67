/*
 * Creates remote task wrappers: create asks the inherited EJSHome for a wrapper and casts it to
 * TaskInterface. It rethrows CreateException and RemoteException unchanged and wraps any other
 * Throwable in CreateFailureException.
 */
package com.alvilin.server.ejb.task;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessTaskHomeBean_c2555039 extends EJSHome {
    static final long serialVersionUID = 61;

    public TaskInterface create() throws java.rmi.RemoteException, javax.ejb.CreateException {
        BeanO beanO = null;
        TaskInterface wrapper = null;
        boolean success = false;
        try {
            wrapper = (TaskInterface) super.createWrapper(null);
            success = true;
        } catch (javax.ejb.CreateException cex) {
            throw cex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (Throwable th) {
            throw new com.ibm.ejs.container.CreateFailureException(th);
        } finally {
            // success stays false on any exception, so createFailure runs with beanO, which is
            // still null here.
            if (!success)
                super.createFailure(beanO);
        }
        return wrapper;
    }

    public EJSStatelessTaskHomeBean_c2555039() throws java.rmi.RemoteException {
        super();
    }
}
