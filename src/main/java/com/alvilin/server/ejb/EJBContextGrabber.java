package com.alvilin.server.ejb;

import javax.ejb.EJBContext;

/**
 * Gives access to the EJBContext of the EJB call running on the current Thread.
 */
public interface EJBContextGrabber {
  /**
   * Returns null-safe data only inside a call made through handleEjbCall.
   */
  public EJBContext getCurrentEJBContext();
}
