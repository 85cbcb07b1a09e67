package com.alvilin.utility.progress;

import java.io.Serializable;

/**
 * How far a long-running job has come: work done out of the total (a total of -1 when unknown)
 * and a message.
 */
public class ProgressEvent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long done;
    private final long total;
    private final String message;

    public ProgressEvent(long done, long total, String message)
    {
        this.done = done;
        // -1 marks an unknown total. Nothing here checks done against total.
        this.total = total;
        this.message = message;
    }

    public long getDone()
    {
        return done;
    }

    public long getTotal()
    {
        return total;
    }

    public String getMessage()
    {
        return message;
    }

    public String toString()
    {
        // Done 3, total 10 and message "copying" give ProgressEvent[3/10, copying]. A null message
        // drops the part after the comma.
        return "ProgressEvent[" + done + "/" + total + (message == null ? "" : ", " + message) + "]";
    }
}
