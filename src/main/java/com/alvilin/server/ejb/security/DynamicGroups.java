/*
 * Declares remote calls that retrieve the DynamicGroup for a UserGroup and refresh that dynamic
 * group's membership, in that order when a caller starts from a UserGroup.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DynamicGroups extends EJBObject {
    void refreshGroupMembership(DynamicGroup dynamicGroup) throws RemoteException, AlraNoException;

    DynamicGroup retrieveDynamicGroup(UserGroup group) throws RemoteException, AlraNoException;
}
