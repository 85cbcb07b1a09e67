package com.alvilin.server.tracking.queue;

import com.alvilin.api.tracking.LoadResult;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * What the loader queue shows of one queued load: its type (0 unknown, 1 tracking data, 2
 * tracking definition), the JMS message id and properties, when the load started and the
 * failures it met so far.
 */
public class QueuedMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The type is taken as given; the constructor does not check it against 0, 1 or 2.
     */
    private final int type;
    private final String messageId;
    private final String messageProperties;
    private final Date loadStartTime;
    private final List<LoadResult> failures;

    /**
     * The date and the failures list are stored as given, not copied, so later changes to them by
     * the caller show through the getters. The final modifier fixes only the references.
     */
    public QueuedMessage(int type, String messageId, String messageProperties, Date loadStartTime,
            List<LoadResult> failures) {
        this.type = type;
        this.messageId = messageId;
        this.messageProperties = messageProperties;
        this.loadStartTime = loadStartTime;
        this.failures = failures;
    }

    public int getType() {
        return type;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageProperties() {
        return messageProperties;
    }

    public Date getLoadStartTime() {
        return loadStartTime;
    }

    public List<LoadResult> getFailures() {
        return failures;
    }
}
