package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.rmi.PortableRemoteObject;

/**
 * The calls of a psapi facade delegate (XxxAPIFacadeDelegate). Inside the core they go to the
 * facade's Core directly. Elsewhere they go, like the other delegates' calls, to the facade's
 * session bean (XxxAPIFacadeBean, JNDI name ejb/XxxAPIFacade), which runs the Core within an EJB
 * call of the caller, so the Core and the cores it calls know the current user. A delegate method
 * that the bean does not offer goes to the Core directly.
 */
final class FacadeBeanCaller implements InvocationHandler
{
    private final Class<?> delegateType;
    private final String coreName;
    private final String jndiName;
    private final Class<? extends EJBHome> homeType;

    private FacadeBeanCaller(Class<?> delegateType, String coreName, String jndiName, Class<? extends EJBHome> homeType)
    {
        this.delegateType = delegateType;
        this.coreName = coreName;
        this.jndiName = jndiName;
        this.homeType = homeType;
    }

    /**
     * The delegate interface, served by the Core registered as coreName and the bean whose home is
     * bound as jndiName.
     */
    static <D> D create(Class<D> delegateType, String coreName, String jndiName, Class<? extends EJBHome> homeType)
    {
        return delegateType.cast(Proxy.newProxyInstance(delegateType.getClassLoader(), new Class<?>[] {delegateType},
            new FacadeBeanCaller(delegateType, coreName, jndiName, homeType)));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // equals, hashCode and toString run against this handler and never reach the bean or the
        // Core.
        if (method.getDeclaringClass() == Object.class)
        {
            return method.invoke(this, args);
        }
        try
        {
            if (!TWEnvironment.isInsideCore())
            {
                // The remote interface is the return type of the home's no-argument create(); a
                // home without one fails here with NoSuchMethodException, which is then wrapped as
                // a delegate exception.
                Method create = homeType.getMethod("create");
                // Matched by name and exact parameter types only.
                Method remoteMethod = findMethod(create.getReturnType(), method);
                if (remoteMethod != null)
                {
                    ServiceLocator locator = ServiceLocator.getDefaultInstance();
                    EJBHome home = (EJBHome) locator.proxyEJBHome(PortableRemoteObject.narrow(locator.lookup(jndiName), homeType));
                    // A new bean per call; the lookup and narrow are repeated each time too.
                    EJBObject bean = (EJBObject) create.invoke(home);
                    try
                    {
                        return remoteMethod.invoke(bean, args);
                    }
                    finally
                    {
                        // Runs even when the remote method throws; an exception from remove()
                        // would replace that one.
                        bean.remove();
                    }
                }
            }
            return method.invoke(Registry.getInstance().getEjbCore(coreName, delegateType), args);
        }
        catch (InvocationTargetException e)
        {
            throw asDelegateException(e.getTargetException());
        }
        catch (Exception e)
        {
            throw asDelegateException(e);
        }
    }

    private static Method findMethod(Class<?> type, Method method)
    {
        try
        {
            return type.getMethod(method.getName(), method.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    private static Throwable asDelegateException(Throwable t)
    {
        // A proxy that throws a checked exception its interface does not declare surfaces as
        // UndeclaredThrowableException, so checked exceptions other than AlraNoException are
        // turned into delegate exceptions.
        if (t instanceof AlraNoException || t instanceof RuntimeException || t instanceof Error)
        {
            return t;
        }
        return BusinessDelegateException.asBusinessDelegateException(t);
    }
}
