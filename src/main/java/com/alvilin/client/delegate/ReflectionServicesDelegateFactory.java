/*
 * Eagerly created singleton whose newInstance() returns whatever Registry holds for
 * ReflectionServicesDelegate, rather than constructing ReflectionServicesDelegateDefault itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class ReflectionServicesDelegateFactory implements AbstractDelegateFactory<ReflectionServicesDelegate> {

    private static final ReflectionServicesDelegateFactory instance = new ReflectionServicesDelegateFactory();

    public static ReflectionServicesDelegateFactory getInstance() {
        return instance;
    }

    public ReflectionServicesDelegate newInstance() {
        return Registry.getInstance().getDelegate(ReflectionServicesDelegate.class);
    }

}
