/*
 * Supplies AuthorizationAPIDelegate instances: one shared factory is held in a static field, and
 * newInstance asks the Registry for the delegate.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class AuthorizationAPIDelegateFactory implements AbstractDelegateFactory<AuthorizationAPIDelegate> {

	private static final AuthorizationAPIDelegateFactory instance = new AuthorizationAPIDelegateFactory();
	
	public AuthorizationAPIDelegateFactory() {
	}
	
	public static AuthorizationAPIDelegateFactory getInstance() {
		return instance;
	}
	
	/**
	 * Each call goes to the Registry; this factory keeps no delegate itself.
	 */
	public AuthorizationAPIDelegate newInstance() {
		return Registry.getInstance().getDelegate(AuthorizationAPIDelegate.class);
	}

}
