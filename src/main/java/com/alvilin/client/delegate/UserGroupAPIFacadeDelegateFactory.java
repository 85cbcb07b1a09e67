package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of UserGroupAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class UserGroupAPIFacadeDelegateFactory implements AbstractDelegateFactory<UserGroupAPIFacadeDelegate>
{
    private static final UserGroupAPIFacadeDelegateFactory instance = new UserGroupAPIFacadeDelegateFactory();

    public static UserGroupAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Each call asks the Registry again; whether the same delegate comes back depends on the
     * Registry, not on this factory.
     */
    public UserGroupAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(UserGroupAPIFacadeDelegate.class);
    }
}
