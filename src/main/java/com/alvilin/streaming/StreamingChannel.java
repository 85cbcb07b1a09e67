package com.alvilin.streaming;

/**
 * The channels of the streaming protocol: each packet the server sends names the channel it
 * belongs to.
 */
public interface StreamingChannel
{
    /** The serialized result of the operation (or the Throwable it ended with); the last packet. */
    int RESULT_CHANNEL = 0;

    /** Data written by the server into an {@link com.alvilin.streaming.handlers.OutputStreamReceiver}. */
    int OUTPUT_CHANNEL = 1;

    /** A serialized {@link com.alvilin.utility.progress.ProgressEvent} for a ProgressReceiver. */
    int PROGRESS_STARTED_CHANNEL = 2;
    /**
     * Progress uses three channels so the client can call the matching listener method; any
     * channel number not listed here makes HttpStreamingClient fail with an IOException.
     */
    int PROGRESS_UPDATED_CHANNEL = 3;
    int PROGRESS_FINISHED_CHANNEL = 4;
}
