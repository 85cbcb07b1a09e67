package com.alvilin.client.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of events published to every server and client (over the event topic). Also keeps, per
 * thread, whether events may be sent right now and the cache messages held back until they may.
 */
public abstract class DistributedEvent implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both values are per thread: setting them on one thread never affects another, and they must
     * be cleared on the thread that set them.
     */
    private static final ThreadLocal<Boolean> suppressSending = new ThreadLocal<Boolean>();
    private static final ThreadLocal<List<String>> queuedCacheMessages = new ThreadLocal<List<String>>();

    /**
     * User the event was raised for, or null.
     */
    private final String user;
    /**
     * Set when the object is created on the sending side; receivers read the sender's clock after
     * deserialization.
     */
    private final long timestamp = System.currentTimeMillis();

    protected DistributedEvent()
    {
        this(null);
    }

    protected DistributedEvent(String user)
    {
        this.user = user;
    }

    public String getUser()
    {
        return user;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * @return false while the calling thread has held back sending (e.g. inside a transaction)
     */
    public static boolean shouldSendEvents()
    {
        return !Boolean.TRUE.equals(suppressSending.get());
    }

    /**
     * Holds back (true) or allows (false) sending events on the calling thread.
     */
    public static void setSuppressSending(boolean suppress)
    {
        // Clearing removes the entry instead of storing false, so pooled threads keep no leftover
        // value.
        if (suppress)
            suppressSending.set(Boolean.TRUE);
        else
            suppressSending.remove();
    }

    public static void queueCacheMessage(String message)
    {
        List<String> messages = queuedCacheMessages.get();
        if (messages == null)
        {
            messages = new ArrayList<String>();
            queuedCacheMessages.set(messages);
        }
        messages.add(message);
    }

    /**
     * @return the queued cache messages of the calling thread, which are forgotten by this call
     */
    public static List<String> getCacheMessages()
    {
        // Returns null, not an empty list, when nothing was queued on this thread.
        List<String> messages = queuedCacheMessages.get();
        queuedCacheMessages.remove();
        return messages;
    }
}
