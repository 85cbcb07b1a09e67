package com.alvilin.streaming.handlers;

import com.alvilin.utility.progress.ProgressEvent;
import com.alvilin.utility.progress.ProgressListener;

import java.io.Serializable;

/**
 * Hands the progress events the server sends for a streaming call to a client listener. The
 * listener stays on the client.
 */
public class ProgressReceiver implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized copy has a null listener; only the client-side instance
     * delivers events.
     */
    private final transient ProgressListener listener;

    public ProgressReceiver(ProgressListener listener)
    {
        this.listener = listener;
    }

    public ProgressListener getListener()
    {
        return listener;
    }
}
