/*
 * Singleton factory whose newInstance returns whatever Registry.getDelegate gives for the
 * EventMgrDelegate type, rather than constructing a delegate itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class EventMgrDelegateFactory implements AbstractDelegateFactory<EventMgrDelegate> {

	private static final EventMgrDelegateFactory instance = new EventMgrDelegateFactory();

	public static EventMgrDelegateFactory getInstance() {
		return instance;
	}

	public EventMgrDelegate newInstance() {
		return Registry.getInstance().getDelegate(EventMgrDelegate.class);

	}
}
