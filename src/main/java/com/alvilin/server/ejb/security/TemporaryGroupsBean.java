/*
 * Exposes temporary group creation and deletion as an EJB session bean, forwarding each call to
 * the TemporaryGroupsCore instance fetched from the Registry. Each business method opens an
 * ejbCall instrumentation period, wraps the core call in an anonymous EjbCallExecutor run through
 * handleEjbCall with this bean's logger and session context, and closes the period in a finally
 * block.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.TemporaryGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Session bean that forwards temporary group operations to TemporaryGroupsCore.
 */
public class TemporaryGroupsBean implements SessionBean
{
  /**
   * Static and passed to EjbServerUtils.handleEjbCall, so logging around core calls uses this
   * bean's class name.
   */
  protected static final Category logger = Category.getInstance(TemporaryGroupsBean.class.getName());

  /**
   * Null until the container calls setSessionContext, which happens before any business method
   * under the EJB contract.
   */
  protected SessionContext sessionContext = null;

  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  public void ejbRemove() throws EJBException
  {
  }

  /**
   * Default constructor
   */
  public TemporaryGroupsBean()
  {
  }

  /**
   * @see com.alvilin.server.ejb.security.TemporaryGroupsCore#createTemporaryGroup(com.alvilin.client.persistence.UserGroup,
   *      java.util.List)
   */
  public UserGroup createTemporaryGroup(final UserGroup group, final List<Object> userIds)
    throws RemoteException, AlraNoException
  {
    // Begin returns the handle that end needs; the label names the core method, not this bean.
    int _period = CommonServerInstrumentations.ejbCall.begin("TemporaryGroupsCore.createTemporaryGroup");
    try {
      // Parameters are final because the anonymous executor captures them; handleEjbCall then runs
      // the deferred core call.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<UserGroup>()
      {
        public UserGroup execute()
          throws Exception
        {
          // The group and the untyped userIds list reach the core unchanged, and the UserGroup it
          // returns is passed back to the caller.
          return (Registry.getInstance()
                    .getEjbCore(TemporaryGroupsCore.class, TemporaryGroupsDelegate.class))
                      .createTemporaryGroup(group, userIds);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * @see com.alvilin.server.ejb.security.TemporaryGroupsCore#deleteTemporaryGroup(com.alvilin.client.persistence.common.ID)
   */
  public void deleteTemporaryGroup(final ID<POType.UserGroup> groupId)
    throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("TemporaryGroupsCore.deleteTemporaryGroup");
    try {
      // Typed Void, so handleEjbCall's result is ignored.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                    .getEjbCore(TemporaryGroupsCore.class, TemporaryGroupsDelegate.class))
                      .deleteTemporaryGroup(groupId);
          
          // null is the only value a Void executor can return.
          return null;
        }
      });
    } finally {
      // In a finally block so the timed period is closed even if deletion throws.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }



  /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  public void ejbActivate() throws EJBException, RemoteException
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbCreate()
   */
  public void ejbCreate() throws CreateException
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  public void ejbPassivate() throws EJBException, RemoteException
  {
  }

  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  public void setSessionContext(SessionContext sc) throws EJBException, RemoteException
  {
    // Stored for handleEjbCall, which passes it to EjbServerUtils on every business call.
    sessionContext = sc;
  }

  /**
   * Common wrapper for both business methods; only AlraNoException is declared, so any other
   * checked exception from execute must be handled inside EjbServerUtils.handleEjbCall.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }
}
