/*
 * Exposes the operations on the event manager's error queue as session bean methods. Each business
 * method opens an ejbCall instrumentation period named after the core operation. It then runs the
 * matching call on the Registry-held core through EjbServerUtils.handleEjbCall, together with this
 * bean's logger and session context, and ends the period in a finally block. The lifecycle
 * callbacks do nothing, and the only instance state is the session context set by the container.
 */
package com.alvilin.server.ejb.eventmgr;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

import com.alvilin.client.delegate.EventQueueManagerDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Registry;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.ejb.EjbServerUtils;

/**
 * Session bean of the event queue manager (ejb/EventQueueManager): each call runs the
 * "EventQueueManagerCore" registered in the Registry, which works on the event manager's error
 * queue.
 */
public class EventQueueManagerBean implements SessionBean {
  /**
   * Handed to EjbServerUtils.handleEjbCall with every wrapped call.
   */
  protected static final Category logger = Category.getInstance(EventQueueManagerBean.class.getName());
  /**
   * Null until the container calls setSessionContext; it is then passed with each call to
   * handleEjbCall.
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
   * All five business methods go through here, so each executor runs with the same logger and
   * context.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, this.sessionContext);
  }

  /**
   * The core is looked up again on each call, inside the executor, so a failed lookup passes
   * through the same handling as the operation itself.
   */
  private static EventQueueManagerDelegate core() throws AlraNoException {
    return Registry.getInstance().getEjbCore("EventQueueManagerCore", EventQueueManagerDelegate.class);
  }

  public PageOfResults browseErrorQueue(final int pageNumber, final int pageSize) throws RemoteException, AlraNoException {
    // The period is ended in finally, so it is closed whether the call returns or throws.
    int _period = CommonServerInstrumentations.ejbCall.begin("EventQueueManagerCore.browseErrorQueue");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<PageOfResults>() {
        public PageOfResults execute() throws Exception {
          // pageNumber and pageSize pass through unchanged; the core decides how they select a
          // page.
          return core().browseErrorQueue(pageNumber, pageSize);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public int removeMessages(final String[] messageIds) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("EventQueueManagerCore.removeMessages");
    try {
      // The executor yields an Integer, which is unboxed to the int return value.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          // The returned count comes from the core, and messageIds is passed as given.
          return core().removeMessages(messageIds);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public int requeueMessages(final String[] messageIds) throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("EventQueueManagerCore.requeueMessages");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          return core().requeueMessages(messageIds);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public int removeAllMessages() throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("EventQueueManagerCore.removeAllMessages");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          // Takes no ids; the core works on the whole error queue.
          return core().removeAllMessages();
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public int requeueAllMessages() throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("EventQueueManagerCore.requeueAllMessages");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>() {
        public Integer execute() throws Exception {
          return core().requeueAllMessages();
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
