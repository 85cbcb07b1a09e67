/*
 * Supplies AuthorizationServiceDelegate instances: one shared factory sits in a static field, and
 * newInstance asks the Registry for the delegate registered for that interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class AuthorizationServiceDelegateFactory implements AbstractDelegateFactory<AuthorizationServiceDelegate> {

    private static final AuthorizationServiceDelegateFactory instance = new AuthorizationServiceDelegateFactory();
    
    public AuthorizationServiceDelegateFactory() {
    }
    
    public static AuthorizationServiceDelegateFactory getInstance() {
        return instance;
    }
    
    /**
     * The factory keeps no delegate itself; each call goes back to the Registry.
     */
    public AuthorizationServiceDelegate newInstance() {
        return Registry.getInstance().getDelegate(AuthorizationServiceDelegate.class);
    }

}
