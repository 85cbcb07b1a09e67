/*
 * Concrete exception event action that adds nothing to its generated base and passes the id and
 * owning action to it.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDExceptionEventActionImpl extends
		BPDExceptionEventActionImplAG implements BPDEventActionInterface,
		Serializable {
	public BPDExceptionEventActionImpl(BPDObjectIdImpl bpmnObjectId,
			BPDEventActionImpl action) {
		super(bpmnObjectId, action);
	}
}
