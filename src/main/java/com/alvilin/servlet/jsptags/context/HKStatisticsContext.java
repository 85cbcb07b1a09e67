/*
 * Lets nested tags obtain HKStatistics data from an enclosing tag; retrieval may throw
 * LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.HKStatistics;
import com.alvilin.servlet.exceptions.LswTagException;

public interface HKStatisticsContext extends Context
{
    HKStatistics getHKStatistics() throws LswTagException;
}
