package com.alvilin.server.queue;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.utility.CipherHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Base class for queuing objects in a JMS queue
 */
public abstract class RecordQueue {

  /**
   * Get the object from the received object message
   * @param message the object message loaded from the queue
   * @return the object
   * @exception JMSException on JMS access failure
   */
  protected abstract Object getQueuedMessage(javax.jms.Message message) throws JMSException;

  // could be implemented in terms of processMessages
  protected int processAllErrorMessages(MessageProcessor processor, String queueFactoryName, String queueName)
    throws AlraNoException {
    // Drains every message from the queue, stopping once no message arrives within one second, and
    // returns how many the processor accepted.
    if (log.isDebugEnabled()) {
      log.debug("processAllErrorMessages(" + processor + ", " + queueFactoryName + ", " + queueName + ")");
    }
    QueueConnection connection = null;
    QueueSession session = null;
    QueueReceiver receiver = null;
    try {
      QueueConnectionFactory queueConnectionFactory = ServiceLocator.getDefaultInstance().<QueueConnectionFactory>lookup(queueFactoryName, QueueConnectionFactory.class);
      JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      if (jmsAuth == null) {
        connection = queueConnectionFactory.createQueueConnection();
      }
      else {
        connection = queueConnectionFactory.createQueueConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }
      // Non-transacted AUTO_ACKNOWLEDGE session: each received message is acknowledged and removed
      // as it is received, whether or not the processor accepts it.
      session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) ServiceLocator.getDefaultInstance().lookup(queueName);
      receiver = session.createReceiver(queue, null);
      // Messages are delivered only after start(), so the receiver is created first.
      connection.start();
      int messagesProcessed = 0;
      Message message;
      // An empty queue returns 0 after a single one-second wait.
      while((message = receiver.receive(1000L)) != null) {
        if (processor.processMessage(message)) {
          messagesProcessed++;
        }
      }
      if (log.isDebugEnabled()) {
        log.debug("processAllErrorMessages processed " + messagesProcessed);
      }
      return messagesProcessed;
    }
    catch (NamingException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (ServiceLocatorException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (JMSException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    finally {
      // Every close is attempted even if an earlier one fails; the last close failure is rethrown
      // after all resources are released.
      JMSException exceptionToThrow = null;
      if (receiver != null) {
        try {
          receiver.close();
        }
        catch (JMSException e) {
          log.error("Could not close QueueReceiver" , e);
          exceptionToThrow = e;
        }
      }
      if (session != null) {
        try {
          // Commit on a non-transacted session may throw; it is ignored so the close calls still
          // run.
          session.commit();
        }
        catch(JMSException jmse) {
          // ignore
        }
        try {
          session.close();
        }
        catch (JMSException e) {
          log.error("Could not close QueueSession" , e);
          exceptionToThrow = e;
        }
      }
      if (connection != null) {
        try {
          connection.close();
        }
        catch (JMSException e) {
          log.error("Could not close QueueConnection" , e);
          exceptionToThrow = e;
        }
      }
      if (exceptionToThrow != null) {
        throw AlraNoException.asAlraNoException(exceptionToThrow);
      }
    }
  }

  /**
   * Process messages in the queue
   * @param processor used to process the message
   * @param messageIds array of messageId of messages to process
   * @param queueFactoryName queue factory to create connections to queue messages on
   * @param queueName name of queue for messages
   * @return the number of messages processed (not going to include any failed messages)
   * @throws AlraNoException
   */
  protected int processMessages(MessageProcessor processor, String[] messageIds, String queueFactoryName, String queueName)
    throws AlraNoException {
    // Receives only the listed messages, attempting at most one receive per id with a one-second
    // wait each; ids not found are skipped without error.
    if (log.isDebugEnabled()) {
      log.debug("processMessages(" + processor + ", " + messageIds + ", " + queueFactoryName  + ", " + queueName  + ")");
    }
    // Null or empty ids return 0 before any JMS connection is opened, which also keeps the
    // selector from becoming "IN ()".
    if (messageIds == null || messageIds.length == 0)
      return 0;
    QueueConnection connection = null;
    QueueSession session = null;
    QueueReceiver receiver = null;
    try {
      QueueConnectionFactory queueConnectionFactory = ServiceLocator.getDefaultInstance().<QueueConnectionFactory>lookup(queueFactoryName, QueueConnectionFactory.class);
      JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      if (jmsAuth == null) {
        connection = queueConnectionFactory.createQueueConnection();
      }
      else {
        connection = queueConnectionFactory.createQueueConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }
      session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) ServiceLocator.getDefaultInstance().lookup(queueName);
      String messageSelector = buildMessageSelector(messageIds);
      if (log.isDebugEnabled()) {
        log.debug("processMessages - messageSelector is " + messageSelector);
      }
      receiver = session.createReceiver(queue, messageSelector);
      connection.start();
      int messagesProcessed = 0;
      for(int i = 0; i < messageIds.length; i++) {
        if (log.isDebugEnabled()) {
          log.debug("processMessages - trying to process message " + i);
        }
        Message message = receiver.receive(1000L);
        if (message != null) {
          if (log.isDebugEnabled()) {
            log.debug("processMessage - processing " + message.getJMSMessageID());
          }
          if (processor.processMessage(message)) {
            messagesProcessed++;
          }
        }
        else {
          if (log.isDebugEnabled()) {
            log.debug("processMessage - no message found " + i);
          }
        }
      }
      return messagesProcessed;
    }
    catch (NamingException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (ServiceLocatorException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (JMSException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    finally {
      // The first close failure stops the remaining closes and is rethrown, replacing any
      // exception from the try block.
      try {
        if (receiver != null) {
          receiver.close();
        }
        if (session != null) {
          session.close();
        }
        if (connection != null) {
          connection.close();
        }
      }
      catch (JMSException e) {
        throw AlraNoException.asAlraNoException(e);
      }
    }
  }

  /**
   * Builds a selector such as JMSMessageID IN ('a', 'b') from the ids; a null id is written as the
   * text null inside quotes.
   */
  protected String buildMessageSelector(String[] messageIds) {
    StringBuffer messageSelector = new StringBuffer("JMSMessageID IN (");
     for (int i = 0; i < messageIds.length; i++) {
       String messageId = messageIds[i];
       messageSelector.append('\'');
       // quotes inside a selector string literal are escaped by doubling them
       messageSelector.append(messageId == null ? null : messageId.replace("'", "''"));
       messageSelector.append('\'');
       if (i < messageIds.length-1) {
         messageSelector.append(", ");
       }
     }
    messageSelector.append(")");
    return messageSelector.toString();
  }

  /**
   * Places an object into the queue destination
   * @param object the object to place into the queue
   * @param messageProperties properties to set on the message
   * @param factoryName queue factory to create connections to queue messages on
   * @param destinationName queue name
   * @throws AlraNoException
   */
  protected void queue(Serializable object, MessagePropertySetter messageProperties, String factoryName, String destinationName)
    throws AlraNoException {
    if (log.isDebugEnabled()) {
      log.debug("queue(" + object + ", " + messageProperties + ")");
    }
    // With debug logging on and this system property set, sending fails on purpose before any JMS
    // work.
    if (log.isDebugEnabled() && System.getProperty("com.alvilin.simulate_jms_failure") != null) {
      throw new AlraNoException("Simulated JMS failure." +
        " com.alvilin.simulate_jms_failure not null and debug logging is enabled");
    }
    QueueConnection connection = null;
    QueueSession session = null;
    QueueSender sender = null;
    try {
      QueueConnectionFactory queueConnectionFactory = ServiceLocator.getDefaultInstance().<QueueConnectionFactory>lookup(factoryName, QueueConnectionFactory.class);
      JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      if (jmsAuth == null) {
        connection = queueConnectionFactory.createQueueConnection();
      }
      else {
        connection = queueConnectionFactory.createQueueConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }
      session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) ServiceLocator.getDefaultInstance().lookup(destinationName);
      sender = session.createSender(queue);
      javax.jms.Message message;
      // Strings go out as text messages and other objects as object messages; the setter then adds
      // properties before sending.
      if (object instanceof String) {
        message = session.createTextMessage((String)object);
      }
      else {
        message = session.createObjectMessage(object);
      }
      messageProperties.setProperties(message);
      sender.send(message);
      if (log.isDebugEnabled()) {
        log.debug("queue() - message sent - transact = false");
      }
    }
    catch (NamingException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (ServiceLocatorException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (JMSException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    finally {
      try {
        if (sender != null) {
          sender.close();
        }
        if (session != null) {
          session.close();
        }
        if (connection != null) {
          connection.close();
        }
      }
      catch (JMSException e) {
        throw AlraNoException.asAlraNoException(e);
      }
    }
  }

  /**
   * Process messages without removing them from the queue
   * @param processor logic for processing the messages
   * @param messageIds array of message ids of messages to process
   * @param queueFactoryName queue factory to create connections to queue messages on
   * @param queueName name of queue for messages
   * @return number of messages processed
   * @throws AlraNoException
   */
  protected int browseSpecificMessages(MessageProcessor processor, String[] messageIds, String queueFactoryName, String queueName) throws AlraNoException {
    // Browsing leaves messages on the queue; ids are matched through the same IN selector used by
    // processMessages.
    return browseMessages(processor, buildMessageSelector(messageIds), queueFactoryName, queueName);
  }

  /**
   * Process messages without removing them from the queue
   * @param processor logic for processing the messages
   * @param selector the JMS message selector for the messages to get
   * @param queueFactoryName queue factory to create connections to queue messages on
   * @param destinationName queue name
   * @return number of messages processed
   * @throws AlraNoException
   */
  protected int browseMessages(MessageProcessor processor, String selector, String queueFactoryName, String destinationName)
    throws AlraNoException {
    // Counts every message handed to the processor, including the one on which it returned false
    // and stopped the browse.
    int readCount = 0;
    QueueConnection connection = null;
    QueueSession session = null;
    QueueBrowser browser = null;
    try {
      QueueConnectionFactory queueConnectionFactory = ServiceLocator.getDefaultInstance().<QueueConnectionFactory>lookup(queueFactoryName, QueueConnectionFactory.class);
      JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      if (jmsAuth == null) {
        connection = queueConnectionFactory.createQueueConnection();
      }
      else {
        connection = queueConnectionFactory.createQueueConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }
      session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Queue queue = (Queue) ServiceLocator.getDefaultInstance().lookup(destinationName);
      // A null selector browses the whole queue.
      browser = session.createBrowser(queue, selector);
      // As for a receiver, messages reach the browser only once the connection is started.
      connection.start();
      for(Enumeration en = browser.getEnumeration(); en.hasMoreElements();) {
        javax.jms.Message message = (javax.jms.Message)en.nextElement();
        readCount++;
        if (!processor.processMessage(message)) {
          break;
        }
      }
      return readCount;
    }
    catch (NamingException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (ServiceLocatorException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    catch (JMSException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    finally {
      try {
        if (browser != null) {
          browser.close();
        }
        if (session != null) {
          session.close();
        }
        if (connection != null) {
          connection.close();
        }
      }
      catch (JMSException e) {
        throw AlraNoException.asAlraNoException(e);
      }
    }
  }

  /**
   * Get a page of objects in the queue.  Can specify the last page
   * @param pageNumber 0 based page number, -1 for last page of the queue
   * @param pageSize number of objects in a page
   * @param queueFactoryName name of queue factory to create a connection with to the queue
   * @param queueName name of the queue
   * @return the requested page of objects
   * @throws AlraNoException
   */
  protected PageOfResults browseMessages(int pageNumber, int pageSize, String queueFactoryName, String queueName)
    throws AlraNoException {
    if (log.isDebugEnabled()) {
      log.debug("browseMessages(" + pageNumber + ", " + pageSize + ", " + queueFactoryName + ", " + queueName + ")");
    }
    PageOfResults pageOfResults = new PageOfResults();
    pageOfResults.setRequestedPageNumber(pageNumber);
    pageOfResults.setRequestedPageSize(pageSize );
    List messages = new ArrayList();
    PageMessageProcessor pmp;
    // Page -1 keeps overwriting a single page buffer to end on the final page; any other value
    // picks that page by position.
    if (pageNumber == -1)
      pmp = new LastPageMessageProcessor(pageSize);
    else
      pmp = new SpecificPageMessageProcessor(pageSize, pageNumber);
    browseMessages(pmp, null, queueFactoryName, queueName);
    pmp.addMessages(messages);
    // Reports the page actually returned, which for page -1 is the index of the last page reached.
    pageOfResults.setActualPageNumber(pmp.getLastPageNumber());
    pageOfResults.setResults(messages);
    return pageOfResults;
  }

  protected abstract class MessagePropertySetter {
    public abstract void setProperties(Message message) throws JMSException;
  }

  protected abstract class MessageProcessor {
    public abstract boolean processMessage(Message message) throws JMSException, AlraNoException;
  }

  /**
   * Keeps one page of queued objects in a fixed buffer of pageSize slots; messageIndex is how many
   * slots hold the current page.
   */
  protected abstract class PageMessageProcessor extends MessageProcessor {
    protected int lastPageNumber = 0;
    protected Object[] messageArray;
    protected int messageIndex;
    public PageMessageProcessor(int pageSize) {
      messageArray = new Object[pageSize];
      messageIndex = 0;
    }
    public int getLastPageNumber() {
      return lastPageNumber;
    }
    public void addMessages(List messages) {
      // Only the first messageIndex slots belong to the current page; later slots may hold data
      // from an earlier page.
      for(int i = 0; i < messageIndex; i++) {
        Object queuedMessage = messageArray[i];
        messages.add(queuedMessage);
      }
    }
  }

  protected class LastPageMessageProcessor extends PageMessageProcessor {
    public LastPageMessageProcessor(int pageSize) {
      super(pageSize);
    }
    public boolean processMessage(javax.jms.Message message) throws JMSException, AlraNoException {
      // When the buffer is full, the next message starts a new page, so only the most recent page
      // remains. Example: pageSize 10 and 25 messages give page 2 with 5 entries.
      if (messageIndex == messageArray.length) {
        messageIndex = 0;
        lastPageNumber++;
      }
      messageArray[messageIndex++] = RecordQueue.this.getQueuedMessage(message);
      return true;
    }
  }

  /**
   * Returns page pageNumber by running the last-page logic and stopping the browse once the page's
   * final message has gone by.
   */
  protected class SpecificPageMessageProcessor extends LastPageMessageProcessor {
    private int firstMessageNumber;
    private int lastMessageNumber;
    private int currentMessageNumber;
    public SpecificPageMessageProcessor(int pageSize, int pageNumber) {
      super(pageSize);
      // Example: page 2 with size 10 covers messages 20 to 29, and the browse stops at message 31.
      firstMessageNumber = pageNumber * pageSize;
      lastMessageNumber = firstMessageNumber + pageSize;
      currentMessageNumber = 0;
    }
    public boolean processMessage(javax.jms.Message message) throws JMSException, AlraNoException {
      if (log.isDebugEnabled()) {
        log.debug("processMessage - currentMessageNumber " + currentMessageNumber +
          " firstMessageNumber " + firstMessageNumber + " lastMessageNumber " + lastMessageNumber + " lastPageNumber " + lastPageNumber);
      }
      currentMessageNumber++;
      // Stopping at lastMessageNumber means the buffer has just rolled over to the requested page,
      // so the earlier pages never need to be kept.
      if (currentMessageNumber > lastMessageNumber)
        return false;
      super.processMessage(message);
      return true;
    }
  }

  private static final Logger log = Logger.getLogger(RecordQueue.class);
}
