/*
 * Declares the provider-user operations (save, delete, fetch by ID or by name, and list by a name
 * filter) that client code calls on security provider users. Every method can throw
 * AlraNoException, and the DelegateBean annotation links the interface to its remote EJB
 * counterpart.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.List;

/**
 * The annotation names the JNDI constant and the fully qualified remote interface that this
 * delegate stands for.
 */
@DelegateBean(jndiConstant = "EJB_SECURITY_PROVIDER", remoteInterfaceName = "com.alvilin.server.ejb.security.SecurityProvider")
public interface SecurityProviderDelegate extends AbstractDelegate {
    public ProviderUser saveProviderUser(ProviderUser providerUser) throws AlraNoException;

    public void deleteProviderUser(ID<POType.ProviderUser> providerUserId) throws AlraNoException;

    public ProviderUser getProviderUser(ID<POType.ProviderUser> providerUserId) throws AlraNoException;

    public ProviderUser getProviderUserByName(String name) throws AlraNoException;

    /**
     * The filter argument is a name string, as in getProviderUserByName, but the result is a list
     * instead of a single user.
     */
    public List<ProviderUser> listProviderUsersWithFilter(String name) throws AlraNoException;
}
