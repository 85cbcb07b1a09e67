package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of AuthorizationAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class AuthorizationAPIFacadeDelegateFactory implements AbstractDelegateFactory<AuthorizationAPIFacadeDelegate>
{
    /**
     * Created when the class is loaded. No constructor is declared, so a public default one also
     * exists.
     */
    private static final AuthorizationAPIFacadeDelegateFactory instance = new AuthorizationAPIFacadeDelegateFactory();

    public static AuthorizationAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    public AuthorizationAPIFacadeDelegate newInstance()
    {
        // Nothing is cached here; every call asks the Registry again.
        return Registry.getInstance().getDelegate(AuthorizationAPIFacadeDelegate.class);
    }
}
