package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.delegate.EventQueueManagerDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.queue.EventMgrQueue;

/**
 * The event queue manager inside the core (registered as "EventQueueManagerCore"): browses,
 * removes and requeues the messages of the event manager's error queue.
 */
public class EventQueueManagerCore implements EventQueueManagerDelegate
{
    /**
     * There is one queue object per core instance, created along with the core. Every method of
     * this core uses it.
     */
    private final EventMgrQueue queue = new EventMgrQueue();

    public PageOfResults browseErrorQueue(int pageNumber, int pageSize) throws AlraNoException
    {
        // Paging arguments are not checked here. EventMgrQueue.browseErrors handles them.
        return queue.browseErrors(pageNumber, pageSize);
    }

    public int removeMessages(String[] messageIds) throws AlraNoException
    {
        return queue.removeMessages(messageIds);
    }

    public int requeueMessages(String[] messageIds) throws AlraNoException
    {
        return queue.requeueMessages(messageIds);
    }

    public int removeAllMessages() throws AlraNoException
    {
        return queue.removeAllMessages();
    }

    public int requeueAllMessages() throws AlraNoException
    {
        return queue.requeueAllMessages();
    }
}
