/*
 * Singleton factory whose newInstance returns whatever TaskAPIDelegate implementation the Registry
 * supplies instead of building one itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class TaskAPIDelegateFactory implements AbstractDelegateFactory<TaskAPIDelegate>
{
	private static final TaskAPIDelegateFactory instance = new TaskAPIDelegateFactory();
	
	public static TaskAPIDelegateFactory getInstance()
	{
	    return instance;
	}
	
	public TaskAPIDelegate newInstance()
	{
		return Registry.getInstance().getDelegate(TaskAPIDelegate.class);
	}

}
