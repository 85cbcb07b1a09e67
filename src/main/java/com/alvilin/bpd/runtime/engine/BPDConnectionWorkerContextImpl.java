/*
 * Worker context handed to connection workers: it exposes the tree node it was built with and
 * creates tracked values records for the shared execution context.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorkerContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;

public class BPDConnectionWorkerContextImpl extends AbstractWorkerContext implements BPDConnectionWorkerContext {

	BPDConnectionWorkerContextImpl(BPDExecutionContext bpdExecutionContext, BPDExecutionTreeNode job) {
		super(bpdExecutionContext, job);
	}

	public TrackedValuesRecord createTrackedValuesRecord() throws AlraNoException {
		// The second constructor argument is always null here.
		return new TrackedValuesRecord(getBPDExecutionContext(), null);
	}

	public BPDExecutionTreeNode getBPDExecutionTreeNode() {
		return getTreeNode();
	}
}
