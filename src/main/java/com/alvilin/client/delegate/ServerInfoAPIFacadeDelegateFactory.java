package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of ServerInfoAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class ServerInfoAPIFacadeDelegateFactory implements AbstractDelegateFactory<ServerInfoAPIFacadeDelegate>
{
    private static final ServerInfoAPIFacadeDelegateFactory instance = new ServerInfoAPIFacadeDelegateFactory();

    public static ServerInfoAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Each call goes back to the Registry, so a rebinding there is seen by the next caller; the
     * factory caches nothing.
     */
    public ServerInfoAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(ServerInfoAPIFacadeDelegate.class);
    }
}
