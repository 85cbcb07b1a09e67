package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of ProcessSearchAPIDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class ProcessSearchAPIDelegateFactory implements AbstractDelegateFactory<ProcessSearchAPIDelegate>
{
    /**
     * Created eagerly when the class loads and holds no state, so every caller shares this one
     * factory.
     */
    private static final ProcessSearchAPIDelegateFactory instance = new ProcessSearchAPIDelegateFactory();

    public static ProcessSearchAPIDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Asks the Registry again on every call; whether the same delegate comes back is decided
     * there.
     */
    public ProcessSearchAPIDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(ProcessSearchAPIDelegate.class);
    }
}
