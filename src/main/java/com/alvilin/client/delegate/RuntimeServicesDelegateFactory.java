/*
 * Singleton factory for RuntimeServicesDelegate that asks the Registry singleton for an
 * implementation on every newInstance call. Apart from its one eagerly created instance, the
 * factory keeps no state of its own.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class RuntimeServicesDelegateFactory implements AbstractDelegateFactory<RuntimeServicesDelegate> {
    private static final RuntimeServicesDelegateFactory instance = new RuntimeServicesDelegateFactory();

    public static RuntimeServicesDelegateFactory getInstance() {
        return instance;
    }

    @Override
    public RuntimeServicesDelegate newInstance() {
        return Registry.getInstance().getDelegate(RuntimeServicesDelegate.class);
    }
}
