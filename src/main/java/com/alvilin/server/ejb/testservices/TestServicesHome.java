/*
 * EJB home interface; its no-argument create call returns a TestServices remote reference.
 */
package com.alvilin.server.ejb.testservices;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TestServicesHome extends EJBHome
{
    TestServices create() throws RemoteException, CreateException;
}
