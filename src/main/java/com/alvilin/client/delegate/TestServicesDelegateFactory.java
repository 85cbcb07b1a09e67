/*
 * Single shared factory; newInstance returns the TestServicesDelegate that the Registry supplies
 * for that interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class TestServicesDelegateFactory implements AbstractDelegateFactory<TestServicesDelegate>
{
    /**
     * Initialized once at class load; getInstance always returns this object.
     */
    private final static TestServicesDelegateFactory instance = new TestServicesDelegateFactory();

	public static TestServicesDelegateFactory getInstance() {
		return instance;
	}

	public TestServicesDelegate newInstance() {
		return Registry.getInstance().getDelegate(TestServicesDelegate.class);
	}

}
