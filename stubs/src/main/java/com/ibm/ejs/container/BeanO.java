/*
 * Stand-in for the application server's EJB container (the host server can't be had): BeanO,
 * one bean instance held by the container together with its session context.
 */
package com.ibm.ejs.container;

import javax.ejb.SessionBean;

/**
 * One instance of a bean class, created by its home, and the session context given to it.
 */
public class BeanO {

    private final Object bean;
    private final BeanSessionContext context;

    BeanO(Object bean, BeanSessionContext context) {
        this.bean = bean;
        this.context = context;
    }

    /**
     * The bean instance itself.
     */
    public Object getBeanInstance() {
        return bean;
    }

    BeanSessionContext getContext() {
        return context;
    }

    /**
     * Ends the instance: calls ejbRemove on a session bean.
     */
    void destroy() {
        if (bean instanceof SessionBean) {
            try {
                ((SessionBean) bean).ejbRemove();
            } catch (Exception e) {
                EJSContainer.log.warn("ejbRemove failed on " + bean.getClass().getName(), e);
            }
        }
    }
}
