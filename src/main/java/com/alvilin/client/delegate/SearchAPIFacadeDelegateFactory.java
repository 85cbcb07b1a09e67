package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of SearchAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class SearchAPIFacadeDelegateFactory implements AbstractDelegateFactory<SearchAPIFacadeDelegate>
{
    private static final SearchAPIFacadeDelegateFactory instance = new SearchAPIFacadeDelegateFactory();

    /**
     * Returns the same eagerly created instance on every call.
     */
    public static SearchAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Not cached: each call repeats the Registry lookup keyed by the interface class.
     */
    public SearchAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(SearchAPIFacadeDelegate.class);
    }
}
