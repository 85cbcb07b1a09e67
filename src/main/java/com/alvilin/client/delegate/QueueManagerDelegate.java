/*
 * Declares the queue operations a client can call: paging through the main queue and the error
 * queue, and viewing one message by its id. It also covers removing or requeueing messages by id
 * or all at once, and queueing a loader strategy for processing. Each method can throw
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.server.tracking.queue.QueuedMessageWithData;

/**
 * Client-side face of the QueueManager service; QueueManagerCore is its in-process implementation.
 */
public interface QueueManagerDelegate extends AbstractDelegate
{
    PageOfResults browseErrorQueue(int pageNumber, int pageSize) throws AlraNoException;

    PageOfResults browseQueue(int pageNumber, int pageSize) throws AlraNoException;

    int removeMessages(String[] messageIds) throws AlraNoException;

    int requeueMessages(String[] messageIds) throws AlraNoException;

    int removeAllMessages() throws AlraNoException;

    int requeueAllMessages() throws AlraNoException;

    QueuedMessageWithData browseMessage(String messageId) throws AlraNoException;

    void queueForProcessing(LoaderStrategy loaderStrategy) throws AlraNoException;

}
