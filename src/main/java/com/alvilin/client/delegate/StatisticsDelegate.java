package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.statistics.RecordCounts;

/**
 * Client-side face of the Statistics service; StatisticsCore is its in-process implementation.
 */
public interface StatisticsDelegate extends AbstractDelegate
{
    /**
     * Takes no arguments, and implementations may throw only AlraNoException or unchecked
     * exceptions to callers.
     */
    RecordCounts getCounts() throws AlraNoException;

}
