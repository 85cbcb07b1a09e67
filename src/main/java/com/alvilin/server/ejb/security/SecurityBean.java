/*
 * Exposes security and user-directory operations as a session EJB by forwarding each call to a
 * SecurityCore obtained from Registry. Every business method takes the same path: open an
 * instrumentation period named after the SecurityCore method, wrap the core call in an
 * EjbCallExecutor, run it through handleEjbCall, and close the period in a finally block.
 * handleEjbCall hands the executor to EjbServerUtils together with this class's static logger and
 * the container-supplied SessionContext. The bean keeps no state of its own apart from that
 * context, so its lifecycle callbacks are empty and the core is looked up afresh inside each
 * execution.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.data.AssumeUserInfo;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.EjbServerUtils.EjbCallExecutor;
import com.alvilin.server.ejb.persistence.Filter;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Session bean whose business methods match SecurityCore methods by name. Each method's
 * instrumentation label is the core method name prefixed with "SecurityCore.", so timings are
 * recorded under the core's name rather than the bean's.
 */
public class SecurityBean implements SessionBean {
  /**
   * Static, so it is shared by all instances. It is the logger handed to EjbServerUtils on every
   * call through handleEjbCall.
   */
  protected final static Category logger = Category.getInstance(SecurityBean.class.getName());
  /**
   * Null until the container calls setSessionContext. handleEjbCall passes whatever value is held
   * at call time, so business methods rely on the context having been set first.
   */
  protected SessionContext sessionContext = null;

  /**
   * Container callback that stores the context for later use by handleEjbCall. It is the only
   * method that writes this field.
   */
  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    this.sessionContext = sessionContext;
  }

  /**
   * Left empty because the bean creates nothing up front; the core is fetched from Registry inside
   * each call instead.
   */
  public void ejbCreate() throws CreateException {
  }

  /**
   * Nothing to release, since the bean holds no resources beyond the container-owned context.
   */
  public void ejbRemove() throws EJBException {
  }

  /**
   * Empty because no instance state besides the context needs restoring after activation.
   */
  public void ejbActivate() throws EJBException, RemoteException {
  }

  /**
   * Empty for the same reason as ejbActivate: there is no instance state to save before
   * passivation.
   */
  public void ejbPassivate() throws EJBException, RemoteException {
  }

  /**
   * Single funnel for every business method. It hands the executor to EjbServerUtils.handleEjbCall
   * with this bean's logger and context and returns the result typed as T, so handling common to
   * all calls lives in one place rather than in each method.
   */
  protected <T> T handleEjbCall(final EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Template for the methods below. A timing period is opened first, then the core call runs
   * inside an anonymous executor. The period is closed in finally, so it ends whether the call
   * returns or throws. Here userPreference goes unchanged to SecurityCore.getCurrentUserId.
   */
  public ID<POType.User> getCurrentUserId(final UserPreference userPreference) throws RemoteException, AlraNoException {
    // begin returns an int token identifying this period, and the same token must be passed to
    // end. That is why it is held in a final local declared outside the try.
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getCurrentUserId");
    try {
      // The anonymous executor can read userPreference only because the parameter is final or
      // effectively final. This is why every parameter in this class is declared final.
      return handleEjbCall(new EjbCallExecutor<ID<POType.User>>() {
        public ID<POType.User> execute() throws Exception {
          // The core is looked up on each execution rather than cached in a field. A lookup
          // failure therefore surfaces from execute, the same place as errors thrown by the core
          // itself.
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getCurrentUserId(userPreference);
        }
      });
    } finally {
      // Runs even when handleEjbCall throws, so every begin is matched by exactly one end.
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same pattern as getCurrentUserId. It returns the core's String for the given userPreference
   * under the label SecurityCore.getCurrentUserName.
   */
  public String getCurrentUserName(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getCurrentUserName");
    try {
      return handleEjbCall(new EjbCallExecutor<String>() {
        public String execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getCurrentUserName(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes no argument, so the id returned depends only on what SecurityCore.getRealUserId reads
   * itself. Contrast getCurrentUserId, which is driven by a UserPreference.
   */
  public ID<POType.User> getRealUserId() throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getRealUserId");
    try {
      return handleEjbCall(new EjbCallExecutor<ID<POType.User>>() {
        public ID<POType.User> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getRealUserId();
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Name counterpart of getRealUserId; it is likewise parameterless and forwarded as is.
   */
  public String getRealUserName() throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getRealUserName");
    try {
      return handleEjbCall(new EjbCallExecutor<String>() {
        public String execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getRealUserName();
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards userPreference to SecurityCore.initializeNewLogin and returns its list of strings
   * unchanged. The bean adds no processing of its own.
   */
  public List<String> initializeNewLogin(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.initializeNewLogin");
    try {
      return handleEjbCall(new EjbCallExecutor<List<String>>() {
        public List<String> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).initializeNewLogin(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Keyed by a plain user name rather than an ID or UserPreference. The name is passed through
   * without checks, so null or empty values reach the core as given.
   */
  public List<String> updateGroupMembership(final String userName) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.updateGroupMembership");
    try {
      return handleEjbCall(new EjbCallExecutor<List<String>>() {
        public List<String> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).updateGroupMembership(userName);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Parameterless listing. The List<UserInfo> comes straight from the core, so its size and order
   * are whatever SecurityCore.listAllUsers produces.
   */
  public List<UserInfo> listAllUsers() throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listAllUsers");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listAllUsers();
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns nothing, so the executor is typed Void and the result of handleEjbCall is discarded.
   * The list object this bean receives is the one handed to the core.
   */
  public void syncUsers(final List<String> users) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.syncUsers");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).syncUsers(users);
          // Void has no instances, so null is the only value execute can return to satisfy
          // EjbCallExecutor<Void>.
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The filter here is a String, passed unchanged to SecurityCore.listUsersWithFilter; how it is
   * matched is decided there.
   */
  public List<UserInfo> listUsersWithFilter(final String filter) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listUsersWithFilter");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listUsersWithFilter(filter);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes the same kind of String filter as listUsersWithFilter but forwards it to
   * listUserNamesWithFilter, whose result is a List<String> instead of UserInfo objects.
   */
  public List<String> listUserNamesWithFilter(final String filter) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listUserNamesWithFilter");
    try {
      return handleEjbCall(new EjbCallExecutor<List<String>>() {
        public List<String> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listUserNamesWithFilter(filter);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Looks up a group by its String name. groupName is captured by the executor and forwarded as
   * given.
   */
  public UserGroup getGroupByName(final String groupName) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getGroupByName");
    try {
      return handleEjbCall(new EjbCallExecutor<UserGroup>() {
        public UserGroup execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getGroupByName(groupName);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Looks up a single group by ID. The ID<POType.UserGroup> parameter type means a user id cannot
   * be passed here without a compile error.
   */
  public UserGroup getGroup(final ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<UserGroup>() {
        public UserGroup execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getGroup(groupId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes a typed list of user ids and returns the core's List<UserInfo>. The bean does no
   * reordering or de-duplication.
   */
  public List<UserInfo> getUsersByIds(final List<ID<POType.User>> userIds) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUsersByIds");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUsersByIds(userIds);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The parameter is a raw List, so the compiler does not type-check its elements and they may be
   * of any type. Whatever the caller sends is forwarded to the core untouched.
   */
  public List<UserInfo> getOrCreateUsersByIdsOrNames(final List userIds) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getOrCreateUsersByIdsOrNames");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getOrCreateUsersByIdsOrNames(userIds);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Single-user lookup by String name, returning one UserInfo from SecurityCore.getUserByName.
   */
  public UserInfo getUserByName(final String userName) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUserByName");
    try {
      return handleEjbCall(new EjbCallExecutor<UserInfo>() {
        public UserInfo execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUserByName(userName);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Passes userPreference to the core. The bean itself never reads it, so which user is meant is
   * decided by SecurityCore.listCurrentUserGroupMemberships.
   */
  public List<UserGroup> listCurrentUserGroupMemberships(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listCurrentUserGroupMemberships");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listCurrentUserGroupMemberships(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Parallel to listCurrentUserGroupMemberships but forwarded to the core's
   * listCurrentUserSecurityGroupMemberships. Both return List<UserGroup>.
   */
  public List<UserGroup> listCurrentUserSecurityGroupMemberships(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listCurrentUserSecurityGroupMemberships");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listCurrentUserSecurityGroupMemberships(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards two arguments, a typed user id and a UserPreference, in that order to
   * SecurityCore.getUserInformation.
   */
  public UserInfo getUserInformation(final ID<POType.User> userId, final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUserInformation");
    try {
      return handleEjbCall(new EjbCallExecutor<UserInfo>() {
        public UserInfo execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUserInformation(userId, userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * String-filter form of group listing. Compare listGroups, which takes a Filter object instead.
   */
  public List<UserGroup> listGroupsWithFilter(final String filter) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGroupsWithFilter");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGroupsWithFilter(filter);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Unfiltered group listing with no arguments, returned as the core produces it.
   */
  public List<UserGroup> listAllGroups() throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listAllGroups");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listAllGroups();
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes the server-side persistence Filter type rather than a String and forwards it as is to
   * SecurityCore.listGroups.
   */
  public List<UserGroup> listGroups(final Filter filter) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGroups");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGroups(filter);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns the core's Map<String, String> of attributes for one user id. setUserAttributes is the
   * write counterpart.
   */
  public Map<String, String> getUserAttributes(final ID<POType.User> userId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUserAttributes");
    try {
      return handleEjbCall(new EjbCallExecutor<Map<String, String>>() {
        public Map<String, String> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUserAttributes(userId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Write counterpart of getUserAttributes. Both the id and the attributes map go to the core, and
   * the Void executor result is dropped.
   */
  public void setUserAttributes(final ID<POType.User> userId, final Map<String, String> attributes) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.setUserAttributes");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).setUserAttributes(userId, attributes);
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards userPreference and returns the core's List<AssumeUserInfo>. listGrantAccessUsers
   * returns the same element type from a different core method.
   */
  public List<AssumeUserInfo> listAssumeUsers(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listAssumeUsers");
    try {
      return handleEjbCall(new EjbCallExecutor<List<AssumeUserInfo>>() {
        public List<AssumeUserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listAssumeUsers(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same shape as listAssumeUsers, forwarded to SecurityCore.listGrantAccessUsers.
   */
  public List<AssumeUserInfo> listGrantAccessUsers(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGrantAccessUsers");
    try {
      return handleEjbCall(new EjbCallExecutor<List<AssumeUserInfo>>() {
        public List<AssumeUserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGrantAccessUsers(userPreference);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Passes four arguments in order to SecurityCore.addAssumeUser: an assumeId String, two Dates
   * and the UserPreference. The bean neither compares fromDate with toDate nor checks them for
   * null, so they arrive at the core exactly as given.
   */
  public void addAssumeUser(final String assumeId, final Date fromDate, final Date toDate, final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.addAssumeUser");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).addAssumeUser(assumeId, fromDate, toDate, userPreference);
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Removes by a String deleteId using the caller's userPreference. Nothing is returned, so the
   * outcome can only surface as an exception from handleEjbCall.
   */
  public void deleteAssumeUser(final String deleteId, final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.deleteAssumeUser");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).deleteAssumeUser(deleteId, userPreference);
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards assumeName and userPreference to SecurityCore.assumeUser. unassumeUser is the
   * matching call and takes only the UserPreference.
   */
  public void assumeUser(final String assumeName, final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.assumeUser");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).assumeUser(assumeName, userPreference);
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes no user name, only the UserPreference, and forwards it to SecurityCore.unassumeUser.
   */
  public void unassumeUser(final UserPreference userPreference) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.unassumeUser");
    try {
      handleEjbCall(new EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).unassumeUser(userPreference);
          return null;
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Group-id query that returns users. listUserChildrenByGroup takes the same argument but calls a
   * different core method.
   */
  public List<UserInfo> listUserDescendantsByGroup(final ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listUserDescendantsByGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listUserDescendantsByGroup(groupId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The executor yields a Boolean that is unboxed to the primitive boolean on return. A null
   * result from handleEjbCall would therefore throw NullPointerException here.
   */
  public boolean isAdminUser(final ID<POType.User> user) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.isAdminUser");
    try {
      return handleEjbCall(new EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).isAdminUser(user);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Counterpart of listUserDescendantsByGroup, forwarded to listUserChildrenByGroup. Both return
   * List<UserInfo>.
   */
  public List<UserInfo> listUserChildrenByGroup(final ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listUserChildrenByGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listUserChildrenByGroup(groupId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns groups rather than users for the given group id, via
   * SecurityCore.listGroupChildrenByGroup.
   */
  public List<UserGroup> listGroupChildrenByGroup(final ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGroupChildrenByGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGroupChildrenByGroup(groupId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Typed List<String> variant beside getOrCreateUsersByIdsOrNames, whose parameter is a raw List.
   */
  public List<UserInfo> getOrCreateUsersByNames(final List<String> userNames) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getOrCreateUsersByNames");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserInfo>>() {
        public List<UserInfo> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getOrCreateUsersByNames(userNames);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes a user id and then a group id, in that order. The Boolean result is unboxed on return,
   * as in isAdminUser.
   */
  public boolean isMemberOf(final ID<POType.User> userId, final ID<POType.UserGroup> containerGroup) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.isMemberOf");
    try {
      return handleEjbCall(new EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).isMemberOf(userId, containerGroup);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Argument order is UserPreference first and group name second, unlike isMemberOf, where the
   * user comes first as an ID. The result is unboxed like the other boolean methods.
   */
  public boolean isCurrentUserMemberOfGroup(final UserPreference userPreference, final String groupName) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.isCurrentUserMemberOfGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).isCurrentUserMemberOfGroup(userPreference, groupName);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards containerGroup to SecurityCore.listGroupDescendantsByGroup. listGroupAncestorsByGroup
   * takes the same ID type and also returns List<UserGroup>.
   */
  public List<UserGroup> listGroupDescendantsByGroup(final ID<POType.UserGroup> containerGroup) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGroupDescendantsByGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGroupDescendantsByGroup(containerGroup);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards groupId to SecurityCore.listGroupAncestorsByGroup and returns the result list
   * unchanged.
   */
  public List<UserGroup> listGroupAncestorsByGroup(final ID<POType.UserGroup> groupId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listGroupAncestorsByGroup");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserGroup>>() {
        public List<UserGroup> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listGroupAncestorsByGroup(groupId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Parameterless; returns the core's List<UserAttributeDefinition> as is.
   */
  public List<UserAttributeDefinition> listUserAttributeDefinitions() throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.listUserAttributeDefinitions");
    try {
      return handleEjbCall(new EjbCallExecutor<List<UserAttributeDefinition>>() {
        public List<UserAttributeDefinition> execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).listUserAttributeDefinitions();
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Lookup by a typed ID<POType.UserAttributeDefinition>. getUserAttributeDefinitionByName does
   * the same lookup by String name.
   */
  public UserAttributeDefinition getUserAttributeDefinition(final ID<POType.UserAttributeDefinition> userAttrDefId) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUserAttributeDefinition");
    try {
      return handleEjbCall(new EjbCallExecutor<UserAttributeDefinition>() {
        public UserAttributeDefinition execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUserAttributeDefinition(userAttrDefId);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * String-keyed variant of getUserAttributeDefinition, recorded in the timings as
   * SecurityCore.getUserAttributeDefinitionByName.
   */
  public UserAttributeDefinition getUserAttributeDefinitionByName(final String name) throws RemoteException, AlraNoException {
    final int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("SecurityCore.getUserAttributeDefinitionByName");
    try {
      return handleEjbCall(new EjbCallExecutor<UserAttributeDefinition>() {
        public UserAttributeDefinition execute() throws Exception {
          return (Registry.getInstance().getEjbCore(SecurityCore.class, SecurityDelegate.class)).getUserAttributeDefinitionByName(name);
        }
      });
    } finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
