/*
 * Stand-in for the application server's EJB container (the host server can't be had): serves the
 * home and remote interfaces of a bean that has no generated wrappers, as the generated wrappers
 * do (each call runs through the container's preInvoke / postInvoke).
 */
package com.ibm.ejs.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/**
 * Calls on a proxy of a home or remote interface, run on the EJSWrapper behind it.
 */
class WrapperInvocationHandler implements InvocationHandler {

    private final EJSWrapper core;
    /** Bean method for each remote interface method. */
    private final Map<Method, Method> beanMethods = new ConcurrentHashMap<Method, Method>();

    WrapperInvocationHandler(EJSWrapper core) {
        this.core = core;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?> declaring = method.getDeclaringClass();
        if (declaring == Object.class) {
            String name = method.getName();
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return core.toString();
        }
        if (args == null) {
            args = new Object[0];
        }
        if (core.isHome) {
            return invokeHome(method, args);
        }
        if (declaring == EJBObject.class) {
            return invokeOn(core, method, args);
        }
        return invokeBean(method, args);
    }

    private Object invokeHome(Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == EJBHome.class) {
            return invokeOn(core.home, method, args);
        }
        if (method.getName().startsWith("create")) {
            try {
                if (args.length == 0) {
                    return core.home.createWrapper(null);
                }
                return core.home.create(method.getParameterTypes(), args);
            } catch (RuntimeException e) {
                throw new RemoteException("bean method raised unchecked exception", e);
            }
        }
        // Only create methods are served here: any other method of the home's own interface, such
        // as a finder or a home business method, gets a RemoteException, while the EJB home
        // contract lets an entity bean's home declare those too.
        throw new RemoteException("The home has no method " + method);
    }

    private static Object invokeOn(Object target, Method method, Object[] args) throws Throwable {
        try {
            return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * A business method: the bean's method of the same name and parameters, on the instance the
     * container gives for the call.
     */
    private Object invokeBean(Method method, Object[] args) throws Throwable {
        EJSContainer container = core.container;
        EJSDeployedSupport s = container.getEJSDeployedSupport(core);
        try {
            Object bean = container.preInvoke(core, -1, s, args);
            Method beanMethod = beanMethods.get(method);
            if (beanMethod == null) {
                beanMethod = bean.getClass().getMethod(method.getName(), method.getParameterTypes());
                beanMethods.put(method, beanMethod);
            }
            return beanMethod.invoke(bean, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RemoteException) {
                s.setUncheckedException(t);
                throw t;
            }
            if (t instanceof Exception && !(t instanceof RuntimeException) && isDeclared(method, t)) {
                s.setCheckedException((Exception) t);
                throw t;
            }
            s.setUncheckedException(t);
            throw new RemoteException("bean method raised unchecked exception", t);
        } catch (RemoteException e) {
            s.setUncheckedException(e);
            throw e;
        } catch (Exception e) {
            s.setUncheckedException(e);
            throw new RemoteException("bean method raised unchecked exception", e);
        } finally {
            try {
                container.postInvoke(core, -1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    private static boolean isDeclared(Method method, Throwable t) {
        Class<?>[] declared = method.getExceptionTypes();
        for (int i = 0; i < declared.length; i++) {
            if (declared[i].isInstance(t)) {
                return true;
            }
        }
        return false;
    }
}
