package com.alvilin.server.ejb.security;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Server side implementation of the AuthorizationService.
 *
 * @see com.alvilin.client.delegate.AuthorizationServiceDelegate
 */
public class AuthorizationServiceBean implements SessionBean {
  /**
   * Passed to EjbServerUtils.handleEjbCall, so exceptions handled there are logged under this
   * bean's class name.
   */
  protected static final Category logger = Category.getInstance(AuthorizationServiceBean.class.getName());
  /**
   * Stays null until the container calls setSessionContext. handleEjbCall receives whatever value
   * is held at call time.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext aContext) throws EJBException, RemoteException {
    this.sessionContext = aContext;
  }

  /**
   * The bean keeps no state of its own. Each call looks up the core from the Registry, so the
   * lifecycle callbacks have nothing to set up, release or restore.
   */
  public void ejbCreate() throws CreateException {}

  public void ejbRemove() throws EJBException {}

  public void ejbActivate() throws EJBException, RemoteException {}

  public void ejbPassivate() throws EJBException, RemoteException {}

  /**
   * Invokes the specified service implementation method and handles any
   * exception that might be thrown.
   *
   * @param executor the specific service implementation method to invoke
   * @return the return value of the service implementation method
   * @throws AlraNoException
   */
  protected <T> T handleEjbCall(final EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    // All public methods route through here, so exception handling for this bean lives in
    // EjbServerUtils and nowhere else.
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Lists all ACL entries for a given object.
   * @param objectId ID for the object.
   * @return list of TWAclEntry.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#getAclEntries(com.alvilin.client.persistence.common.ID)
   */
  public java.util.List<com.alvilin.client.persistence.TWAclEntry> getAclEntries(final com.alvilin.client.persistence.common.ID objectId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    // Opens an instrumentation period labelled with the core method's name. The finally block
    // below closes it whether the call returns or throws.
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.getAclEntries");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<java.util.List<com.alvilin.client.persistence.TWAclEntry>>() {
        public java.util.List<com.alvilin.client.persistence.TWAclEntry> execute() throws Exception {
          // The core is fetched from the Registry on every call, keyed by the core class and the
          // delegate interface. No reference is cached in the bean.
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).getAclEntries(objectId);
        }
      });
    }
    finally {
      // Runs even when handleEjbCall throws, so every begin is matched by an end.
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Add a new permission, or update an existing one, for a given object and principal combination.
   * @param objectId ID for object.
   * @param principal the principal (ie, the User or Usergroup).
   * @param permission permission to assign.
   * @return whether current set of permissions, as returned by {@link #getPermissions getPermissions}, has changed.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#addPermission(com.alvilin.client.persistence.common.ID, com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  public boolean addPermission(final com.alvilin.client.persistence.common.ID objectId, final com.alvilin.core.security.TWPrincipal principal, final TWPermission permission) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.addPermission");
    try {
      // The executor yields a Boolean that is unboxed to the boolean return type. A null result
      // would throw NullPointerException at this return.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          // The boolean is true only when the core actually added and saved the permission. It is
          // false when an existing entry already grants it.
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).addPermission(objectId, principal, permission);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Changes the permission for a given object and principal combination.  That is, any current permissions for the combination are discarded and the new one given will be set instead.  This change could deny access where it was allowed before.
   * @param objectId ID for object.
   * @param principal the principal to change.
   * @param permission permission now allowed.
   * @return whether the principal had a pre-existing ACL entry on the object.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#changePermission(com.alvilin.client.persistence.common.ID, com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  public boolean changePermission(final com.alvilin.client.persistence.common.ID objectId, final com.alvilin.core.security.TWPrincipal principal, final TWPermission permission) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.changePermission");
    try {
      // The boolean reports whether an entry existed. It is false when nothing was changed.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          // When the principal has no entry on the object, the core returns false and no
          // permission is stored.
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).changePermission(objectId, principal, permission);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Checks whether current user (or, more accurately, at least one of their group memberships) has a given permission.
   * @param objectId ID for object.
   * @param permission permission to check for.
   * @return boolean if given permission is allowed.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#checkPermission(com.alvilin.client.persistence.common.ID, com.alvilin.server.ejb.security.TWPermission)
   */
  public boolean checkPermission(final com.alvilin.client.persistence.common.ID objectId, final TWPermission permission) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.checkPermission");
    try {
      // The core checks the current user first and then each group membership. It stops at the
      // first match.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).checkPermission(objectId, permission);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Deletes all ACL entries for a given object.
   * @param objectId ID for the object.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deleteAllPermissions(com.alvilin.client.persistence.common.ID)
   */
  public void deleteAllPermissions(final com.alvilin.client.persistence.common.ID objectId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.deleteAllPermissions");
    try {
      // Void executors can only return null. The result of handleEjbCall is discarded here.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // Removes every entry on the object regardless of principal. An object with no entries
          // is a no-op.
          Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).deleteAllPermissions(objectId);
          return null;
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Deletes all ACL entries for a given object/principal combination.
   * @param objectId ID for the object.
   * @param principal the principal whose entry should be deleted.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deleteAllPermissions(com.alvilin.client.persistence.common.ID, com.alvilin.core.security.TWPrincipal)
   */
  public void deleteAllPermissions(final com.alvilin.client.persistence.common.ID objectId, final com.alvilin.core.security.TWPrincipal principal) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    // Uses the same label as the one-argument overload, so both forms are recorded together under
    // one name.
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.deleteAllPermissions");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // Only entries for this principal on this object are removed. Entries of other
          // principals stay.
          Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).deleteAllPermissions(objectId, principal);
          return null;
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Deletes a specific permission from the ACL entries for a given object/principal combination.  Of course, if there is no ACL entry for the pairing, then all you'll get back is 'false'.  If the last permission of an ACL entry is deleted, the entry itself is deleted too.
   * @param objectId ID for the object.
   * @param principal the principal whose entry should be updated.
   * @param permission the permission to revoke.
   * @return whether current set of permissions, as returned by {@link #getPermissions getPermissions}, has changed.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deletePermission(com.alvilin.client.persistence.common.ID, com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  public boolean deletePermission(final com.alvilin.client.persistence.common.ID objectId, final com.alvilin.core.security.TWPrincipal principal, final TWPermission permission) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.deletePermission");
    try {
      // True means an entry lost the permission and was either saved or, once empty, removed.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).deletePermission(objectId, principal, permission);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Retrieves all allowed permissions for an object for current user (or, more accurately, any of their group memberships).
   * @param objectId ID for object.
   * @return set of TWPermission allowed for the principal.
   * @throws RemoteException if something went really bad.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#getPermissions(com.alvilin.client.persistence.common.ID)
   */
  public java.util.Set<TWPermission> getPermissions(final com.alvilin.client.persistence.common.ID objectId) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("AuthorizationServiceCore.getPermissions");
    try {
      // The set is the union over the user's and groups' entries. Group lookups are skipped when
      // the user's own entries include ADMINISTRATION.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<java.util.Set<TWPermission>>() {
        public java.util.Set<TWPermission> execute() throws Exception {
          return Registry.getInstance().getEjbCore(AuthorizationServiceCore.class, com.alvilin.client.delegate.AuthorizationServiceDelegate.class).getPermissions(objectId);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

}
