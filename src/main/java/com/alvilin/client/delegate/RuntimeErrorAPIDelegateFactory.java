/*
 * Supplies RuntimeErrorAPIDelegate implementations from the Registry through one shared factory
 * object.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class RuntimeErrorAPIDelegateFactory
implements AbstractDelegateFactory<RuntimeErrorAPIDelegate> 
{
	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same factory.
	 */
	private static final RuntimeErrorAPIDelegateFactory instance = new RuntimeErrorAPIDelegateFactory();

    public static RuntimeErrorAPIDelegateFactory getInstance()
    {
        return instance;
    }

    public RuntimeErrorAPIDelegate newInstance()
    {
        // Each call asks the Registry, so whether a fresh or a shared delegate comes back depends
        // on the Registry.
        return Registry.getInstance().getDelegate(RuntimeErrorAPIDelegate.class);
    }
}
