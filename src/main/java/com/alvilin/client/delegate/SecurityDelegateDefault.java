/*
 * Routes each security operation to one of three targets: user identity lookups, user and group
 * listings, group-hierarchy queries, membership and admin checks, user attributes, and
 * assumed-user management. If the code runs inside the core and forceEjbCall is false, the call
 * goes straight to the in-process object that Registry returns under "SecurityCore". Otherwise a
 * session bean is created from the home that getHome resolves, called once and then removed. On
 * the WebSphere 6.1 platform that bean call is wrapped in a PrivilegedExceptionAction and run
 * through WebsphereDelegateHelper under the current subject. The three constructor-set fields are
 * the only instance state. Any exception on any route leaves as whatever
 * BusinessDelegateException.asBusinessDelegateException returns for it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.data.AssumeUserInfo;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.security.SecurityHome;
import com.alvilin.server.ejb.security.SecurityInterface;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.DisabledUserException;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class SecurityDelegateDefault implements SecurityDelegate
{
  /**
   * JNDI provider URL. When it is non-null, getHome builds its own InitialContext from it and does
   * not consult the locator field at all.
   */
  private String providerUrl;
  /**
   * Used by getHome only while providerUrl is null; null here means the default ServiceLocator
   * instance. The WebSphere 6.1 route also passes this field to WebsphereDelegateHelper exactly as
   * stored, so that helper can receive null even when getHome has fallen back to the default
   * locator.
   */
  private ServiceLocator locator;
  /**
   * When true, every method skips the in-process SecurityCore object even inside the core and
   * always goes through the EJB. It stays false unless one of the two-argument constructors sets
   * it.
   */
  private boolean forceEjbCall;
  
  /**
   * Leaves providerUrl and locator null and forceEjbCall false. Remote lookups therefore use the
   * default ServiceLocator, and calls made inside the core stay in-process.
   */
  public SecurityDelegateDefault()
  {
    super();
  }
  
  /**
   * Remote lookups go through a fresh InitialContext pointed at this URL; forceEjbCall keeps its
   * default of false.
   */
  public SecurityDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }
  
  /**
   * Lookups go through the given locator. Passing null makes getHome behave as with the
   * no-argument constructor, and the WebSphere helper receives that same null.
   */
  public SecurityDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }
  
  /**
   * Same JNDI setup as the URL-only constructor, but the caller chooses forceEjbCall. With true,
   * the delegate uses the EJB even when TWEnvironment reports it is inside the core.
   */
  public SecurityDelegateDefault(String providerUrl, boolean forceEjbCall)
  {
    super();
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }
  
  /**
   * Locator-based counterpart of the constructor above; forceEjbCall has the same effect here.
   */
  public SecurityDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    super();
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }
  
  /**
   * Resolves the security session bean home afresh on every call, with no caching, so each
   * delegate method costs one JNDI lookup. The delegate methods call it inside their action or
   * plain branch, never ahead of time.
   */
  protected SecurityHome getHome() throws ServiceLocatorException
  {
    try {
      // A provider URL takes precedence; on this branch neither the locator field nor the default
      // ServiceLocator is touched.
      if (providerUrl != null) {
        // Only the provider URL is put into the environment. Other JNDI settings, such as the
        // initial context factory, come from the process's usual JNDI configuration, which
        // InitialContext merges with this table.
        Hashtable jndiProps = new Hashtable();
        jndiProps.put("java.naming.provider.url", providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        // PortableRemoteObject.narrow is the portable way to cast a looked-up remote home, since a
        // plain Java cast can fail for IIOP stubs. This branch returns the narrowed home directly
        // and does not pass it through proxyEJBHome.
        return (SecurityHome)PortableRemoteObject.narrow(ctx.lookup("ejb/Security"), SecurityHome.class);
      }
      
      // providerUrl is null, so grab locator
      ServiceLocator realLocator = locator == null ? ServiceLocator.getDefaultInstance() : locator;
      // The home is narrowed first and then handed to proxyEJBHome. Callers get that method's
      // return value, not the raw narrowed home.
      SecurityHome home = (SecurityHome)PortableRemoteObject.narrow(realLocator.lookup("ejb/Security"), SecurityHome.class);
      return realLocator.proxyEJBHome(home);
    }
    catch (NamingException e) {
      // Only naming failures are wrapped here. Whether thrown inside a WebSphere action or on the
      // plain route, the ServiceLocatorException then reaches the calling method's catch
      // (Exception) and is converted there.
      throw new ServiceLocatorException(e);
    }
  }

  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getCurrentUserId(com.alvilin.core.UserPreference)
   */
  public ID<POType.User> getCurrentUserId(final UserPreference userPreference) throws BusinessDelegateException, AlraNoException
  {
    // Every delegate method below repeats this three-way routing. The try spans all three routes,
    // so an exception from the core object, from getHome, from bean creation or removal, or from
    // the WebSphere helper all end up in the single catch.
    try {
      // In-process route. It is taken only when TWEnvironment reports the code is running inside
      // the core and the caller did not force EJB use; providerUrl and locator play no part in it.
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        // Registry returns the SecurityCore object typed as SecurityDelegate. The same operation
        // is invoked on it with the same argument, and its result is returned unchanged.
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getCurrentUserId(userPreference);
      }
      // The platform property is read again on every call, so a change takes effect on the next
      // call. A null from valueOfFromProperty takes the plain EJB route, because
      // WEBSPHERE61.equals(null) is false.
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (ID)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, 
            new PrivilegedExceptionAction() {
              // The helper runs this action in the current subject's context. getHome is called
              // inside the action, so both the JNDI lookup and the bean creation happen in that
              // context. userPreference is declared final so this anonymous class can capture it.
              public Object run() throws Exception
              {
                // A new bean instance is created for this one call. It lives only in this local
                // variable and is never reused by a later call.
                SecurityInterface ejb = getHome().create();
                try {
                  return ejb.getCurrentUserId(userPreference);
                }
                finally {
                  // remove in finally releases the instance whether the call returned or threw. By
                  // Java rules, if remove itself throws, that exception replaces the call's result
                  // or the call's own exception.
                  ejb.remove();
                }
              }
            });
      }
      else {
        // Plain EJB route for any platform other than WebSphere 6.1: the same create, call and
        // remove sequence, with no subject wrapper.
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getCurrentUserId(userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      // The returned BusinessDelegateException is thrown. After a failure on any route, the method
      // therefore never returns a value.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getCurrentUserName(com.alvilin.core.UserPreference)
   */
  public String getCurrentUserName(final UserPreference userPreference) throws BusinessDelegateException, AlraNoException
  {
    // Same routing as getCurrentUserId; only the invoked operation and the String result differ.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getCurrentUserName(
            userPreference);
      }
      else {
        // This WebSphere test sits inside an else. That is equivalent to the flat if used in
        // getCurrentUserId, because the core branch always returns.
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // WebSphere 6.1:
          return (String)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            // The helper hands back Object, which the enclosing return casts to String. A result
            // of another type would raise ClassCastException, which the outer catch converts like
            // any other failure.
            public Object run() throws Exception
            {
              SecurityInterface ejb = getHome().create();
              try {
                return ejb.getCurrentUserName(userPreference);
              }
              finally {
                ejb.remove();
              }
            }
          });
        }
        else {
          // Non-WebSphere route: the bean's String is returned as is, so a null name from the bean
          // reaches the caller as null.
          SecurityInterface ejb = getHome().create();
          try {
            return ejb.getCurrentUserName(userPreference);
          }
          finally {
            ejb.remove();
          }
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getRealUserId()
   */
  public ID<POType.User> getRealUserId() throws BusinessDelegateException, AlraNoException
  {
    // No argument goes to any route. The answer depends only on the context the core object or the
    // bean sees, and under WebSphere 6.1 that is the subject the helper runs the action as.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getRealUserId();
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (ID)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // The enclosing raw ID cast drops the POType.User type argument. The declared return
          // type restores it through an unchecked conversion, so nothing checks the ID's kind at
          // run time.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.getRealUserId();
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        // Outside WebSphere 6.1 the bean is called with no subject handling, so it sees whatever
        // security context the calling thread already carries.
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getRealUserId();
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getRealUserName()
   */
  public String getRealUserName() throws BusinessDelegateException, AlraNoException
  {
    // Same routing as getRealUserId, with a String result.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getRealUserName();
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (String)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // Action wrapper for the real user's name; like every action in this class, it creates
          // its own bean rather than sharing one with other calls.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.getRealUserName();
            }
            finally {
              ejb.remove();
            }
          }
          
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getRealUserName();
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * Initializes a new login for the user described by the given preference.
   * 
   * @param userPreference user profile preference
   * @return the list returned by the security service
   * @throws DisabledUserException         
   * @see com.alvilin.client.delegate.SecurityDelegate#initializeNewLogin(com.alvilin.core.UserPreference)
   */
  public List<String> initializeNewLogin(final UserPreference userPreference) throws BusinessDelegateException, 
      DisabledUserException, AlraNoException
  {
    // DisabledUserException is declared, but the catch at the end of this method takes every
    // Exception. Whatever reaches the caller is what asBusinessDelegateException makes of it, even
    // when a route throws DisabledUserException.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).initializeNewLogin(
            userPreference);
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (List<String>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // The helper's Object is cast to List<String> unchecked. Element types are not verified
          // here; a wrong element type would only show up when a caller reads an entry.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.initializeNewLogin(userPreference);
            }
            finally {
              ejb.remove();
            }
          }
          
        });
      }
      else {
        // Plain route: the list comes straight from the bean without any cast.
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.initializeNewLogin(userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notCheckedException) {
      // Checked and unchecked exceptions alike are converted here, including a
      // DisabledUserException thrown by the core object or the bean.
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }

  /**
   * Returns all users that pass the supplied filter.
   *
   * @param filter
   * @return
   * @throws BusinessDelegateException
   * @throws AlraNoException 
   */
  public List<UserInfo> listUsersWithFilter(final String filter) throws BusinessDelegateException, AlraNoException {
    // The filter string goes unchanged to the core object or the bean. Its syntax, and what a null
    // or empty filter selects, is decided there and not here.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listUsersWithFilter(filter);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // Captures the final filter; the unchecked List<UserInfo> cast is applied to whatever
          // this action returns.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.listUsersWithFilter(filter);
            }
            finally {
              ejb.remove();
            }     
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          // The bean's list is returned as received; an empty match comes back as whatever the
          // bean sends, with no substitution here.
          return ejb.listUsersWithFilter(filter);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Retrieve the names of all users that pass the supplied filter.
   *
   * @param filter
   * @return
   * @throws BusinessDelegateException 
   * @throws AlraNoException 
   */
  public List<String> listUserNamesWithFilter(final String filter) throws BusinessDelegateException, AlraNoException {
    // Same routing and filter handling as listUsersWithFilter, but the result holds user names
    // rather than UserInfo objects.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listUserNamesWithFilter(filter);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List<String>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // On this route a null result from the bean passes through the List<String> cast and
          // reaches the caller as null.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.listUserNamesWithFilter(filter);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listUserNamesWithFilter(filter);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Fetches one group by name through the usual three routes. What an unknown name produces, null
   * or an exception, is up to the core object or the bean.
   */
  public UserGroup getGroupByName(final String groupName) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getGroupByName(groupName);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserGroup)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // groupName is captured as a final parameter; the result is cast to UserGroup once the
          // helper returns it.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.getGroupByName(groupName);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getGroupByName(groupName);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#getGroup(com.alvilin.client.persistence.common.ID)
   */
  public UserGroup getGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException, AlraNoException 
  {
    // groupId is typed ID<POType.UserGroup>, so at compile time a user ID cannot be passed where a
    // group ID is expected.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getGroup(groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserGroup)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            // Each WebSphere call performs its own home lookup and bean creation, so two
            // consecutive getGroup calls never share an instance.
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.getGroup(groupId);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getGroup(groupId);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getUserByName(String)
   */
  public UserInfo getUserByName(final String userName) throws BusinessDelegateException, AlraNoException {
    // Lookup by user name, returning UserInfo. The name is forwarded unchanged; any normalisation
    // such as case handling happens in the core object or the bean.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getUserByName(userName);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserInfo)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          // The action's UserInfo result is returned through an Object-to-UserInfo cast after the
          // helper completes.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.getUserByName(userName);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUserByName(userName);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getOrCreateUsersByNames(java.util.List)
   */
  public List<UserInfo> getOrCreateUsersByNames(final List<String> userNames) throws BusinessDelegateException, AlraNoException {
    // Whether missing users are created, and in what order the result lists them, is decided by
    // the core object or the bean. This method only routes the list and returns their answer.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getOrCreateUsersByNames(userNames);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The list captured here is the caller's own reference, passed to the bean call as
              // given.
              return ejb.getOrCreateUsersByNames(userNames);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getOrCreateUsersByNames(userNames);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Suppresses the unchecked warning from the List<UserInfo> cast on the WebSphere route; it is
   * the only method here carrying this annotation.
   */
  @SuppressWarnings("unchecked")
  public List<UserInfo> listAllUsers() throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listAllUsers();
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Lists every user in a single call; no paging or filtering is applied on this side.
              return ejb.listAllUsers();
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listAllUsers();
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Void operation, so the three routes differ only in where syncUsers runs. Success is signalled
   * by returning normally, failure by the converted exception.
   */
  public void syncUsers(final List<String> users) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).syncUsers(users);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              ejb.syncUsers(users);
              // PrivilegedExceptionAction.run must return an Object, so null is returned. The
              // enclosing branch ignores the helper's result.
              return null;
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          // No return value is needed here; the finally still removes the bean after syncUsers
          // finishes or throws.
          ejb.syncUsers(users);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Lists the groups that the current user belongs to.
   */
  public List<UserGroup> listCurrentUserGroupMemberships(final UserPreference userPreference) throws BusinessDelegateException, AlraNoException {
    // The user preference is forwarded to each route. The javadoc's "current user" is the one the
    // core object or the bean derives from it and its own context.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listCurrentUserGroupMemberships(userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Same pattern as listCurrentUserGroupMemberships in the other methods, with the
              // result cast unchecked to List<UserGroup>.
              return ejb.listCurrentUserGroupMemberships(userPreference);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listCurrentUserGroupMemberships(userPreference);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Lists the security-related groups that the current user belongs to.
   */
  public List<UserGroup> listCurrentUserSecurityGroupMemberships(final UserPreference userPreference) throws BusinessDelegateException, AlraNoException {
    // Same routing and argument as listCurrentUserGroupMemberships; only the invoked operation
    // differs, and which groups count as security-related is decided remotely or in the core.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listCurrentUserSecurityGroupMemberships(userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The security-group list is returned through the unchecked List<UserGroup> cast on
              // this route.
              return ejb.listCurrentUserSecurityGroupMemberships(userPreference);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listCurrentUserSecurityGroupMemberships(userPreference);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Returns {@code UserInfo} for the user whose id is {@code userId}.
   */
  public UserInfo getUserInformation(final ID<POType.User> userId, final UserPreference userPreference) throws BusinessDelegateException, AlraNoException
  {
    // Both arguments are final so the anonymous action can capture them, and they reach every
    // route unchanged and in the same order.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getUserInformation(
            userId, userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserInfo)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The two-argument call keeps userId first and userPreference second, matching the
              // core-object call above.
              return ejb.getUserInformation(userId, userPreference);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUserInformation(userId, userPreference);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Returns all groups with no filter argument. Compare listGroups, which takes a Filter, and
   * listGroupsWithFilter, which takes a String.
   */
  public List<UserGroup> listAllGroups() throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listAllGroups();
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // No arguments are captured, so this action depends only on getHome and the subject
              // the helper applies.
              return ejb.listAllGroups();
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listAllGroups();
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Takes a Filter object rather than a filter string. The object is passed as is to the core
   * object or the bean, which interpret it.
   */
  public List<UserGroup> listGroups(final Filter filter) throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listGroups(filter);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // filter is the captured Filter reference; nothing in this class reads or changes
              // it.
              return ejb.listGroups(filter);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGroups(filter);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#listGroupsWithFilter(java.lang.String)
   */
  public List<UserGroup> listGroupsWithFilter(final String filter) throws BusinessDelegateException, AlraNoException
  {    
    // String-filter variant of group listing, forwarded like listUsersWithFilter. The syntax of
    // the filter string belongs to the core object or the bean.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listGroupsWithFilter(filter);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {            
            SecurityInterface ejb = getHome().create();
            try {
              // Same create, call and remove sequence as in the other actions, returning the group
              // list through the helper.
              return ejb.listGroupsWithFilter(filter);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGroupsWithFilter(filter);
        }
        finally {
          ejb.remove();
        }    
      }      
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    } 
    
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#listUserAttributeDefinitions()
   */
  public List<UserAttributeDefinition> listUserAttributeDefinitions() throws BusinessDelegateException, AlraNoException
  {
    // Lists every user attribute definition; no argument is sent, and the result is returned
    // unchanged on all routes.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listUserAttributeDefinitions();
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserAttributeDefinition>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Returns the bean's definition list, which the enclosing code casts unchecked to
              // List<UserAttributeDefinition>.
              return ejb.listUserAttributeDefinitions();
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listUserAttributeDefinitions();
        }
        finally {
          ejb.remove();
        }    
      }  
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }  
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#getUserAttributeDefinition(com.alvilin.client.persistence.common.ID)
   */
  public UserAttributeDefinition getUserAttributeDefinition(final ID<POType.UserAttributeDefinition> userAttrDefId) throws BusinessDelegateException, AlraNoException
  {
    // Fetches one attribute definition by its typed ID; the POType.UserAttributeDefinition type
    // argument stops other kinds of ID at compile time.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getUserAttributeDefinition(userAttrDefId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserAttributeDefinition)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The captured ID goes to the bean as given; the result is cast to
              // UserAttributeDefinition after the helper returns.
              return ejb.getUserAttributeDefinition(userAttrDefId);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUserAttributeDefinition(userAttrDefId);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#getUserAttributeDefinitionByName(String)
   */
  public UserAttributeDefinition getUserAttributeDefinitionByName(final String name) throws BusinessDelegateException, AlraNoException
  {
    // Name-based counterpart of getUserAttributeDefinition. The name is forwarded unchanged, and
    // its matching rules belong to the core object or the bean.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getUserAttributeDefinitionByName(name);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (UserAttributeDefinition)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Action for the by-name lookup; the bean is removed in finally even if the name is
              // not found and the bean throws.
              return ejb.getUserAttributeDefinitionByName(name);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUserAttributeDefinitionByName(name);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#getUserAttributes(com.alvilin.client.persistence.common.ID)
   */
  public Map<String, String> getUserAttributes(final ID<POType.User> userId) throws BusinessDelegateException, AlraNoException
  {
    // Reads a user's attributes as a String-to-String map. The routes differ only in where the map
    // is produced.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            getUserAttributes(userId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (Map<String, String>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The Map<String, String> result comes back through an unchecked cast, so the key
              // and value types are not verified at run time.
              return ejb.getUserAttributes(userId);
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUserAttributes(userId);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#setUserAttributes(com.alvilin.client.persistence.common.ID, java.util.Map)
   */
  public void setUserAttributes(final ID<POType.User> userId, final Map<String, String> attributes) throws BusinessDelegateException, AlraNoException
  {
    // Writes the given attribute map for the user. Nothing is returned, and the map is forwarded
    // without any merging or validation here.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).setUserAttributes(userId, attributes);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              ejb.setUserAttributes(userId, attributes);
              // run must return an Object, so null is returned once setUserAttributes completes.
              return null;
            }
            finally {
              ejb.remove();
            }           
          }          
        });
        
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          // Plain route: a failure in setUserAttributes still removes the bean before the
          // exception reaches the catch.
          ejb.setUserAttributes(userId, attributes);
        }
        finally {
          ejb.remove();
        }    
      }
    }
    catch (Exception notCheckedException) {
      throw BusinessDelegateException.asBusinessDelegateException(notCheckedException);
    }
  }
  
  /**
   * Lists AssumeUserInfo entries for the user described by the preference. This method and the
   * four that follow handle the assumed-user operations through the same three routes.
   */
  public List<AssumeUserInfo> listAssumeUsers(final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listAssumeUsers(userPreference);
      }
      // Flat if after the returning core branch, equivalent to the else-if form used in the group
      // and attribute methods.
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (List<AssumeUserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The List<AssumeUserInfo> cast on the helper's result is unchecked, like the other
              // list casts in this class.
              return ejb.listAssumeUsers(userPreference);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listAssumeUsers(userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * Same routing and element type as listAssumeUsers, but invokes listGrantAccessUsers on the
   * chosen target.
   */
  public List<AssumeUserInfo> listGrantAccessUsers(final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listGrantAccessUsers(userPreference);
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        return (List<AssumeUserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Action for the grant-access list; userPreference is the only captured value.
              return ejb.listGrantAccessUsers(userPreference);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGrantAccessUsers(userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * fromDate and toDate go to the target as given. No null check or ordering check between them
   * happens here.
   */
  public void addAssumeUser(final String assumeId, final Date fromDate, final Date toDate, final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            addAssumeUser(assumeId, fromDate, toDate, userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // All four captured arguments are passed in the declared order: the id, then
              // fromDate, then toDate, then the preference.
              ejb.addAssumeUser(assumeId, fromDate, toDate, userPreference);              
              // Void operation inside the action, so null satisfies run's Object return type.
              return null;
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          ejb.addAssumeUser(assumeId, fromDate, toDate, userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Removes an assumed-user entry identified by the string; whether an unknown id is ignored or
   * rejected depends on the target.
   */
  public void deleteAssumeUser(final String deleteId, final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            deleteAssumeUser(deleteId, userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // deleteId and userPreference are captured as finals; the action returns null after
              // the call.
              ejb.deleteAssumeUser(deleteId, userPreference);
              return null;
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          ejb.deleteAssumeUser(deleteId, userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * Switches to the named user for the context the preference describes. The effect lives entirely
   * in the core object or the bean; this class keeps no record of it.
   */
  public void assumeUser(final String assumeName, final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            assumeUser(assumeName, userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Runs under the subject supplied by the helper, so the bean sees that subject while
              // performing assumeUser.
              ejb.assumeUser(assumeName, userPreference);
              return null;
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          ejb.assumeUser(assumeName, userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * Reverses assumeUser for the given preference. Like the other void operations, it signals
   * success only by returning normally.
   */
  public void unassumeUser(final UserPreference userPreference) 
      throws BusinessDelegateException, AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            unassumeUser(userPreference);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1:
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // null is returned because run must produce an Object, even though unassumeUser
              // yields nothing.
              ejb.unassumeUser(userPreference);
              return null;
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          ejb.unassumeUser(userPreference);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
  
  /**
   * Returns the users that belong to the given group and its descendants.
   * @param groupId
   * @return UserInfos of all users that belong to the given group and its descendants
   * @throws BusinessDelegateException
   * @throws AlraNoException
   */
  public List<UserInfo> listUserDescendantsByGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException, AlraNoException
  {
    // The outer parentheses around the Registry call have no effect; routing is the same as in the
    // other group queries.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class))
          .listUserDescendantsByGroup(groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
  
          // The action captures groupId, and its result is cast unchecked to List<UserInfo>.
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              return ejb.listUserDescendantsByGroup(groupId);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listUserDescendantsByGroup(groupId);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notChecked) {
      throw BusinessDelegateException.asBusinessDelegateException(notChecked);
    }
  }

  /**
   * Returns the users that belong directly to the given group.
   * @param groupId
   * @return UserInfos of all users that belong to the given group
   * @throws BusinessDelegateException
   * @throws AlraNoException
   */
  public List<UserInfo> listUserChildrenByGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException, AlraNoException
  {
    // Returns only direct members, whereas listUserDescendantsByGroup also includes descendant
    // groups; both use identical routing.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class))
          .listUserChildrenByGroup(groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Direct-member query against a freshly created bean, which is removed once the call
              // ends.
              return ejb.listUserChildrenByGroup(groupId);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listUserChildrenByGroup(groupId);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notChecked) {
      throw BusinessDelegateException.asBusinessDelegateException(notChecked);
    }
  }

  /**
   * Group-tree query returning UserGroup entries below the given group; it is forwarded like the
   * user variants above.
   */
  public List<UserGroup> listGroupDescendantsByGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException,  AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).listGroupDescendantsByGroup(
            groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
  
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // The descendant-group list is returned through the unchecked List<UserGroup> cast.
              return ejb.listGroupDescendantsByGroup(groupId);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGroupDescendantsByGroup(groupId);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notChecked) {
      throw BusinessDelegateException.asBusinessDelegateException(notChecked);
    }
  }
  
  /**
   * Children-only counterpart of listGroupDescendantsByGroup, with the same routing and types.
   */
  public List<UserGroup> listGroupChildrenByGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException,  AlraNoException
  {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).listGroupChildrenByGroup(groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
  
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Captures groupId and returns the bean's list of child groups.
              return ejb.listGroupChildrenByGroup(groupId);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGroupChildrenByGroup(groupId);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notChecked) {
      throw BusinessDelegateException.asBusinessDelegateException(notChecked);
    }
  }

  /**
   * Returns the ancestor groups of the given group.
   * @param groupId
   * @return
   * @throws BusinessDelegateException
   * @throws AlraNoException 
   */
  public List<UserGroup> listGroupAncestorsByGroup(final ID<POType.UserGroup> groupId) throws BusinessDelegateException, AlraNoException {
    // Walks upward rather than downward: it returns the ancestor groups of groupId, using the same
    // routes as the descendant queries.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            listGroupAncestorsByGroup(groupId);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
  
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // Ancestor list from the bean, cast unchecked to List<UserGroup> by the enclosing
              // return.
              return ejb.listGroupAncestorsByGroup(groupId);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.listGroupAncestorsByGroup(groupId);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception notChecked) {
      throw BusinessDelegateException.asBusinessDelegateException(notChecked);
    }
  }

  /**
   * Updates the group memberships of the named user.
   */
  public List<String> updateGroupMembership(final String userName) throws BusinessDelegateException, AlraNoException 
  {
    // Takes a user name and returns a List<String>. What the strings are and how membership is
    // recomputed is defined by the target, not here.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            updateGroupMembership(userName);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {      
        // WebSphere 6.1:
        return (List<String>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
  
          public Object run() throws Exception
          {
            SecurityInterface ejb = getHome().create();
            try {
              // userName is captured as a final parameter; the List<String> result is cast
              // unchecked on return.
              return ejb.updateGroupMembership(userName);
            }
            finally {
              ejb.remove();
            }
          }
        });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.updateGroupMembership(userName);
        }
        finally {
          ejb.remove();
        } 
      }     
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }

  /**
   * Boolean check of a user against a group ID. The core route returns the primitive directly,
   * while the WebSphere route has to box and unbox it.
   */
  public boolean isMemberOf(final ID<POType.User> user, final ID<POType.UserGroup> containerGroup) 
      throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).isMemberOf(
            user, containerGroup);
      } 
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {  
        // WebSphere 6.1:
        Boolean resultBoolean = 
            (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
              // run returns Object, so the bean's boolean is autoboxed to Boolean here before
              // reaching the helper.
              public Object run() throws Exception 
              {
                SecurityInterface ejb = getHome().create();
                try {
                  return ejb.isMemberOf(user, containerGroup);
                }
                finally {
                  ejb.remove();
                }
              }
            });
        // Unboxes for the primitive return type. A null from the helper would make booleanValue
        // throw NullPointerException, which the catch converts like any other failure.
        return resultBoolean.booleanValue();
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.isMemberOf(user, containerGroup);
        }
        finally {
          ejb.remove();
        } 
      } 
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }
  
  /**
   * Membership test by group name for the user that the preference identifies, with the same
   * boxing pattern as isMemberOf on the WebSphere route.
   */
  public boolean isCurrentUserMemberOfGroup(final UserPreference userPreference, 
      final String groupName) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            isCurrentUserMemberOfGroup(userPreference, groupName);
      } 
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {  
        // WebSphere 6.1:
        Boolean resultBoolean = 
            (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
              public Object run() throws Exception 
              {
                SecurityInterface ejb = getHome().create();
                try {
                  return ejb.isCurrentUserMemberOfGroup(userPreference, groupName);
                }
                finally {
                  ejb.remove();
                }
              }
            });
        // Converts the helper's Boolean back to boolean; the true or false comes unchanged from
        // the bean.
        return resultBoolean.booleanValue();
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.isCurrentUserMemberOfGroup(userPreference, groupName);
        }
        finally {
          ejb.remove();
        } 
      } 
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }
  
  /**
   * Looks up UserInfo entries for the given user IDs. Whether missing IDs are skipped or raise an
   * error depends on the target.
   */
  public List<UserInfo> getUsersByIds(final List<ID<POType.User>> userIds) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getUsersByIds(
            userIds);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, 
            new PrivilegedExceptionAction() {
              public Object run() throws Exception
              {
                SecurityInterface ejb = getHome().create();
                try {
                  // The ID list captured here is handed to the bean as given.
                  return ejb.getUsersByIds(userIds);
                }
                finally {
                  ejb.remove();
                }
              }
            });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getUsersByIds(userIds);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#getOrCreateUsersByIdsOrNames(java.util.List)
   */
  public List<UserInfo> getOrCreateUsersByIdsOrNames(final List userIds) 
    throws BusinessDelegateException, AlraNoException {
    // The parameter is a raw List, so the compiler checks nothing about its element types. Each
    // route forwards the same list object.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).getOrCreateUsersByIdsOrNames(
            userIds);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // WebSphere 6.1
        return (List<UserInfo>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, 
            new PrivilegedExceptionAction() {
              public Object run() throws Exception
              {
                SecurityInterface ejb = getHome().create();
                try {
                  // The raw list goes to the bean unchanged, and the result is cast unchecked to
                  // List<UserInfo>.
                  return ejb.getOrCreateUsersByIdsOrNames(userIds);
                }
                finally {
                  ejb.remove();
                }
              }
            });
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.getOrCreateUsersByIdsOrNames(userIds);
        }
        finally {
          ejb.remove();
        }
      }
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SecurityDelegate#isAdminUser(com.alvilin.client.persistence.common.ID)
   */
  public boolean isAdminUser(final ID<POType.User> user) throws BusinessDelegateException, AlraNoException {
    // Reports whether the given user is an admin, as decided by the core object or the bean. It
    // follows the same Boolean boxing pattern as isMemberOf.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("SecurityCore", SecurityDelegate.class).
            isAdminUser(user);
      } 
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {  
        // WebSphere 6.1:
        Boolean resultBoolean = 
            (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
              // The bean's boolean answer is autoboxed when this action returns it.
              public Object run() throws Exception 
              {
                SecurityInterface ejb = getHome().create();
                try {
                  return ejb.isAdminUser(user);
                }
                finally {
                  ejb.remove();
                }
              }
            });
        // Unboxing turns the helper's Boolean into the primitive result; a null would surface as a
        // converted NullPointerException.
        return resultBoolean.booleanValue();
      }
      else {
        SecurityInterface ejb = getHome().create();
        try {
          return ejb.isAdminUser(user);
        }
        finally {
          ejb.remove();
        } 
      } 
    }
    catch (Exception ex) {
      throw BusinessDelegateException.asBusinessDelegateException(ex);
    }
  }
}
