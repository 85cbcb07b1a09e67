/*
 * A session bean facade that forwards each remote call to the EventMgrCore held by the Registry.
 * Every business method follows the same order. It starts an ejbCall instrumentation period, wraps
 * the core call in an EjbCallExecutor, and passes that to handleEjbCall along with this bean's
 * logger and session context. It ends the period in a finally block, so the period closes even
 * when the call throws. The lifecycle methods do nothing beyond storing the session context.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.delegate.EventMgrDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.scheduler.ScheduledTask;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class EventMgrBean implements SessionBean {
  protected static final Category logger = Category.getInstance(EventMgrBean.class.getName());
  /**
   * The container sets this through setSessionContext, and every handleEjbCall receives it. It
   * stays null until the container sets it.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
          this.sessionContext = sessionContext;
  }

  public void ejbCreate() throws CreateException {
  }

  public void ejbRemove() throws EJBException {
  }

  public void ejbActivate() throws EJBException, RemoteException {
  }

  public void ejbPassivate() throws EJBException, RemoteException {
  }

  /**
   * Every business method goes through this wrapper, so the shared EjbServerUtils handling runs
   * with this bean's logger and context.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, this.sessionContext);
  }

  public void reload() throws RemoteException, AlraNoException
  {
    // The returned period handle must be passed back to end. The label names the core method, not
    // this bean.
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.reload" );
    try
    {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // The core is fetched from the Registry on every call, so the bean keeps no state apart
          // from its session context.
          Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).reload();
          return null;
        }
      });
    }
    finally
    {
      // This sits in finally so the period is closed whether handleEjbCall returns normally or
      // throws.
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  public void executeUCA( final ID<POType.UCA> id, final String xmlReason ) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.executeUCA" );
    try
    {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // The anonymous executor captures the id and the XML reason as finals and passes them to
          // the core unchanged.
          Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).executeUCA(id, xmlReason);  return null;
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  public void updateBlackoutCalendars() throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.updateBlackoutCalendars" );
    try
    {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).updateBlackoutCalendars();  return null;
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  public int cancelTasks(final List<String> keywords) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.cancelTasks" );
    try
    {
      // The executor returns an Integer, which is unboxed to this method's int return type.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          return Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).cancelTasks(keywords);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  public int rescheduleTasks(final List<String> keywords, final Date newScheduledTime, final boolean adjustTime) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.rescheduleTasks" );
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          return Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).rescheduleTasks(keywords,newScheduledTime,adjustTime);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  /**
   * Returns the core's boolean. The core computes it by scheduling a one-element list and checking
   * that the count is 1.
   */
  public boolean scheduleTask(final ScheduledTask task, final boolean adjustTime) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.scheduleTask" );
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
        public Boolean execute() throws Exception {
          return Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).scheduleTask(task, adjustTime);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }

  public int scheduleTasks(final List<ScheduledTask> tasks, final boolean adjustTimes) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin( "EventMgrCore.scheduleTasks" );
    try
    {
      // Returns the count that the core gets from TaskManager.scheduleTasks.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          return Registry.getInstance().getEjbCore(EventMgrCore.class, EventMgrDelegate.class).scheduleTasks(tasks, adjustTimes);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end( _period );
    }
  }
}
