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
 * Server bean for DynamicGroups.
 *
 * @see com.alvilin.client.delegate.DynamicGroupsDelegate
 */
public class DynamicGroupsBean implements SessionBean {
  protected static final Category logger = Category.getInstance(DynamicGroupsBean.class.getName());
  /**
   * Stays null until the container calls setSessionContext; handleEjbCall passes whatever is held
   * at call time to EjbServerUtils.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext aContext) throws EJBException, RemoteException {
    this.sessionContext = aContext;
  }

  /**
   * Nothing is set up per instance, since the core is fetched from the Registry inside each call.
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
    // execute may throw any Exception, but only AlraNoException is declared here, so any other
    // checked exception must come back converted or unchecked.
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Refresh the membership of a dynamic group.
   * @param group the group.  The group must have been produced by {@link #retrieveDynamicGroup retrieveDynamicGroup}.
   * @throws RemoteException if something went really bad
   * @throws AlraNoException if something went bad simply
   * @see com.alvilin.client.delegate.DynamicGroupsDelegate#refreshGroupMembership(com.alvilin.core.DynamicGroup)
   */
  public void refreshGroupMembership(final com.alvilin.core.DynamicGroup group) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    // Opened before the try, so end only runs for a period that began. The label names the core
    // method.
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("DynamicGroupsCore.refreshGroupMembership");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // Looked up on every call, so whatever the Registry holds for DynamicGroupsCore at that
          // moment is what runs.
          Registry.getInstance().getEjbCore(DynamicGroupsCore.class, com.alvilin.client.delegate.DynamicGroupsDelegate.class).refreshGroupMembership(group);
          return null;
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Given a UserGroup, retrieve its associated DynamicGroup form, if any.
   * @param group the UserGroup.
   * @return the associated DynamicGroup form, or null if none.
   * @throws RemoteException if something went really bad
   * @throws AlraNoException if something went bad simply
   * @see com.alvilin.client.delegate.DynamicGroupsDelegate#retrieveDynamicGroup(com.alvilin.client.persistence.UserGroup)
   */
  public com.alvilin.core.DynamicGroup retrieveDynamicGroup(final com.alvilin.client.persistence.UserGroup group) throws java.rmi.RemoteException, com.alvilin.core.AlraNoException {
    int _period = com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.begin("DynamicGroupsCore.retrieveDynamicGroup");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.core.DynamicGroup>() {
        public com.alvilin.core.DynamicGroup execute() throws Exception {
          // Whatever the core returns, null included, goes back to the caller unchanged.
          return Registry.getInstance().getEjbCore(DynamicGroupsCore.class, com.alvilin.client.delegate.DynamicGroupsDelegate.class).retrieveDynamicGroup(group);
        }
      });
    }
    finally {
      com.alvilin.instrumentation.CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

}
