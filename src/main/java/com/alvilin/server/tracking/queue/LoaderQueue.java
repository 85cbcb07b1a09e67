/*
 * Wraps the data-definition loader JMS queue and its error queue behind plain method calls, using
 * the inherited RecordQueue helpers for sending, browsing and bulk processing. Loader strategies
 * go onto the main queue tagged with a QueueNumber int property. Browsing may target either queue,
 * but the remove and requeue operations always act on the error queue. Inner processor classes
 * supply the per-message action: retrieve keeps the message for later reading, remove does nothing
 * else, and requeue sends the payload back through queueForProcessing.
 */
package com.alvilin.server.tracking.queue;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.PerformanceServerMessageStore;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.queue.RecordQueue;
import com.alvilin.server.tracking.loader.LoaderStrategy;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * The LoaderQueue is called to queue the
 * LoaderStrategy for later processing.  The client classes 
 * do not need to know about the JMS stuff... they can just
 * call the LoaderQueue class methods and forget about it!
 *
 */
public class LoaderQueue extends RecordQueue {

    private static final Logger log = Logger.getLogger(LoaderQueue.class);

    /**
     * Name of the int property that LoaderMessagePropertySetter stamps on each queued message;
     * getMessageProperties later lists it, for example as QueueNumber=3.
     */
    private static final String LOAD_QUEUE_NUMBER_PROPERTY_NAME = "QueueNumber";

    /**
     * Called from client classes
     * to queue up the LoaderStrategy for processing
     *
     * @param loaderStrategy strategy to queue for processing later
     */
    public void queueForProcessing(LoaderStrategy loaderStrategy) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("queueForProcessing(" + loaderStrategy + ")");
        // The strategy's queue number is read at send time, so a requeued strategy is tagged with
        // whatever number it reports at that moment.
        queue(loaderStrategy, new LoaderMessagePropertySetter(loaderStrategy.getQueueNumber()),
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderQueue");
    }

    public QueuedMessageWithData browseMessage(String jmsMessageId) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("browseMessage(" + jmsMessageId + ")");
        RetrieveMessageProcessor processor = new RetrieveMessageProcessor();
        int numberProcessed = browseSpecificMessages(processor, new String[] { jmsMessageId },
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderQueue");
        // Exactly one processed message means the ID was found; a count of zero, or any other
        // count, is reported as a not-found error that names the ID.
        if (numberProcessed == 1) {
            try {
                // Reads the stored message in full, including its loaded data; a payload that
                // cannot be deserialized comes back as a type-0 placeholder rather than an error.
                return getQueuedMessageWithData(processor.getMessage()); 
            } catch (JMSException e) {
                throw AlraNoException.asAlraNoException(e);
            }
        } else {
            String errorMessage = PerformanceServerMessageStore.getInstance().getMessage(
                    "COULD_NOT_FIND_MESSAGE_IN_QUEUE").getMessageWithNumber(new String[] { jmsMessageId });
            throw new AlraNoException(errorMessage);
        }
    }

    public PageOfResults browseErrors(int start, int count) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("browseErrors(" + start + ", " + count + ")");
        return browseMessages(start, count,
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderErrorQueue");
    }

    public PageOfResults browseNonErrors(int start, int count) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("browseNonErrors(" + start + ", " + count + ")");
        return browseMessages(start, count,
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderQueue");
    }

    /**
     * Builds the browse summary for one loader message: the type code, JMS message ID, flattened
     * properties, and the strategy's load start time and failures, without the loaded data itself.
     */
    protected Object getQueuedMessage(Message message) throws JMSException {
        QueuedMessage queuedMessage;
        try {
            String strMessageProperties = getMessageProperties(message);
            LoaderStrategy loaderStrategy = (LoaderStrategy)((ObjectMessage)message).getObject();
            // 2 = tracking definition, 1 = model
            int loaderStrategyType = loaderStrategy.getDataBeingLoaded() instanceof TrackingDefinition ?
                2 : 1;
            queuedMessage = new QueuedMessage(
                    loaderStrategyType, message.getJMSMessageID(), strMessageProperties,
                    loaderStrategy.getLoadStartTime(), loaderStrategy.getFailures());
        } catch (JMSException e) {
            // A payload whose class no longer matches its serialized form cannot be read. Instead
            // of propagating, the message is listed as type 0 with the current time and a single
            // COULD_NOT_READ_MESSAGE_FROM_QUEUE result. Any other JMSException is rethrown.
            if (e.getLinkedException() instanceof InvalidClassException) {
                List<LoadResult> invalidClassException = new ArrayList<LoadResult>();
                invalidClassException.add(new LoadResult("COULD_NOT_READ_MESSAGE_FROM_QUEUE", new String[0]));
                // 0 = unknown message type
                queuedMessage = new QueuedMessage(0, message.getJMSMessageID(),
                    "Did not read properties", new Date(), invalidClassException);
            } else {
                throw e;
            }
        }
        return queuedMessage;
    }

    /**
     * Flattens every message property into name=value pairs, each followed by a space. For
     * example, a message with QueueNumber 3 gives "QueueNumber=3 ", and a message with no
     * properties gives an empty string.
     */
    private String getMessageProperties(Message message) throws JMSException {
        StringBuffer sb = new StringBuffer();
        for (Enumeration en = message.getPropertyNames() ; en.hasMoreElements();) {
            String item = (String)en.nextElement();
            sb.append(item);
            sb.append("=");
            sb.append(message.getObjectProperty(item).toString());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Same as getQueuedMessage, but it also attaches the data being loaded so that a single
     * message can be viewed in full.
     */
    private QueuedMessageWithData getQueuedMessageWithData(Message message) throws JMSException {
        QueuedMessageWithData queuedMessage;
        try {
            String strMessageProperties = getMessageProperties(message);
            LoaderStrategy loaderStrategy = (LoaderStrategy)((ObjectMessage)message).getObject();
            // 2 = tracking definition, 1 = model
            int loaderStrategyType = loaderStrategy.getDataBeingLoaded() instanceof TrackingDefinition ?
                2 : 1;
            queuedMessage = new QueuedMessageWithData(loaderStrategyType, message.getJMSMessageID(),
                strMessageProperties, loaderStrategy.getLoadStartTime(), loaderStrategy.getFailures());
            queuedMessage.setData(loaderStrategy.getDataBeingLoaded());
        } catch (JMSException e) {
            if (e.getLinkedException() instanceof InvalidClassException) {
                List<LoadResult> invalidClassException = new ArrayList<LoadResult>();
                invalidClassException.add(new LoadResult("COULD_NOT_READ_MESSAGE_FROM_QUEUE", new String[0]));
                // 0 = unknown message type
                queuedMessage = new QueuedMessageWithData(0, message.getJMSMessageID(),
                    "Did not read properties", new Date(), invalidClassException);
            } else {
                throw e;
            }
        }
        return queuedMessage;
    }

    /**
     * Acts on the error queue only; the returned count comes straight from processMessages.
     */
    public int removeMessages(String[] messageIds) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("removeMessages(" + messageIds + ")");
        return processMessages(new RemoveMessageProcessor(), messageIds,
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderErrorQueue");
    }

    /**
     * Each listed error-queue message is sent back to the main loader queue through
     * RequeueMessageProcessor, and the method returns the processed count.
     */
    public int requeueMessages(String[] messageIds) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("requeueMessages(" + messageIds + ")");
        return processMessages(new RequeueMessageProcessor(), messageIds,
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderErrorQueue");
    }

    /**
     * Applies the remove processor to every message on the error queue.
     */
    public int removeAllMessages() throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("removeAllMessages()");
        return processAllErrorMessages(new RemoveMessageProcessor(),
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderErrorQueue");
    }

    public int requeueAllMessages() throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("requeueAllMessages()");
        return processAllErrorMessages(new RequeueMessageProcessor(),
            "jms/DataDefLoaderConnectionFactory", "jms/DataDefLoaderErrorQueue");
    }

    /**
     * Captures the queue number when the strategy is queued, so that setProperties can stamp it
     * onto the outgoing message.
     */
    private class LoaderMessagePropertySetter extends MessagePropertySetter {
        int queueNumber;

        public LoaderMessagePropertySetter(int queueNumber) {
            super();
            this.queueNumber = queueNumber;
        }

        public void setProperties(Message message) throws JMSException {
            message.setIntProperty(LOAD_QUEUE_NUMBER_PROPERTY_NAME, queueNumber);
        }
    }

    /**
     * Does no work of its own and returns true for every message it is given.
     */
    private class RemoveMessageProcessor extends MessageProcessor {
        public boolean processMessage(Message message) throws JMSException, AlraNoException {
            return true;
        }
    }

    private class RequeueMessageProcessor extends MessageProcessor {
        public boolean processMessage(Message message) throws JMSException, AlraNoException {
            // The payload is deserialized and queued again as a new message that takes its
            // QueueNumber from the strategy; any exception from queueForProcessing propagates out
            // of processing.
            LoaderStrategy strategy = (LoaderStrategy)((ObjectMessage)message).getObject();

            queueForProcessing(strategy);
            return true;
        }
    }

    /**
     * Keeps a reference to the last message handed to it so that browseMessage can read it after
     * browsing ends; getMessage returns null if no message was processed.
     */
    private class RetrieveMessageProcessor extends MessageProcessor {
        private Message message;

        public Message getMessage() {
            return message;
        }

        public boolean processMessage(Message message) throws JMSException, AlraNoException {
            this.message = message;
            return true;
        }
    }
}
