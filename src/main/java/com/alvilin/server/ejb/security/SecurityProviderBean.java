/*
 * Exposes provider user operations as an EJB session bean, forwarding each call to the
 * SecurityProviderCore instance fetched from the Registry. Every business method times itself with
 * an ejbCall instrumentation period, wraps the core call in an anonymous EjbCallExecutor and runs
 * it through handleEjbCall together with this bean's logger and session context. The only
 * per-instance state is the session context set by the container.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.persistence.ProviderUser;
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
 * Session bean that forwards provider user operations to SecurityProviderCore.
 */
public class SecurityProviderBean implements SessionBean
{
  /**
   * Shared by all instances and passed to EjbServerUtils.handleEjbCall, so logging around the core
   * calls carries this bean's class name.
   */
  protected static final Category logger = Category.getInstance(SecurityProviderBean.class.getName());

  /**
   * Null until the container calls setSessionContext, which the EJB contract places before any
   * business method.
   */
  protected SessionContext sessionContext = null;

  /**
   * @see javax.ejb.SessionBean#ejbRemove()
   */
  public void ejbRemove()
      throws EJBException

  {
  }

  /**
   * Default constructor
   */
  public SecurityProviderBean()
  {
  }

  /**
   * @see com.alvilin.server.ejb.security.SecurityProviderCore#saveProviderUser(com.alvilin.client.persistence.ProviderUser)
   */
  public ProviderUser saveProviderUser(final ProviderUser user) throws RemoteException, 
      AlraNoException
  {
    // Begin returns a handle for this timed period that end must receive; the label names the core
    // method, not the bean.
    int _period = CommonServerInstrumentations.ejbCall.begin("SecurityProviderCore.saveProviderUser");
    try {
      // The final parameter is captured by the anonymous executor, which defers the core call so
      // handleEjbCall controls its execution and exception logging.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProviderUser>()
      {
        public ProviderUser execute()
          throws Exception
        {
          // The core is fetched from the Registry on every call by core class and delegate
          // interface; the saved ProviderUser it returns goes straight back to the caller.
          return (Registry.getInstance()
                    .getEjbCore(SecurityProviderCore.class, SecurityProviderDelegate.class))
                      .saveProviderUser(user);
        }
      });
    } finally {
      // In a finally block so the period is closed even when the core call throws.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * @see com.alvilin.server.ejb.security.SecurityProviderCore#deleteProviderUser(ID)
   */
  public void deleteProviderUser(final ID<POType.ProviderUser> userId) throws RemoteException, 
      AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("SecurityProviderCore.deleteProviderUser");
    try {
      // The executor is typed Void, so handleEjbCall's null result is simply ignored.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute()
          throws Exception
        {
          (Registry.getInstance()
                    .getEjbCore(SecurityProviderCore.class, SecurityProviderDelegate.class))
                      .deleteProviderUser(userId);
          // Void has no instances; null is the only value that satisfies the executor's type.
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * @see com.alvilin.server.ejb.security.SecurityProviderCore#getProviderUser(ID)
   */
  public ProviderUser getProviderUser(final ID<POType.ProviderUser> userId) throws RemoteException, 
      AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("SecurityProviderCore.getProviderUser");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProviderUser>()
      {
        public ProviderUser execute()
          throws Exception
        {
          return (Registry.getInstance()
                    .getEjbCore(SecurityProviderCore.class, SecurityProviderDelegate.class))
                      .getProviderUser(userId);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * 
   * @see com.alvilin.server.ejb.security.SecurityProviderCore#getProviderUserByName(String)
   */
  public ProviderUser getProviderUserByName(final String userName) throws RemoteException, 
      AlraNoException
  {
    // Same timing and wrapping pattern as getProviderUser, but the lookup is by user name rather
    // than by ID.
    int _period = CommonServerInstrumentations.ejbCall.begin("SecurityProviderCore.getProviderUserByName");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ProviderUser>()
      {
        public ProviderUser execute()
          throws Exception
        {
          return (Registry.getInstance()
                    .getEjbCore(SecurityProviderCore.class, SecurityProviderDelegate.class))
                      .getProviderUserByName(userName);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * @see com.alvilin.server.ejb.security.SecurityProviderCore#listProviderUsersWithFilter(String)
   */
  public List<ProviderUser> listProviderUsersWithFilter(final String filter) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("SecurityProviderCore.listProviderUsersWithFilter");
    try {
      // The list built by the core is returned unchanged through handleEjbCall's type parameter.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<ProviderUser>>()
      {
        public List<ProviderUser> execute()
          throws Exception
        {
          return (Registry.getInstance()
                    .getEjbCore(SecurityProviderCore.class, SecurityProviderDelegate.class))
                      .listProviderUsersWithFilter(filter);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * @see javax.ejb.SessionBean#ejbActivate()
   */
  public void ejbActivate()
      throws EJBException, RemoteException
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbCreate()
   */
  public void ejbCreate()
      throws CreateException
  {
  }

  /**
   * @see javax.ejb.SessionBean#ejbPassivate()
   */
  public void ejbPassivate()
      throws EJBException, RemoteException
  {
  }

  /**
   * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
   */
  public void setSessionContext(SessionContext sc)
      throws EJBException, RemoteException
  {
    // Kept for handleEjbCall, which passes it to EjbServerUtils on each business call.
    sessionContext = sc;
  }

  /**
   * Shared wrapper for all business methods; since only AlraNoException is declared, other checked
   * exceptions from execute must be dealt with inside EjbServerUtils.handleEjbCall.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }
}
