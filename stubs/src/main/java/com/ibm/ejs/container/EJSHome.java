/*
 * Stand-in for the application server's EJB container (the host server can't be had): EJSHome,
 * the container side of a bean's home. The generated home beans extend it; for a bean without
 * generated classes the container uses it as it is.
 */
package com.ibm.ejs.container;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

/**
 * Home of one deployed session bean: makes its bean instances (pooled for a stateless bean, one
 * per remote object for a stateful one) and its remote objects.
 */
public class EJSHome implements Serializable {

    static final long serialVersionUID = 61L;

    transient EJSContainer container;
    transient BeanMetaData metaData;
    /** The home's remote object, bound in JNDI. */
    transient EJBHome wrapper;
    /** Free instances of a stateless bean. */
    private final transient List<BeanO> pool = new ArrayList<BeanO>();

    public EJSHome() throws RemoteException {
    }

    void init(EJSContainer container, BeanMetaData metaData, EJBHome wrapper) {
        this.container = container;
        this.metaData = metaData;
        this.wrapper = wrapper;
    }

    EJBHome getWrapper() {
        return wrapper;
    }

    /**
     * Creates a remote object of the bean. For a stateful bean it is given its own instance, made
     * with ejbCreate() (see create(Object[]) for create methods with arguments); a stateless bean's
     * remote object takes a pooled instance on each call.
     */
    public EJBObject createWrapper(BeanO beanO) throws CreateException, RemoteException {
        if (metaData.stateful && beanO == null) {
            beanO = createBeanO(new Class[0], new Object[0]);
        }
        return newWrapper(beanO);
    }

    /**
     * Ends the instance of a failed create.
     */
    public void createFailure(BeanO beanO) {
        if (beanO != null) {
            beanO.destroy();
        }
    }

    /**
     * Runs a create method of the home interface that takes arguments: a new instance made with
     * the ejbCreate of the same parameters, in a new remote object.
     */
    EJBObject create(Class<?>[] parameterTypes, Object[] args) throws CreateException, RemoteException {
        BeanO beanO = createBeanO(parameterTypes, args);
        boolean done = false;
        try {
            EJBObject ejbObject = newWrapper(beanO);
            done = true;
            return ejbObject;
        } finally {
            if (!done) {
                createFailure(beanO);
            }
        }
    }

    private EJBObject newWrapper(BeanO beanO) throws CreateException, RemoteException {
        try {
            EJSWrapper core;
            EJBObject ejbObject;
            if (metaData.remoteWrapperClassName != null) {
                core = (EJSWrapper) Class.forName(metaData.remoteWrapperClassName, true,
                        metaData.homeInterface.getClassLoader()).getDeclaredConstructor().newInstance();
                ejbObject = (EJBObject) core;
            } else {
                core = new EJSWrapper();
                ejbObject = (EJBObject) Proxy.newProxyInstance(metaData.remoteInterface.getClassLoader(),
                        new Class[] {metaData.remoteInterface}, new WrapperInvocationHandler(core));
            }
            core.init(container, this, beanO, ejbObject);
            if (beanO != null) {
                beanO.getContext().setEJBObject(ejbObject);
            }
            return ejbObject;
        } catch (InvocationTargetException e) {
            throw new CreateFailureException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new CreateFailureException(e);
        }
    }

    /**
     * Makes a bean instance: a new object of the bean class, given its session context, then
     * ejbCreate with the arguments (when the bean has that method).
     */
    BeanO createBeanO(Class<?>[] parameterTypes, Object[] args) throws CreateException, RemoteException {
        Object bean;
        try {
            bean = metaData.getBeanClass().getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new CreateFailureException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new CreateFailureException(e);
        }
        BeanSessionContext context = new BeanSessionContext(this);
        if (bean instanceof SessionBean) {
            ((SessionBean) bean).setSessionContext(context);
        }
        Method ejbCreate = null;
        try {
            ejbCreate = bean.getClass().getMethod("ejbCreate", parameterTypes);
        } catch (NoSuchMethodException e) {
            if (parameterTypes.length > 0) {
                throw new CreateFailureException(e);
            }
        }
        if (ejbCreate != null) {
            try {
                ejbCreate.invoke(bean, args);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof CreateException) {
                    throw (CreateException) t;
                }
                if (t instanceof RemoteException) {
                    throw (RemoteException) t;
                }
                throw new CreateFailureException(t);
            } catch (IllegalAccessException e) {
                throw new CreateFailureException(e);
            }
        }
        return new BeanO(bean, context);
    }

    /**
     * An instance to serve one call of a stateless bean: a pooled one, or a new one.
     */
    BeanO takeBeanO() throws CreateException, RemoteException {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                return pool.remove(pool.size() - 1);
            }
        }
        return createBeanO(new Class[0], new Object[0]);
    }

    /**
     * Gives back an instance after a call; an instance whose call failed with a system exception
     * is ended instead.
     */
    void releaseBeanO(BeanO beanO, boolean failed) {
        if (failed) {
            beanO.destroy();
            return;
        }
        synchronized (pool) {
            pool.add(beanO);
        }
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        return new SessionMetaData(wrapper, metaData.homeInterface, metaData.remoteInterface, !metaData.stateful);
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        return new JndiHomeHandle(metaData.jndiName);
    }

    /**
     * Session beans have no primary key.
     */
    public void remove(Object primaryKey) throws RemoteException, RemoveException {
        throw new RemoveException("A session bean has no primary key to remove by");
    }

    public void remove(Handle handle) throws RemoteException, RemoveException {
        handle.getEJBObject().remove();
    }

    public String toString() {
        return "EJSHome[" + metaData + "]";
    }

    /**
     * Meta data of a session bean.
     */
    static class SessionMetaData implements EJBMetaData, Serializable {

        private static final long serialVersionUID = 1L;

        private final transient EJBHome home;
        private final Class homeInterface;
        private final Class remoteInterface;
        private final boolean stateless;

        SessionMetaData(EJBHome home, Class homeInterface, Class remoteInterface, boolean stateless) {
            this.home = home;
            this.homeInterface = homeInterface;
            this.remoteInterface = remoteInterface;
            this.stateless = stateless;
        }

        public EJBHome getEJBHome() {
            return home;
        }

        public Class getHomeInterfaceClass() {
            return homeInterface;
        }

        public Class getRemoteInterfaceClass() {
            return remoteInterface;
        }

        public Class getPrimaryKeyClass() {
            throw new RuntimeException("A session bean has no primary key class");
        }

        public boolean isSession() {
            return true;
        }

        public boolean isStatelessSession() {
            return stateless;
        }
    }
}
