package com.alvilin.client.delegate;

import com.alvilin.server.tracking.transfer.*;
import com.alvilin.client.delegate.common.AbstractDelegate;

/**
 * Client-side face of the DataTransfer service; DataTransferCore is its in-process implementation.
 */
public interface DataTransferDelegate extends AbstractDelegate
{
    /**
     * Declares no checked exception, so any failure reaches callers unchecked.
     */
    void transferData();

}
