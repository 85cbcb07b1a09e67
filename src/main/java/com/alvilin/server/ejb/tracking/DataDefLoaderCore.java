/*
 * Unwraps a loader strategy from a JMS object message and resumes its load in a required
 * transaction. Any thrown failure, or a result that is not OK, leaves as an AlraNoException.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.utility.spring.TransactionType;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreMessageBean(ejbImplClassName = "com.alvilin.server.ejb.tracking.DataDefLoaderBean")
public class DataDefLoaderCore implements AbstractMessageListenerDelegate
{
    private static final Logger log = Logger.getLogger(DataDefLoaderCore.class);

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void onMessage(Message message) throws AlraNoException
    {
        if (log.isInfoEnabled())
            log.info("Performance Server updating performance model.");
        LoadResult loadResult = null;
        try
        {
            // The cast chain fails for any message that is not an ObjectMessage holding a
            // LoaderStrategy, and the catch below wraps that failure as well.
            LoaderStrategy strategy = (LoaderStrategy) ((ObjectMessage) message).getObject();
            loadResult = strategy.resumeLoad();
        }
        catch (Throwable t)
        {
            throw new AlraNoException("Error while loading", t);
        }
        // Reached only when resumeLoad returned without throwing; a result that reports not OK
        // still fails the message, with no cause attached.
        if (!loadResult.isOK())
            throw new AlraNoException("Error while loading");
        else if (log.isInfoEnabled())
            log.info("Performance Server updated performance model successfully.");
    }
}
