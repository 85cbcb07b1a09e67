/*
 * EJB home through which clients obtain a BlueprintManager remote reference via create.
 */
package com.alvilin.server.ejb.blueprint;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BlueprintManagerHome extends EJBHome {
  BlueprintManager create() throws RemoteException, CreateException;
}
