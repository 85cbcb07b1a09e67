/*
 * Stand-in for the application server's EJB container (the host server can't be had): what the
 * contexts the container gives bean instances (session and message-driven beans) have in common.
 */
package com.ibm.ejs.container;

import java.security.Identity;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

/**
 * The part of a bean instance's context that is the same for each kind of bean.
 */
@SuppressWarnings({"deprecation", "removal"})
abstract class BeanContext implements EJBContext {

    private boolean rollbackOnly;
    private final Map<String, Object> contextData = new HashMap<String, Object>();

    public Properties getEnvironment() {
        return new Properties();
    }

    public Identity getCallerIdentity() {
        throw new UnsupportedOperationException("getCallerIdentity is not supported; use getCallerPrincipal");
    }

    public boolean isCallerInRole(Identity role) {
        throw new UnsupportedOperationException("isCallerInRole(Identity) is not supported");
    }

    /**
     * No security roles are declared for the beans, so the caller is in none.
     */
    public boolean isCallerInRole(String roleName) {
        return false;
    }

    /**
     * The beans' transactions are managed by the container, so they get no user transaction.
     */
    public UserTransaction getUserTransaction() {
        throw new IllegalStateException("The bean uses container-managed transactions");
    }

    public void setRollbackOnly() {
        rollbackOnly = true;
    }

    public boolean getRollbackOnly() {
        return rollbackOnly;
    }

    public TimerService getTimerService() {
        throw new IllegalStateException("The bean has no timer service");
    }

    /**
     * Looks the name up in the naming service.
     */
    public Object lookup(String name) {
        try {
            return new InitialContext().lookup(name);
        } catch (NamingException e) {
            throw new IllegalArgumentException("Cannot look up " + name + ": " + e.getMessage(), e);
        }
    }

    // One map for the life of this context, so entries last across calls, unlike EJBContext, where
    // the data belongs to one invocation.
    public Map<String, Object> getContextData() {
        return contextData;
    }
}
