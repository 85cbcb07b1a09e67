package com.alvilin.data.criticalpath;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a critical path preview: for each previewed task, by task id, the due date and
 * priority it would get. Tasks not in the map keep their stored values.
 */
public class CPPreviewData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keys compare with equals, which counts scale, so a task looked up as 5 misses an
     * entry stored as 5.0.
     */
    private final Map<BigDecimal, DueDateData> taskMap = new HashMap<BigDecimal, DueDateData>();

    /** @return the live map from task id to its preview values */
    public Map<BigDecimal, DueDateData> getTaskMap()
    {
        return taskMap;
    }
}
