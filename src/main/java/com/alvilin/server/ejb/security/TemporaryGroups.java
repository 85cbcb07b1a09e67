package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote bean that manages temporary groups acting as proxies for a list of users and groups.
 */
public interface TemporaryGroups extends EJBObject
{
    /**
     * Create a temporary group as a proxy for a list of users and groups.
     * 
     * @param group the temporary group.
     * @param membership a list of users and/or groups to use for the proxy group.
     * @return the temporary group.
     * 
     * @throws AlraNoException when errors occur.
     */
    UserGroup createTemporaryGroup(UserGroup group, List<Object> membership)
        throws RemoteException, AlraNoException;

    /**
     * Delete the temporary group.
     *
     * @param groupId - ID of the temporary group to delete.
     * @throws com.alvilin.core.AlraNoException when errors occur.
     */
    void deleteTemporaryGroup(ID<POType.UserGroup> groupId)
        throws RemoteException, AlraNoException;
}
