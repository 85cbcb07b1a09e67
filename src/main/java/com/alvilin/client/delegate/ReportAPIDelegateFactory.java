/*
 * Eagerly created singleton whose newInstance() returns whatever Registry holds for
 * ReportAPIDelegate, instead of building a ReportAPIDelegateDefault itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class ReportAPIDelegateFactory implements AbstractDelegateFactory<ReportAPIDelegate> {

    private static final ReportAPIDelegateFactory instance = new ReportAPIDelegateFactory();

    public static ReportAPIDelegateFactory getInstance() {
        return instance;
    }

    public ReportAPIDelegate newInstance() {
        return Registry.getInstance().getDelegate(ReportAPIDelegate.class);
    }

}
