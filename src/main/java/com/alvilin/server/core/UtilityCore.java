package com.alvilin.server.core;

import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.core.config.eventmanager.JNDIEnvConfig;
import com.alvilin.utility.CipherHelper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class UtilityCore {

  private final static Category logCat = Logger.getLogger(UtilityCore.class.getName());

  /**
   * Allocates space on a new String to accomodate size number of characters and
   * copies the original String into the new String.  If the String passed in is 
   * larger than the new String size, the string is trimmed.
   * 
   * @param  in the input String
   * @param  size size to resize the String to
   * 
   * @return the resized String
   */
  public static String fit(String in, int size) {
    // A null input, or a size below 1, returns the input unchanged.
    if (in == null || size < 1)
      return in;
    StringBuffer sb = new StringBuffer(in);
    int len = sb.length();
    // The result is exactly size characters long. For example, fit("abc", 5) gives "abc  " and
    // fit("abcdef", 4) gives "abcd".
    if (len > size)
      sb.delete(size, len);
    else
      for (int i = 0; i < size - len; i++)
        sb.append(" ");
    return sb.toString();
  }

  /**
   * Send a message to the AlraNo EventManager. Any failure is rethrown
   * as a AlraNoException.
   * 
   * @param    msg    the message to send.
   */
  public static void sendJMSMessage(String msg) throws AlraNoException {
    if (logCat.isDebugEnabled()) {
      logCat.debug("sendJMSMessage(" + msg + ')');
    }
    try {
      // JNDI environment entries come from configuration on every call, and a new InitialContext
      // is built each time.
      final Hashtable params = new Hashtable();
      final JNDIEnvConfig[] envConfig = TWConfiguration.getInstance().getEventManager().getJndi().getEnv();
      for (int i = 0; i < envConfig.length; i++) {
        params.put(envConfig[i].getKey(), envConfig[i].getValue());
      }
      Context jndiContext = new InitialContext(params);

      QueueConnectionFactory queueConnectionFactory =
          (QueueConnectionFactory) jndiContext.lookup(TWConfiguration.getInstance().getEventManager().getJmsConnectionFactory());

      QueueConnection queueConnection = null;
      QueueSession queueSession = null;
      QueueSender queueSender = null;

      try {
      final JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      // With no JMS auth config, the connection uses the factory's default credentials. Otherwise
      // the stored password is decrypted before use.
      if (jmsAuth == null) {
        queueConnection = queueConnectionFactory.createQueueConnection();
      } else {
        queueConnection = queueConnectionFactory.createQueueConnection(
            jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }
      // Always read the queue name from the configuration instead of caching it.
      final String queueName = TWConfiguration.getInstance().getEventManager().getEventQueue();

      Queue queue = (Queue) jndiContext.lookup(queueName);

      queueSession =
          queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

      queueSender = queueSession.createSender(queue);
      TextMessage message = queueSession.createTextMessage();

      message.setText(msg);

      queueSender.send(message);
      } finally {
        if (queueSender != null) {
          try {
          queueSender.close();
          } catch (JMSException e) {
            logCat.error("Could not close QueueSender", e);
          }
        }
        if (queueSession != null) {
          try {
          // The session is non-transacted, so commit is expected to fail and the failure is
          // ignored. For a transacted session, this commit would publish the send.
          queueSession.commit();
          } catch (JMSException e) {
            // Assume non transactional
          }
          try {
          queueSession.close();
          } catch (JMSException e) {
            logCat.error("Could not close QueueSession", e);
          }
        }
        if (queueConnection != null) {
          try {
          queueConnection.close();
          } catch (JMSException e) {
            logCat.error("Could not close QueueConnection", e);
          }
        }
      }
    } catch (Exception e) {
      // Every failure is rethrown with its message only, which drops the cause and the exception
      // type.
      throw new AlraNoException(e.getMessage());
    }
  }

  /**
   * Unwrap the provided Throwable and return an XML version of it.
   * @param t Throwable to be processed
   * @return XML version of the error.
   */
  public static String handleException(Throwable t) {
    // The innermost cause is reported rather than the wrapper.
    return transformExceptionToXML(ExceptionHandler.findLowestThrowable(t));
  }

  /**
   * Unwrap the provided Throwable and add a human-readable version as XML to the provided Element
   * @param t Throwable to be processed
   * @param elem Element to append the error message to
   */
  public static void handleException(Throwable t, Element elem) {
    transformExceptionToXML(ExceptionHandler.findLowestThrowable(t), elem);
  }

  private static String transformExceptionToXML(Throwable t) {
    return ExceptionMapper.toXMLString(t);
  }

  private static void transformExceptionToXML(Throwable t, Element elem) {
    ExceptionMapper.toXML(t, elem);
  }

  /**
   * Try to convert the inObject to another type if necessary
   *     
   * @param inObject  object to be converted
   * @return Object
   */
  public static Object toDBSupportedObject(Object inObject) {
    if (inObject == null)
      return null;
    else if (inObject instanceof Calendar) {
      // A Calendar becomes a Timestamp at the same instant in milliseconds. All other values pass
      // through unchanged.
      return new Timestamp(((Calendar) inObject).getTime().getTime());
    } else
      return inObject;

  }

}
