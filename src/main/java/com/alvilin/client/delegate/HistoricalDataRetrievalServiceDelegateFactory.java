/*
 * Singleton factory whose newInstance asks Registry for a HistoricalDataRetrievalServiceDelegate
 * on each call; the factory itself holds no state beyond its eagerly created instance.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class HistoricalDataRetrievalServiceDelegateFactory implements AbstractDelegateFactory<HistoricalDataRetrievalServiceDelegate> {

    private static final HistoricalDataRetrievalServiceDelegateFactory instance = new HistoricalDataRetrievalServiceDelegateFactory();

    public static HistoricalDataRetrievalServiceDelegateFactory getInstance() {
        return instance;
	}

    public HistoricalDataRetrievalServiceDelegate newInstance() {
        return Registry.getInstance().getDelegate(HistoricalDataRetrievalServiceDelegate.class);
    }

}
