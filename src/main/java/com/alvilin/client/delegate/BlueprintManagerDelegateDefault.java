package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.Project;
import com.alvilin.server.ejb.blueprint.BlueprintManager;
import com.alvilin.server.ejb.blueprint.BlueprintManagerHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The implementation of a session bean facade to the {@link com.alvilin.server.ejb.blueprint.BlueprintManager} EJB. Performs most of the
 * error checking and utility logic, then delegates the tasks to the EJB.
 */
public class BlueprintManagerDelegateDefault implements BlueprintManagerDelegate
{
  /**
   * The provider URL where to locate the home, if any.
   */
  private String providerUrl;
  /**
   * Optional locator used only when providerUrl is null; when both are null, getHome falls back to
   * ServiceLocator.getDefaultInstance().
   */
  private ServiceLocator locator;

  /**
   * When true, every method skips the in-core shortcut and always goes through the EJB home, even
   * when TWEnvironment reports running inside the core.
   */
  private boolean forceEjbCall;

  public BlueprintManagerDelegateDefault()
  {
    super();
  }

  /**
   * A non-null providerUrl makes getHome build its own InitialContext against that URL instead of
   * using any locator.
   */
  public BlueprintManagerDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;

  }

  /**
   * A null locator here means the default ServiceLocator instance is used at lookup time, not at
   * construction.
   */
  public BlueprintManagerDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }

  public BlueprintManagerDelegateDefault(String providerUrl, boolean forceEjbCall)
  {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  public BlueprintManagerDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Get the home using the given provider URL, or lookup the default home from the enterprise naming context.
   * <p>
   *
   * @return the {@link BlueprintManagerHome}
   * @throws ServiceLocatorException on error contacting the given provider URL, if specified
   */
  protected BlueprintManagerHome getHome() throws ServiceLocatorException
  {
    try
    {
      // A provider URL takes precedence over the locator; the locator is then ignored entirely,
      // including its EJB home proxying.
      if (providerUrl != null)
      {
        // The home is in a different plant

        Hashtable jndiProps = new Hashtable();
        // Only PROVIDER_URL is set, so every other JNDI property, such as the initial context
        // factory, comes from the environment defaults.
        jndiProps.put(Context.PROVIDER_URL, providerUrl);

        // A new InitialContext is created on every call and never closed or cached; each operation
        // pays a fresh remote lookup.
        InitialContext ctx = new InitialContext(jndiProps);
        // PortableRemoteObject.narrow is required rather than a plain cast because the looked-up
        // object may be an RMI-IIOP stub.
        return (BlueprintManagerHome) PortableRemoteObject.narrow(ctx.lookup("ejb/BlueprintManager"), BlueprintManagerHome.class);
      }
      else
      {
        // The home is in the same plant as this delegate
        ServiceLocator loc = locator == null ? ServiceLocator.getDefaultInstance() : locator;
        // The same JNDI name as the remote branch, so both branches must be kept in step if the
        // binding name changes.
        BlueprintManagerHome home = (BlueprintManagerHome) PortableRemoteObject.narrow(loc.lookup("ejb/BlueprintManager"), BlueprintManagerHome.class);
        // The home is returned wrapped by the locator's proxy, so callers never hold the raw
        // narrowed home in this branch.
        return loc.proxyEJBHome(home);
      }
    }
    catch (NamingException e)
    {
      // NamingException is the only checked failure wrapped here; exceptions from the locator
      // itself propagate as thrown.
      throw new ServiceLocatorException(e);
    }
  }

  /**
   * Logs into the Lombardi server and creates a {@link com.alvilin.data.blueprint.BlueprintSession} for connecting to
   * the blueprint server. This must be done before any other blueprint functionality can be used.
   *
   * @param url      the URL where the blueprint server resides
   * @param username the username for the blueprint server
   * @param password the password for the client workspace user
   * @return the BlueprintSession with the token and connection info to the blueprint server
   * @throws com.alvilin.server.ejb.blueprint.BlueprintConnectionException if there is an error connecting
   *                                                                               to the blueprint server.
   */
  public BlueprintSession login(final URL url, final String username, final String password) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      // Inside the core the call goes straight to the registered core implementation, avoiding an
      // EJB round trip, unless forceEjbCall demands the remote path.
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        // The core delegate is fetched from the registry on every call rather than cached in a
        // field.
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        return delegate.login(url, username, password);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // On WebSphere 6.1 the EJB work must run as the current subject, so the create, call and
        // remove sequence happens inside the privileged action.
        return (BlueprintSession) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            // Each call creates its own bean instance; none is kept between calls.
            BlueprintManager home = getHome().create();
            try
            {
              return home.login(url, username, password);
            }
            finally
            {
              // remove runs in finally so the bean instance is released even when the business
              // call throws; an exception from remove itself would replace the original one.
              home.remove();
            }
          }
        });
      }
      else
      {
        // The non-WebSphere path repeats the same create, call and remove steps without the
        // subject wrapping.
        BlueprintManager home = getHome().create();
        try
        {
          return home.login(url, username, password);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      // Every failure, including a AlraNoException thrown by the bean or core delegate, is
      // rethrown after conversion by asBusinessDelegateException.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Logs into the Lombardi server and creates a {@link com.alvilin.data.blueprint.BlueprintSession} for connecting to
   * the blueprint server. This must be done before any other blueprint functionality can be used.
   *
   * @param url      the URL where the blueprint server resides
   * @param username the username for the blueprint server
   * @param password the password for the client workspace user
   * @param account  an account to be used on the blueprint server for this session
   * @return the BlueprintSession with the token and connection info to the blueprint server
   * @throws com.alvilin.server.ejb.blueprint.BlueprintConnectionException if there is an error connecting
   *                                                                               to the blueprint server.
   */
  public BlueprintSession login(final URL url, final String username, final String password, final String account) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      // Same dispatch order as the three-argument login: in-core shortcut, then WebSphere 6.1
      // subject wrapping, then a plain EJB call.
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        return delegate.login(url, username, password, account);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The account is captured by the anonymous action, which is why every parameter is
        // declared final.
        return (BlueprintSession) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              return home.login(url, username, password, account);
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
        BlueprintManager home = getHome().create();
        try
        {
          return home.login(url, username, password, account);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Retrieves the list of {@link com.alvilin.data.blueprint.Project}s available
   *
   * @param blueprintSession The session returned in the call to login
   * @return The list of {@link com.alvilin.data.blueprint.Project}s available
   * @throws BusinessDelegateException
   */
  public List<Project> getBlueprintProjects(final BlueprintSession blueprintSession) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        return delegate.getBlueprintProjects(blueprintSession);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The unchecked cast relies on the bean returning a List of Project; a wrong element type
        // would only fail later, when elements are read.
        return (List<Project>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              return home.getBlueprintProjects(blueprintSession);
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
        BlueprintManager home = getHome().create();
        try
        {
          return home.getBlueprintProjects(blueprintSession);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns the {@link List} of {@link com.alvilin.data.blueprint.Process}es within a given {@link com.alvilin.data.blueprint.Project}
   *
   * @param blueprintSession the session returned in the call to login
   * @param projId           the {@link com.alvilin.data.blueprint.Project} id
   * @return the {@link List} of {@link com.alvilin.data.blueprint.Process}es within a given {@link com.alvilin.data.blueprint.Project}
   * @throws BusinessDelegateException
   */
  public List<com.alvilin.data.blueprint.Process> getBlueprintProcesses(final BlueprintSession blueprintSession, final String projId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        return delegate.getBlueprintProcesses(blueprintSession, projId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The action returns Object, so the list type is restored here by an unchecked cast.
        return (List<com.alvilin.data.blueprint.Process>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              return home.getBlueprintProcesses(blueprintSession, projId);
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
        BlueprintManager home = getHome().create();
        try
        {
          return home.getBlueprintProcesses(blueprintSession, projId);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Subscribes a process from the blueprint server into the Lombardi client workspace.
   *
   * @param blueprintSession     the session returned in the call to login
   * @param versioningContext    the context to update the subscribed process in
   * @param processBlueprintIdToLabelMap A map from the process blueprint id  to subscription labels.
   * @throws AlraNoException if we are unable to update the subscription information.
   */
  public void subscribe(final BlueprintSession blueprintSession, final VersioningContext versioningContext, final Map<String, String> processBlueprintIdToLabelMap) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        delegate.subscribe(blueprintSession, versioningContext, processBlueprintIdToLabelMap);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The action's result is discarded because subscribe returns nothing.
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              home.subscribe(blueprintSession, versioningContext, processBlueprintIdToLabelMap);
            }
            finally
            {
              home.remove();
            }
            // The return happens after finally, so null is returned only when subscribe and remove
            // both succeed.
            return null;
          }
        });
      }
      else
      {
        BlueprintManager home = getHome().create();
        try
        {
          home.subscribe(blueprintSession, versioningContext, processBlueprintIdToLabelMap);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Unsubscribe a subscribed {@link com.alvilin.data.blueprint.Process} and delete it from the client workspace.
   *
   * @param blueprintSession     the session returned in the call to login
   * @param versioningContext    the context where the Process being unsubscribed resides
   * @param blueprintSubscription ID of the BlueprintSubscription to unsubscribe
   * @throws AlraNoException if we are unable to update the unsubscription information.
   */
  public void unsubscribe(final BlueprintSession blueprintSession, final VersioningContext versioningContext, final ID<POType.BlueprintSubscription> blueprintSubscription) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        delegate.unsubscribe(blueprintSession, versioningContext, blueprintSubscription);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The same subject-wrapped pattern as subscribe; the null result of the action is ignored.
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              home.unsubscribe(blueprintSession, versioningContext, blueprintSubscription);
            }
            finally
            {
              home.remove();
            }
            return null;
          }
        });
      }
      else
      {
        BlueprintManager home = getHome().create();
        try
        {
          home.unsubscribe(blueprintSession, versioningContext, blueprintSubscription);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Publishes the subscribed {@link com.alvilin.data.blueprint.Process} and updates it to the client workspace.
   *
   * @param blueprintSession     the session returned in the call to login
   * @param versioningContext    the context where the Process being published resides
   * @param blueprintSubscription the ID of the blueprint subscription to publish
   * @param label                The label of the blueprint version in which to save the changes
   * @param saveAsGivenVersion   Whether to indicate to the blueprint server that this was the version published.
   * @throws AlraNoException if we are unable to update the subscription information.
   */
  public String publish(final BlueprintSession blueprintSession, final VersioningContext versioningContext, final ID<POType.BlueprintSubscription> blueprintSubscription, final String label, final boolean saveAsGivenVersion) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        return delegate.publish(blueprintSession, versioningContext, blueprintSubscription, label, saveAsGivenVersion);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // The String returned by publish passes through the privileged action as Object and is
        // cast back here.
        return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              return home.publish(blueprintSession, versioningContext, blueprintSubscription, label, saveAsGivenVersion);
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
        BlueprintManager home = getHome().create();
        try
        {
          return home.publish(blueprintSession, versioningContext, blueprintSubscription, label, saveAsGivenVersion);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Update the subscribed {@link com.alvilin.data.blueprint.Process} in the client workspace.
   *
   * @param blueprintSession     the session returned in the call to login
   * @param versioningContext    the context where the Process being updated resides
   * @param blueprintSubscription the ID of the blueprint subscription to update.
   * @throws AlraNoException if we are unable to update the subscription information.
   */
  public void update(final BlueprintSession blueprintSession, final VersioningContext versioningContext, final ID<POType.BlueprintSubscription> blueprintSubscription) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BlueprintManagerDelegate delegate =
            Registry.getInstance().getEjbCore("BlueprintManagerCore", BlueprintManagerDelegate.class);
        delegate.update(blueprintSession, versioningContext, blueprintSubscription);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // update follows the same three-way dispatch; only the bean method being called differs.
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            BlueprintManager home = getHome().create();
            try
            {
              home.update(blueprintSession, versioningContext, blueprintSubscription);
            }
            finally
            {
              home.remove();
            }
            return null;
          }
        });
      }
      else
      {
        BlueprintManager home = getHome().create();
        try
        {
          home.update(blueprintSession, versioningContext, blueprintSubscription);
        }
        finally
        {
          home.remove();
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
