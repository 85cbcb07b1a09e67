/*
 * Implements the queue-management delegate by building a new LoaderQueue for each call and
 * forwarding to its matching method, so no queue object is shared between calls. The read
 * operations, browsing pages or a single message, are marked SUPPORTS. Removing, requeueing and
 * enqueueing are marked REQUIRED.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.QueueManagerDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.server.tracking.queue.LoaderQueue;
import com.alvilin.server.tracking.queue.QueuedMessageWithData;
import com.alvilin.utility.spring.TransactionType;

import org.springframework.transaction.annotation.Propagation;

@CoreBean
public class QueueManagerCore implements QueueManagerDelegate
{
    /**
     * Eagerly created instance returned by getInstance; the class has no instance fields, so
     * sharing it carries no state between calls.
     */
    private static final QueueManagerCore instance = new QueueManagerCore();

    public static QueueManagerCore getInstance()
    {
        return instance;
    }

    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public PageOfResults browseErrorQueue(int pageNumber, int pageSize) throws AlraNoException
    {
        // Error and non-error browsing map to separate LoaderQueue methods; the page arguments
        // pass through unchanged.
        return new LoaderQueue().browseErrors(pageNumber, pageSize);
    }

    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public PageOfResults browseQueue(int pageNumber, int pageSize) throws AlraNoException
    {
        return new LoaderQueue().browseNonErrors(pageNumber, pageSize);
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int removeMessages(String[] messageIds) throws AlraNoException
    {
        // This and requeueMessages act only on the given IDs, while the All variants below take no
        // IDs at all.
        return new LoaderQueue().removeMessages(messageIds);
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int requeueMessages(String[] messageIds) throws AlraNoException
    {
        return new LoaderQueue().requeueMessages(messageIds);
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int removeAllMessages() throws AlraNoException
    {
        return new LoaderQueue().removeAllMessages();
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int requeueAllMessages() throws AlraNoException
    {
        return new LoaderQueue().requeueAllMessages();
    }

    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public QueuedMessageWithData browseMessage(String messageId) throws AlraNoException
    {
        return new LoaderQueue().browseMessage(messageId);
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void queueForProcessing(LoaderStrategy loaderStrategy) throws AlraNoException
    {
        // Marked REQUIRED, so the strategy is queued within the caller's transaction, or a new one
        // if none is active.
        new LoaderQueue().queueForProcessing(loaderStrategy);
    }
}
