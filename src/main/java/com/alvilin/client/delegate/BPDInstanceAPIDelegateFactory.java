/*
 * Same factory pattern as for the engine services: getInstance returns one shared instance, and
 * each newInstance call looks up the BPDInstanceAPIDelegate implementation through Registry.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDInstanceAPIDelegateFactory
        implements AbstractDelegateFactory<BPDInstanceAPIDelegate> {
    private static final BPDInstanceAPIDelegateFactory instance = new BPDInstanceAPIDelegateFactory();

    public static BPDInstanceAPIDelegateFactory getInstance() {
        return instance;
    }

    public BPDInstanceAPIDelegate newInstance() {
        return Registry.getInstance().getDelegate(BPDInstanceAPIDelegate.class);
    }

}
