/*
 * Implements DynamicGroupsDelegate by choosing one of three routes for each call. Inside the core,
 * unless forceEjbCall is set, it hands the call to the DynamicGroupsCore object from Registry. On
 * WebSphere 6.1 it runs the remote call inside
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive; on any other platform it calls the
 * remote bean directly. Both remote routes get a home from getHome, create a bean, make one call
 * and remove the bean in a finally block. Any Exception from any route is converted by
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.security.DynamicGroups;
import com.alvilin.server.ejb.security.DynamicGroupsHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DynamicGroupsDelegateDefault
  implements DynamicGroupsDelegate
{
  /**
   * When non-null, getHome ignores locator and builds its own InitialContext from this URL.
   */
  private String providerUrl;
  /**
   * Used only when providerUrl is null, and null here falls back to
   * ServiceLocator.getDefaultInstance(); it is also passed to the WebSphere helper.
   */
  private ServiceLocator locator;
  /**
   * When true, the remote route is used even inside the core.
   */
  private boolean forceEjbCall;

  /**
   * No constructor sets both providerUrl and locator, so each instance follows exactly one lookup
   * path in getHome.
   */
  public DynamicGroupsDelegateDefault()
  {
  }

  public DynamicGroupsDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  public DynamicGroupsDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }

  public DynamicGroupsDelegateDefault(String url, boolean forceEjbCall)
  {
    providerUrl = url;
    this.forceEjbCall = forceEjbCall;
  }

  public DynamicGroupsDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  protected DynamicGroupsHome getHome()
    throws ServiceLocatorException
  {
    try {
      // A provider URL takes precedence over any locator.
      if (providerUrl != null) {
        Hashtable jndiProps = new Hashtable();
        jndiProps.put(javax.naming.Context.PROVIDER_URL, providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        // The narrowed home is returned as it is, without the proxyEJBHome wrapping applied on the
        // locator path.
        return (DynamicGroupsHome)PortableRemoteObject.narrow(ctx.lookup("ejb/DynamicGroups"), DynamicGroupsHome.class);
      }

      ServiceLocator l = locator == null ? ServiceLocator.getDefaultInstance() : locator;
      return l.proxyEJBHome((DynamicGroupsHome)PortableRemoteObject.narrow(l.lookup("ejb/DynamicGroups"), DynamicGroupsHome.class));
    } catch (NamingException e) {
      // Naming failures become ServiceLocatorException, which the outer catch in each delegate
      // method then converts.
      throw new ServiceLocatorException(e);
    }
  }

  public void refreshGroupMembership(final DynamicGroup group)
    throws BusinessDelegateException, AlraNoException
  {
    try {
      // Both conditions must hold; with forceEjbCall true the core shortcut is skipped even inside
      // the core.
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        DynamicGroupsDelegate delegate = Registry.getInstance().getEjbCore("DynamicGroupsCore", DynamicGroupsDelegate.class);
        delegate.refreshGroupMembership(group);
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            // getHome runs inside the helper's privileged action, so the lookup happens under that
            // context too.
            DynamicGroups dynamicGroups = getHome().create();
            try {
              dynamicGroups.refreshGroupMembership(group);
            } finally {
              // remove() runs even when the call throws, so each created bean is released.
              dynamicGroups.remove();
            }
            return null;
          }
        });
      } else {
        DynamicGroups dynamicGroups = getHome().create();
        try {
          dynamicGroups.refreshGroupMembership(group);
        } finally {
          dynamicGroups.remove();
        }
      }
    } catch (Exception e) {
      // The core route's exceptions are caught here too, so callers see the same converted type
      // from every route.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  public DynamicGroup retrieveDynamicGroup(final UserGroup group)
    throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        DynamicGroupsDelegate delegate = Registry.getInstance().getEjbCore("DynamicGroupsCore", DynamicGroupsDelegate.class);
        return delegate.retrieveDynamicGroup(group);
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // The helper returns an Object, which is cast back to DynamicGroup.
        return (DynamicGroup)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            DynamicGroups dynamicGroups = getHome().create();
            try {
              return dynamicGroups.retrieveDynamicGroup(group);
            } finally {
              dynamicGroups.remove();
            }
          }
        });
      } else {
        DynamicGroups dynamicGroups = getHome().create();
        try {
          return dynamicGroups.retrieveDynamicGroup(group);
        } finally {
          dynamicGroups.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
