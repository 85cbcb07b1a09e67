/*
 * Hands out security delegates: a single shared factory instance answers each newInstance call by
 * asking the Registry for the object registered under the SecurityDelegate interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class SecurityDelegateFactory implements AbstractDelegateFactory<SecurityDelegate> {
    private static final SecurityDelegateFactory instance = new SecurityDelegateFactory();

    public static SecurityDelegateFactory getInstance() {
        return instance;
    }

    public SecurityDelegate newInstance() {
        return Registry.getInstance().getDelegate(SecurityDelegate.class);
    }
}
