/*
 * Holds one eagerly created, shared factory. Each newInstance call asks Registry for a
 * TaskServicesDelegate implementation and returns whatever Registry hands back.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class TaskServicesDelegateFactory implements AbstractDelegateFactory<TaskServicesDelegate> {

	private final static TaskServicesDelegateFactory instance = new TaskServicesDelegateFactory();

	public static TaskServicesDelegateFactory getInstance(){
		return instance;
	}

	@Override
	public TaskServicesDelegate newInstance() {
		return Registry.getInstance().getDelegate(TaskServicesDelegate.class);
	}

}
