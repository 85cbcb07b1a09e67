package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * This EJB provides operations to manage provider users.
 */
public interface SecurityProvider extends EJBObject
{
    /**
     * Add a new provider user or update an existing one.
     * @param providerUser the user to add or modify.
     * @return the (possibly updated) provider user.
     * @throws com.alvilin.core.AlraNoException when errors occur.
     */
    ProviderUser saveProviderUser(ProviderUser providerUser) throws RemoteException, AlraNoException;
    
    /**
     * Delete a provider user.
     * @param providerUserId - ID of the provider user to delete.
     * @throws com.alvilin.core.AlraNoException when errors occur.
     */
    void deleteProviderUser(ID<POType.ProviderUser> providerUserId) throws RemoteException, AlraNoException;

    /**
     * Get a provider user by id.
     * @param providerUserId - ID of the provider user to retrieve
     * @return the requested provider user. 
     * @throws com.alvilin.core.AlraNoException when errors occur.
     */
    ProviderUser getProviderUser(ID<POType.ProviderUser> providerUserId) throws RemoteException, AlraNoException;

    /**
     * Get a provider user by name.
     * @param name - name of the user to retrieve.
     * @return the requested provider user.
     * @throws com.alvilin.core.AlraNoException when errors occur.
     */
    ProviderUser getProviderUserByName(String name) throws RemoteException, AlraNoException;

    /**
     * List the matched provider users
     *
     * @param filter a pattern representing users to match.
     * @return the matched provider users
     */
    List<ProviderUser> listProviderUsersWithFilter(String filter) throws RemoteException, AlraNoException;
}
