/*
 * Stand-in for the application server's EJB container (the host server can't be had): the
 * SessionContext the container gives each bean instance.
 */
package com.ibm.ejs.container;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.security.auth.Subject;
import javax.xml.rpc.handler.MessageContext;

import com.ibm.ejs.container.naming.LocalInitialContextFactory;

/**
 * Session context of one bean instance. The caller is the first principal of the JAAS subject the
 * call runs as (Subject.doAs), or the user the thread logged in as through the naming service; a call
 * without either runs as "UNAUTHENTICATED".
 */
@SuppressWarnings({"deprecation", "removal"})
class BeanSessionContext extends BeanContext implements javax.ejb.SessionContext {

    /** Name of the caller of a call that runs without an authenticated subject. */
    static final String UNAUTHENTICATED = "UNAUTHENTICATED";

    private final EJSHome home;
    /** The wrapper (EJB object) of this instance; set for instances that belong to one wrapper. */
    private EJBObject ejbObject;

    BeanSessionContext(EJSHome home) {
        this.home = home;
    }

    void setEJBObject(EJBObject ejbObject) {
        this.ejbObject = ejbObject;
    }

    public EJBHome getEJBHome() {
        return home.getWrapper();
    }

    public EJBLocalHome getEJBLocalHome() {
        throw new IllegalStateException("The bean has no local home");
    }

    /**
     * The caller of the current call: the subject's, else the user the thread logged in as through the naming
     * service.
     */
    public Principal getCallerPrincipal() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject != null) {
            Iterator<Principal> it = subject.getPrincipals().iterator();
            if (it.hasNext()) {
                return it.next();
            }
        }
        if (LocalInitialContextFactory.getThreadLogin() != null) {
            return LocalInitialContextFactory.getThreadLogin();
        }
        return new Principal() {
            public String getName() {
                return UNAUTHENTICATED;
            }

            public String toString() {
                return UNAUTHENTICATED;
            }
        };
    }

    public EJBLocalObject getEJBLocalObject() {
        throw new IllegalStateException("The bean has no local interface");
    }

    /**
     * The remote object of this instance; for a stateless bean, a new remote object of its home.
     */
    public EJBObject getEJBObject() {
        if (ejbObject != null) {
            return ejbObject;
        }
        try {
            return home.createWrapper(null);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the EJB object: " + e, e);
        }
    }

    public MessageContext getMessageContext() {
        throw new IllegalStateException("The bean is not a web service endpoint");
    }

    public <T> T getBusinessObject(Class<T> businessInterface) {
        throw new IllegalStateException("The bean has no business interface");
    }

    public Class getInvokedBusinessInterface() {
        throw new IllegalStateException("The bean has no business interface");
    }

    // Always false in this stub, unlike SessionContext, which throws IllegalStateException outside
    // an asynchronous method returning a Future.
    public boolean wasCancelCalled() {
        return false;
    }
}
