/*
 * Hands out security provider delegates: a single shared factory instance answers each newInstance
 * call by asking the Registry for the object registered under SecurityProviderDelegate, such as
 * SecurityProviderDelegateDefault.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class SecurityProviderDelegateFactory implements AbstractDelegateFactory<SecurityProviderDelegate> {
    private static final SecurityProviderDelegateFactory instance = new SecurityProviderDelegateFactory();

    public static SecurityProviderDelegateFactory getInstance() {
        return instance;
    }

    /**
     * Makes no object of its own and returns exactly what the Registry gives back.
     */
    public SecurityProviderDelegate newInstance() {
        return Registry.getInstance().getDelegate(SecurityProviderDelegate.class);
    }
}
