/*
 * Declares the trace calls a client makes for one load. received takes a type and a
 * synchronization id and returns an ID, which every other method takes as loadTraceId. Each call
 * can fail with AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;

/**
 * Client-side face of the Trace service; TraceCore is its in-process implementation.
 */
public interface TraceDelegate extends AbstractDelegate
{
    /**
     * The only method here that produces an ID; the rest only consume one.
     */
    ID received(Integer type, String synchronizationId) throws AlraNoException;

    void deleteTraceRecord(ID loadTraceId) throws AlraNoException;

    void receiveCompleted(ID loadTraceId) throws AlraNoException;

    void validated(ID loadTraceId, boolean error) throws AlraNoException;

    void loaded(ID loadTraceId, boolean error) throws AlraNoException;

    void deleted(ID loadTraceId) throws AlraNoException;

    void requeued(ID loadTraceId) throws AlraNoException;

}
