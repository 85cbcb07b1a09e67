/*
 * Runs the single test-cleanup operation by the same three-way dispatch as the other delegates.
 * Inside the core with no forced remote call, it calls the Registry's "TestServicesCore" object.
 * Under WebSphere 6.1 it runs through WebsphereDelegateHelper. Otherwise it calls the bean
 * directly. Each remote call creates a bean from the home that getHome returns, and removes that
 * bean in a finally block.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.testservices.TestServices;
import com.alvilin.utility.ApplicationServerPlatform;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TestServicesDelegateDefault
        implements TestServicesDelegate
{
    /**
     * Takes precedence over the locator in getHome when non-null.
     */
    private String providerUrl;

    /**
     * Null unless supplied; getHome then uses the default ServiceLocator, but the WebSphere helper
     * still receives this field as it is.
     */
    private ServiceLocator locator;

    /**
     * True forces the remote route even inside the core.
     */
    private boolean forceEjbCall = false;

    public TestServicesDelegateDefault()
    {
        super();
    }

    public TestServicesDelegateDefault(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }

    public TestServicesDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }

    public TestServicesDelegateDefault(String providerUrl, boolean forceEjbCall)
    {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public TestServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves "ejb/TestServices" on each call, either through a fresh InitialContext for the URL
     * or through the locator with proxyEJBHome. Only NamingException is converted into
     * ServiceLocatorException.
     */
    protected com.alvilin.server.ejb.testservices.TestServicesHome getHome() throws ServiceLocatorException
    {
        try
        {
            if (providerUrl != null)
            {
                // use a one-off contact URL if provided
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(javax.naming.Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (com.alvilin.server.ejb.testservices.TestServicesHome)
                        PortableRemoteObject.narrow(ctx.lookup("ejb/TestServices"),
                                com.alvilin.server.ejb.testservices.TestServicesHome.class);
            }
            else
            {
                // use the service locator (and default contact URL) otherwise
                ServiceLocator locator = (this.locator != null) ? this.locator : ServiceLocator.getDefaultInstance();
                return
                        locator.proxyEJBHome((com.alvilin.server.ejb.testservices.TestServicesHome)
                                PortableRemoteObject.narrow(locator.lookup("ejb/TestServices"),
                                        com.alvilin.server.ejb.testservices.TestServicesHome.class));
            }
        }
        catch (NamingException e)
        {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns nothing, so the WebSphere action returns null and the helper's result is discarded.
     */
    public void deleteAllProcessInstancesAndTasks() throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // In-process route: no bean is created or removed.
                Registry.getInstance().getEjbCore("TestServicesCore", TestServicesDelegate.class).deleteAllProcessInstancesAndTasks();
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new java.security.PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        TestServices home = getHome().create();
                        try {
                            home.deleteAllProcessInstancesAndTasks();
                        } finally {
                            home.remove();
                        }
                        return null;
                    }
                });
            }
            else
            {
                // If create() throws, the try is never entered and remove() is not called.
                TestServices home = getHome().create();
                try {
                    home.deleteAllProcessInstancesAndTasks();
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, checked or runtime, including AlraNoException, is passed to
            // asBusinessDelegateException and its result is thrown.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
