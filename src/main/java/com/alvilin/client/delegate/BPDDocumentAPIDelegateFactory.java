/*
 * Singleton factory whose newInstance obtains a BPDDocumentAPIDelegate from the Registry on each
 * call.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDDocumentAPIDelegateFactory implements AbstractDelegateFactory<BPDDocumentAPIDelegate> {
    private static final BPDDocumentAPIDelegateFactory instance = new BPDDocumentAPIDelegateFactory();

    public static BPDDocumentAPIDelegateFactory getInstance() {
        return instance;
    }

    @Override
    public BPDDocumentAPIDelegate newInstance() {
        // The delegate type is the key passed to the Registry; this factory stores no delegate of
        // its own.
        return Registry.getInstance().getDelegate(BPDDocumentAPIDelegate.class);
    }
}
