/*
 * Hands out delegates for the engine services interface. getInstance returns one eagerly created
 * shared factory, and every newInstance call asks the Registry singleton for the
 * BPDEngineServicesDelegate implementation instead of keeping one itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDEngineServicesDelegateFactory
        implements AbstractDelegateFactory<BPDEngineServicesDelegate> {
    private static final BPDEngineServicesDelegateFactory instance = new BPDEngineServicesDelegateFactory();

    public static BPDEngineServicesDelegateFactory getInstance() {
        return instance;
    }

    public BPDEngineServicesDelegate newInstance() {
        return Registry.getInstance().getDelegate(BPDEngineServicesDelegate.class);
    }

}
