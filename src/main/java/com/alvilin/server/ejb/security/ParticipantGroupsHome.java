/*
 * Home interface whose create() returns a ParticipantGroups remote reference, or throws
 * CreateException.
 */
package com.alvilin.server.ejb.security;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ParticipantGroupsHome extends EJBHome {
    ParticipantGroups create() throws RemoteException, CreateException;
}
