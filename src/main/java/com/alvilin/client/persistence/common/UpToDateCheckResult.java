package com.alvilin.client.persistence.common;

import java.io.Serializable;

/**
 * The answer to an up-to-date check: whether the PO is current, and when the server checked it
 * (0 if no check against the database was needed).
 */
public class UpToDateCheckResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean upToDate;
    private final long timeChecked;

    /**
     * timeChecked is 0 when no database check was needed, so 0 must not be read as a real check
     * time.
     */
    public UpToDateCheckResult(boolean upToDate, long timeChecked)
    {
        this.upToDate = upToDate;
        this.timeChecked = timeChecked;
    }

    public boolean isUpToDate()
    {
        return upToDate;
    }

    public long getTimeChecked()
    {
        return timeChecked;
    }

    public String toString()
    {
        return "UpToDateCheckResult(upToDate=" + upToDate + ", timeChecked=" + timeChecked + ")";
    }
}
