/*
 * Singleton factory whose newInstance returns the delegate Registry.getDelegate supplies for
 * EventQueueManagerDelegate, instead of building one with a constructor.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class EventQueueManagerDelegateFactory implements AbstractDelegateFactory<EventQueueManagerDelegate> {

	private static final EventQueueManagerDelegateFactory instance = new EventQueueManagerDelegateFactory();

	public static EventQueueManagerDelegateFactory getInstance() {
		return instance;
	}

	public EventQueueManagerDelegate newInstance() {
		return Registry.getInstance().getDelegate(EventQueueManagerDelegate.class);

	}
}
