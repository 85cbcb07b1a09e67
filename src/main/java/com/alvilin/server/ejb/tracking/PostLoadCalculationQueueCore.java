/*
 * Consumes post-load calculation messages in a new transaction. The object payload is either one
 * task with its tracking point IDs, or a bulk message holding many such pairs, and each pair is
 * handed in turn to handleSingleMessage. That method builds timing intervals for the pair with a
 * fresh TimingIntervalBuilder inside its own nested REQUIRES_NEW transaction, so each pair's work
 * is committed apart from the others. Any failure, including an unknown cast, is rethrown as an
 * AlraNoException.
 */
package com.alvilin.server.ejb.tracking;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.server.tracking.dataloader.TimingIntervalBuilder;
import com.alvilin.server.tracking.postloadcalculation.BulkPostLoadCalculationMessage;
import com.alvilin.server.tracking.postloadcalculation.PostLoadCalculationMessage;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreMessageBean(ejbImplClassName = "com.alvilin.server.ejb.tracking.PostLoadCalculationQueueBean")
public class PostLoadCalculationQueueCore implements AbstractMessageListenerDelegate
{
    private static final Logger log = Logger.getLogger(PostLoadCalculationQueueCore.class);

    /**
     * REQUIRES_NEW keeps this message's work out of any transaction active in the caller.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
    public void onMessage(Message message) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("PostLoadCalculationQueueBean.onMessage(" + message + ")");

        try
        {
            // A message that is not an ObjectMessage fails here. Like every other failure, it is
            // rethrown as a AlraNoException.
            Object payload = ((ObjectMessage) message).getObject();

            if(payload instanceof PostLoadCalculationMessage)
            {
                PostLoadCalculationMessage plcm = (PostLoadCalculationMessage) payload;
                handleSingleMessage(plcm.getFunctionalTaskId(), plcm.getTrackingPointIds());
            }
            else if(payload instanceof BulkPostLoadCalculationMessage)
            {
                BulkPostLoadCalculationMessage bplcm = (BulkPostLoadCalculationMessage) payload;
                // Pairs are processed in the list's order. If one throws, later pairs are skipped,
                // while pairs already built stay committed in their own transactions.
                for(Pair<ID<POType.Perf.Task>, List<ID<POType.Perf.TrackingPoint>>> pair : bplcm.getMessages())
                {
                    handleSingleMessage(pair.getFirst(), pair.getSecond());
                }
            }
            else
            {
                // An unknown payload type is only logged, and the message completes without an
                // exception.
                log.error("Unrecognized payload type in PostLoadCalculationQueueBean.onMessage(): " + payload.getClass().getName());
            }
        }
        catch (Throwable t)
        {
            // Throwable is caught so that errors as well as checked and runtime exceptions leave
            // as an AlraNoException.
            throw AlraNoException.asAlraNoException(t);
        }
    }

    /**
     * Lets anything the builder or the transaction support throws propagate, for onMessage to
     * wrap. A null or empty tracking point list does nothing and opens no transaction.
     */
    private void handleSingleMessage(final ID<POType.Perf.Task> functionalTaskId, final List<ID<POType.Perf.TrackingPoint>> trackingPointIds) throws Throwable {
        if (log.isDebugEnabled()) {
            log.debug("PostLoadCalculationMessage.getFunctionalTaskId() = " + functionalTaskId);
            log.debug("PostLoadCalculationMessage.getTrackingPointIds() = " + trackingPointIds);
        }
        // Messages without tracking points are skipped
        if (trackingPointIds != null && !trackingPointIds.isEmpty())
        {
            // The builder is created inside the callable, so no builder state is shared between
            // pairs or between messages.
            ProgrammaticTransactionSupport.get()
                    .execute(
                            Propagation.REQUIRES_NEW,
                            new AlraNoCallable<Void, Throwable>()
                            {
                                @Override
                                public Void call() throws Throwable
                                {
                                    TimingIntervalBuilder builder = new TimingIntervalBuilder();
                                    builder.build(functionalTaskId, trackingPointIds);
                                    return null;
                                }
                            });
        }

    }
}
