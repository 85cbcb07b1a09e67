/*
 * Singleton factory whose newInstance asks the Registry for a BPDAPIDelegate on every call.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDAPIDelegateFactory implements AbstractDelegateFactory<BPDAPIDelegate> {
    private static final BPDAPIDelegateFactory instance = new BPDAPIDelegateFactory();

    public static BPDAPIDelegateFactory getInstance() {
        return instance;
    }

    @Override
    public BPDAPIDelegate newInstance() {
        // The factory holds no delegate itself; each call goes through Registry.getInstance().
        return Registry.getInstance().getDelegate(BPDAPIDelegate.class);
    }
}
