package com.alvilin.client.delegate;

import com.alvilin.server.ejb.pk.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import java.math.BigDecimal;

/**
 * Client-side face of the PKGenerator service; PKGeneratorCore is its in-process implementation.
 */
public interface PKGeneratorDelegate extends AbstractDelegate
{
    /**
     * The result is a BigDecimal, so values are not limited to the range of a long.
     */
    BigDecimal getNextHigh(final String tableId, final int blockSize) throws AlraNoException;

}
