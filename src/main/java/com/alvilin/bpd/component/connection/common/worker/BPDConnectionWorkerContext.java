/*
 * Callbacks a connection worker uses against the running process: assigning variables and
 * evaluating expressions, each tagged with a location text, creating tracking records, and
 * reaching the current execution tree node.
 */
package com.alvilin.bpd.component.connection.common.worker;

import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;

public interface BPDConnectionWorkerContext {
    void assign(String variableName, Object value, String location) throws AlraNoException;

    Object evaluateExpression(final String expression, final String location) throws AlraNoException;

    public TrackedValuesRecord createTrackedValuesRecord() throws AlraNoException;

    public BPDExecutionTreeNode getBPDExecutionTreeNode();
}
