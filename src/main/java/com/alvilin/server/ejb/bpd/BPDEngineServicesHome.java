/*
 * EJB home whose create call yields a BPDEngineServices remote reference.
 */
package com.alvilin.server.ejb.bpd;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BPDEngineServicesHome extends EJBHome {
  BPDEngineServices create() throws RemoteException, CreateException;
}
