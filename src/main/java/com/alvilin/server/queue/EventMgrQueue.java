/*
 * Sends text messages to the event manager's JMS queue and lets callers page through, delete or
 * resend the messages on its error queue. The connection factory and queue names come from
 * configuration once, when the class loads. Sending, browsing and the per-message loops live in
 * the RecordQueue base; this class supplies the queue names and small callbacks: a property setter
 * that adds nothing, a processor that only returns true, and one that first sends the message text
 * back to the main queue. getQueuedMessage turns each browsed message into an EventMgrMessage.
 */
package com.alvilin.server.queue;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.PageOfResults;

import java.io.InvalidClassException;
import java.util.Arrays;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/**
 * Common logic and definition for Event Manager queues.
 */
public class EventMgrQueue extends RecordQueue
{

   private static final Logger log = Logger.getLogger(EventMgrQueue.class);

   public static final String ERROR_COUNT_PROPERTY_NAME = "ErrorCount";

   /**
    * These static reads run at class load, so the configuration must be ready by then and a later
    * change is not picked up.
    */
   private static final String CONNECTION_FACTORY =
      TWConfiguration.getInstance().getEventManager().getJmsConnectionFactory();

   private static final String QUEUE =
      TWConfiguration.getInstance().getEventManager().getEventQueue();

   private static final String ERROR_QUEUE =
      TWConfiguration.getInstance().getEventManager().getEventErrorQueue();

   public void queueForProcessing(String messageText, long errorCount) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("queueForProcessing(" + messageText + ", " + errorCount + ")");

      // Goes to the main event queue, while every browse, remove and requeue below works on the
      // error queue.
      queue(messageText, new EventMessagePropertySetter(), CONNECTION_FACTORY, QUEUE);
   }

   public PageOfResults browseErrors(int pageNumber, int pageSize) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("browseErrors(" + pageNumber + ", " + pageSize + ")");
       return browseMessages(pageNumber, pageSize, CONNECTION_FACTORY, ERROR_QUEUE);
   }

   public int removeMessages(String[] messageIds) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("removeMessages(" + Arrays.toString(messageIds) + ")");
      // Acts on error-queue messages by JMS message id and returns the count reported by
      // processMessages.
      return processMessages(new RemoveMessageProcessor(), messageIds, CONNECTION_FACTORY, ERROR_QUEUE);
   }

   public int requeueMessages(String[] messageIds) throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("requeueMessages(" + Arrays.toString(messageIds) + ")");
       return processMessages(new RequeueMessageProcessor(), messageIds, CONNECTION_FACTORY, ERROR_QUEUE);
   }

   public int removeAllMessages() throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("removeAllMessages()");
       // Same as removeMessages but over every message on the error queue rather than a list of
       // ids.
       return processAllErrorMessages(new RemoveMessageProcessor(), CONNECTION_FACTORY, ERROR_QUEUE);
   }

   public int requeueAllMessages() throws AlraNoException
   {
      if (log.isDebugEnabled())
         log.debug("requeueAllMessages()");
       return processAllErrorMessages(new RequeueMessageProcessor(), CONNECTION_FACTORY, ERROR_QUEUE);
   }

   /**
    * Builds the object a browse shows for one message, keeping its JMS id alongside its text.
    */
   protected Object getQueuedMessage(Message message) throws JMSException
   {
      EventMgrMessage eventMgrMessage;
      try
      {
         // The cast assumes a TextMessage; any other message type throws ClassCastException, which
         // is not caught here.
         String messageData = ((TextMessage) message).getText();
         eventMgrMessage = new EventMgrMessage(message.getJMSMessageID(), messageData);
      }
      catch (JMSException e)
      {
         // When the text cannot be read because of a linked InvalidClassException, the message is
         // still listed by id alone; every other JMS failure is rethrown.
         if (e.getLinkedException() instanceof InvalidClassException)
         {
            eventMgrMessage = new EventMgrMessage(message.getJMSMessageID());
         } else
         {
            throw e;
         }
      }
      return eventMgrMessage;
   }

   private class EventMessagePropertySetter extends MessagePropertySetter
   {
      /**
       * Adds no properties, so queued messages carry only their standard JMS headers.
       */
      public void setProperties(Message message) throws JMSException
      {
      }
   }

   private class RemoveMessageProcessor extends MessageProcessor
   {
      public boolean processMessage(Message message) throws JMSException, AlraNoException
      {
         // Returns true without touching the message, so removal consists entirely of what the
         // base class does with a processed message.
         return true;
      }
   }

   private class RequeueMessageProcessor extends MessageProcessor
   {
      public boolean processMessage(Message message) throws JMSException, AlraNoException
      {
         String messageData = ((TextMessage) message).getText();
         // Resends the same text through the outer instance with an error count of 0, so it uses
         // the same factory and main queue as a fresh message.
         EventMgrQueue.this.queueForProcessing(messageData, 0);
         return true;
      }
   }
}
