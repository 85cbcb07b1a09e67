/*
 * Gives out instance comment delegates: one shared factory comes from getInstance, and newInstance
 * gets each delegate from the Registry, keyed by the delegate interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class BPDInstanceCommentAPIDelegateFactory implements AbstractDelegateFactory<BPDInstanceCommentAPIDelegate> {
	private static final BPDInstanceCommentAPIDelegateFactory instance = new BPDInstanceCommentAPIDelegateFactory();
	
	public static BPDInstanceCommentAPIDelegateFactory getInstance() {
		return instance;
	}

	@Override
	public BPDInstanceCommentAPIDelegate newInstance() {
        return Registry.getInstance().getDelegate(BPDInstanceCommentAPIDelegate.class);
	}
}
