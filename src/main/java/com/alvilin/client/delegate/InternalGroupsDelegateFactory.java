/*
 * Holds one shared factory instance whose newInstance returns the InternalGroupsDelegate obtained
 * from the Registry, rather than building one itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class InternalGroupsDelegateFactory implements AbstractDelegateFactory<InternalGroupsDelegate> {
    private static final InternalGroupsDelegateFactory instance = new InternalGroupsDelegateFactory();

    public static InternalGroupsDelegateFactory getInstance() {
        return instance;
    }

    public InternalGroupsDelegate newInstance() {
        return Registry.getInstance().getDelegate(InternalGroupsDelegate.class);
    }
}
