/*
 * Hands out the one shared factory, whose newInstance asks the Registry for whatever
 * TemporaryGroupsDelegate implementation it holds.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class TemporaryGroupsDelegateFactory implements AbstractDelegateFactory<TemporaryGroupsDelegate>
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private final static TemporaryGroupsDelegateFactory instance = new TemporaryGroupsDelegateFactory();

	public static TemporaryGroupsDelegateFactory getInstance() {
		return instance;
	}

	public TemporaryGroupsDelegate newInstance() {
		return Registry.getInstance().getDelegate(TemporaryGroupsDelegate.class);
	}

}
