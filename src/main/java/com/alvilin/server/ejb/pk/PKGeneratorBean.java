/*
 * Session bean that forwards each getNextHigh request to the PKGeneratorCore obtained from the
 * Registry. It runs the call through EjbServerUtils.handleEjbCall, using the container's session
 * context, and times it with the ejbCall instrumentation.
 */
package com.alvilin.server.ejb.pk;

import com.alvilin.client.delegate.PKGeneratorDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class PKGeneratorBean implements SessionBean {

  protected static final Category logger = Category.getInstance(PKGeneratorBean.class.getName());

  /**
   * Stays null until the container calls setSessionContext; handleEjbCall passes it to
   * EjbServerUtils.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    this.sessionContext = sessionContext;
  }

  /**
   * The lifecycle callbacks are empty because the bean holds no state beyond the session context.
   */
  public void ejbCreate() throws CreateException {}
  public void ejbRemove() throws EJBException {}
  public void ejbActivate() throws EJBException, RemoteException {}
  public void ejbPassivate() throws EJBException, RemoteException {}

  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

    public BigDecimal getNextHigh(final String tableId, final int blockSize) throws RemoteException, AlraNoException {
        // The token from begin must be handed to end, and the finally block closes the timing
        // period even when the call throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("PKGeneratorCore.getNextHigh");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BigDecimal>() {
                public BigDecimal execute() throws Exception {
                    // Parameters are final so the anonymous executor can capture them.
                    return Registry.getInstance().<PKGeneratorDelegate>getEjbCore(PKGeneratorCore.class, PKGeneratorDelegate.class).getNextHigh(tableId, blockSize);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
