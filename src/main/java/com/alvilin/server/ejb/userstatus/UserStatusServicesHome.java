/*
 * EJB home interface; its no-argument create call returns a UserStatusServices remote reference.
 */
package com.alvilin.server.ejb.userstatus;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserStatusServicesHome extends EJBHome
{
    UserStatusServices create() throws RemoteException, CreateException;
}
