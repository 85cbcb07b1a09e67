/*
 * Implements RuntimeErrorAPIDelegate by sending each call along one of three routes. Inside the
 * core, unless forceEjbCall is set, the call goes straight to the core object that the Registry
 * returns under the name RuntimeErrorAPICore. Otherwise getHome finds the remote home, either
 * through an InitialContext built from providerUrl or through a ServiceLocator. Each call then
 * creates a bean, invokes one method and removes the bean in a finally block. On the WEBSPHERE61
 * platform that remote work runs inside a PrivilegedExceptionAction handed to
 * WebsphereDelegateHelper with the locator, and any Exception from any route is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.RuntimeError;
import com.alvilin.server.ejb.api.RuntimeErrorAPIHome;
import com.alvilin.server.ejb.api.RuntimeErrorAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RuntimeErrorAPIDelegateDefault
    implements RuntimeErrorAPIDelegate
{
    /**
     * When this is non-null, getHome does a direct JNDI lookup against this URL and does not use
     * locator for the lookup.
     */
    private String providerUrl;
    /**
     * getHome reads this only when providerUrl is null and falls back to
     * ServiceLocator.getDefaultInstance() when this is also null. It is still passed to
     * WebsphereDelegateHelper on the WEBSPHERE61 path, whether or not it is null.
     */
    private ServiceLocator locator;
    /**
     * When this is true, calls take the remote path even inside the core. It stays false for
     * constructors that do not set it.
     */
    private boolean forceEjbCall;

    /**
     * Leaves all three fields at their defaults, so in-core calls go to the Registry and remote
     * calls use the default ServiceLocator.
     */
    public RuntimeErrorAPIDelegateDefault()
    {
    }

    public RuntimeErrorAPIDelegateDefault(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }
    
    public RuntimeErrorAPIDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }
    
    /**
     * A URL paired with forceEjbCall true makes even in-core callers do a JNDI lookup against that
     * URL.
     */
    public RuntimeErrorAPIDelegateDefault(String providerUrl, boolean forceEjbCall)
    {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }
    
    public RuntimeErrorAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }
    
    /**
     * Builds a new InitialContext on every call when providerUrl is set, so nothing is cached
     * here. A NamingException from either route is wrapped in ServiceLocatorException, and the
     * callers then convert it again.
     */
    protected RuntimeErrorAPIHome getHome()
            throws ServiceLocatorException
    {
        try
        {
            if (providerUrl != null)
            {
                Hashtable<String,String> jndiProps =
                        new Hashtable<String,String>();
                // Only PROVIDER_URL is given, so other JNDI settings such as the initial context
                // factory come from the environment's defaults.
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                // narrow is the RMI-IIOP way to turn a looked-up remote reference into the home
                // interface type, where a plain cast of a remote stub may fail.
                return (RuntimeErrorAPIHome) PortableRemoteObject.narrow(
                        ctx.lookup("ejb/RuntimeErrorAPI"),
                        RuntimeErrorAPIHome.class);
            }
            else
            {
                ServiceLocator l = (locator == null) ? ServiceLocator.getDefaultInstance() : locator;
                // The narrowed home is passed through the locator's proxyEJBHome before it is
                // returned.
                return l.proxyEJBHome((RuntimeErrorAPIHome) PortableRemoteObject.narrow(
					l.lookup("ejb/RuntimeErrorAPI"), RuntimeErrorAPIHome.class));
            }
        }
        catch (NamingException e)
        {
            throw new ServiceLocatorException(e);
        }
    }

    
    public RuntimeError[] findAllErrors() throws BusinessDelegateException, AlraNoException {
    	try
        {
            // Both conditions must hold for the shortcut. For example, inside the core with
            // forceEjbCall false the Registry's core object answers directly, while the same
            // caller with forceEjbCall true goes through getHome and a remote bean.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).findAllErrors();
            }
            else
            {
                // The platform is read through valueOfFromProperty on every call, and only
                // WEBSPHERE61 takes the privileged-action route. Every other value uses the plain
                // remote call.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // run() returns Object, so the result is cast back to RuntimeError[]. The
                    // whole sequence of getHome, create, the call and remove runs inside the
                    // helper.
                    return (RuntimeError[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                            	RuntimeError[] ret = home.findAllErrors();
                            	return ret;
                            }
                            finally
                            {
                                // remove sits in finally so the created bean is released even when
                                // findAllErrors throws.
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	RuntimeError[] ret = home.findAllErrors();
                    	return ret;
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Catching Exception broadly means that a ServiceLocatorException from getHome,
            // failures from create or remove, and errors from the in-core call all leave as the
            // same converted exception.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    
    /**
     * errId is declared final so the anonymous action class below can read it.
     */
    public RuntimeError findErrorById(final long errId) 
    	throws BusinessDelegateException, AlraNoException {
    	try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).findErrorById(errId);
            }
            else
            {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    return (RuntimeError) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                                return home.findErrorById(errId);
                            }
                            finally
                            {
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	return home.findErrorById(errId);
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    
    /**
     * instanceId is final for the same capture reason, and it stays a typed BPD instance ID on all
     * three routes.
     */
    public RuntimeError findErrorByInstanceId(final ID<POType.BPDInstance> instanceId)
    	throws BusinessDelegateException, AlraNoException {
    	try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).findErrorByInstanceId(instanceId);
            }
            else
            {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    return (RuntimeError) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                                return home.findErrorByInstanceId(instanceId);
                            }
                            finally
                            {
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	return home.findErrorByInstanceId(instanceId);
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    
    /**
     * Returns nothing, so on the WEBSPHERE61 path the action's return value is discarded.
     */
    public void insertError(final RuntimeError err) throws BusinessDelegateException, AlraNoException {
    	try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).insertError(err);
            }
            else
            {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                            	home.insertError(err);
                                // run must return an Object, so null stands in for the void
                                // result.
                                return null;
                            }
                            finally
                            {
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	home.insertError(err);
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    
    /**
     * Follows the same three routes as insertError, with errId final so the action can capture it.
     */
    public void deleteError(final long errId) throws BusinessDelegateException, AlraNoException {
    	try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).deleteError(errId);
            }
            else
            {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                            	home.deleteError(errId);
                                return null;
                            }
                            finally
                            {
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	home.deleteError(errId);
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    
    /**
     * key and params pass unchanged to whichever route is taken, and the WEBSPHERE61 result is
     * cast from Object to String.
     */
    public String formatMessage(final String key, final String[] params)
    	throws BusinessDelegateException, AlraNoException {
    	try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                return Registry.getInstance().getEjbCore("RuntimeErrorAPICore",RuntimeErrorAPIDelegate.class).formatMessage(key, params);
            }
            else
            {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            RuntimeErrorAPIInterface home = getHome().create();
                            try
                            {
                            	return home.formatMessage(key, params);
                            }
                            finally
                            {
                                home.remove();
                            }
                        }
                    });
                }
                else
                {
                    RuntimeErrorAPIInterface home = getHome().create();
                    try
                    {
                    	return home.formatMessage(key, params);
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

}
