/*
 * Session bean that serves log-watching requests by forwarding each one to the core object the
 * Registry returns for LogWatcherCore and LogWatcherDelegate. Both business methods follow the
 * same path: open an instrumentation period, wrap the core call in an anonymous EjbCallExecutor,
 * run it through handleEjbCall with this bean's logger and session context, and end the period in
 * a finally block. The bean holds no state besides the container-supplied session context.
 */
package com.alvilin.server.ejb.logwatch;

import com.alvilin.client.delegate.LogWatcherDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class LogWatcherBean implements SessionBean {
  protected static final Category logger = Category.getInstance(LogWatcherBean.class.getName());
  /**
   * Null until the container calls setSessionContext; handleEjbCall hands it to EjbServerUtils, so
   * business calls rely on that call coming first.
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

  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Returns the specified tail of a log file.
   */
  public String[] getLogTail(final String logName, final String searchFor, final int lines)
         throws RemoteException, AlraNoException {
    // The int returned by begin identifies this period and must be passed back to end.
    int _period = CommonServerInstrumentations.ejbCall.begin("LogWatcherCore.getLogTail");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String[]>() {
        public String[] execute() throws Exception {
          return (Registry.getInstance().getEjbCore(
                                           LogWatcherCore.class, LogWatcherDelegate.class))
                                  .getLogTail(logName, searchFor, lines);
        }
      });
    } finally {
      // Runs in finally so the period is closed whether the core call returns or throws.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns all log names.
   */
  public String[] getAllLogs() throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("LogWatcherCore.getAllLogs");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String[]>() {
        public String[] execute() throws Exception {
          return (Registry.getInstance().getEjbCore(
                                           LogWatcherCore.class, LogWatcherDelegate.class))
                                  .getAllLogs();
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
