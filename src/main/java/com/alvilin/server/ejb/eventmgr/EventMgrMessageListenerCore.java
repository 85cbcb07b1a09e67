/*
 * Parses an event manager JMS text message as XML and schedules the UCA it describes. onMessage
 * first checks that the root element is eventmsg. It then extracts the reason and the target queue
 * name through JMSUCAMessageConverter and passes both to UCASchedulerHelper.scheduleMessageUCA,
 * inside a required transaction.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.utility.XMLBuilderFactory;
import com.alvilin.utility.spring.TransactionType;

import java.io.StringReader;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.transaction.annotation.Propagation;

@CoreMessageBean
 (
     ejbImplClassName="com.alvilin.server.ejb.eventmgr.EventMgrMessageListener"
 )

public class EventMgrMessageListenerCore implements AbstractMessageListenerDelegate
{
  private final static Logger logger = Logger.getLogger(EventMgrMessageListenerCore.class);

  private static final String EVENT_MSG_ELEMENT = "eventmsg";

  @TransactionType( propagation=Propagation.REQUIRED )
  public void onMessage(final Message message) throws AlraNoException
  {
    if (logger.isDebugEnabled()) {
      logger.debug("Received Event Manager message: " + message);
    }

    try {
      // A message that is not a TextMessage fails this cast with ClassCastException, and the catch
      // below turns that into an AlraNoException.
      String xml = ((TextMessage) message).getText();
      SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
      StringReader in = new StringReader(xml);
      Element element = saxBuilder.build(in).getRootElement();
      // Rejects any document whose root is not eventmsg before the converter reads it. The error
      // message names the element that was found.
      if (!EVENT_MSG_ELEMENT.equals(element.getName())) {
        throw new AlraNoException("Malformed Event Manager message; expected <"
            + EVENT_MSG_ELEMENT + "> as first tag, but found <" + element.getName() + ">.");
      }
      MessageReason msg = JMSUCAMessageConverter.getReason(element);
      String queueName = JMSUCAMessageConverter.getQueueName(element);
      // The UCA is only scheduled here, not executed. It goes to the queue whose name was read
      // from the same element.
      UCASchedulerHelper.scheduleMessageUCA(msg, queueName);
    }
    catch (Throwable t) {
      // Catches Throwable, so parse errors, class-cast failures and Errors all leave as
      // AlraNoException.
      throw AlraNoException.asAlraNoException(t);
    }
  }

}
