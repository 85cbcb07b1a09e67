/*
 * Hands out one shared factory whose newInstance asks Registry for a TaskDelegate implementation
 * on each call.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class TaskDelegateFactory implements
		AbstractDelegateFactory<TaskDelegate> {

	/**
	 * Created eagerly when the class loads.
	 */
	private final static TaskDelegateFactory instance = new TaskDelegateFactory();

	public static TaskDelegateFactory getInstance() {
		return instance;
	}

	@Override
	public TaskDelegate newInstance() {
		return Registry.getInstance().getDelegate(TaskDelegate.class);
	}

}
