package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of ProcessAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class ProcessAPIFacadeDelegateFactory implements AbstractDelegateFactory<ProcessAPIFacadeDelegate>
{
    /**
     * Created eagerly when the class loads and holds no state, so every caller shares this one
     * factory.
     */
    private static final ProcessAPIFacadeDelegateFactory instance = new ProcessAPIFacadeDelegateFactory();

    public static ProcessAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Asks the Registry again on every call; whether the same delegate comes back is decided
     * there.
     */
    public ProcessAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(ProcessAPIFacadeDelegate.class);
    }
}
