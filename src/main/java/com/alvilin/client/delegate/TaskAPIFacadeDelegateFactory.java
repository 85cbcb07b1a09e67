package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of TaskAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class TaskAPIFacadeDelegateFactory implements AbstractDelegateFactory<TaskAPIFacadeDelegate>
{
    private static final TaskAPIFacadeDelegateFactory instance = new TaskAPIFacadeDelegateFactory();

    public static TaskAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Each call goes back to the Registry. This factory never keeps a delegate of its own.
     */
    public TaskAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(TaskAPIFacadeDelegate.class);
    }
}
