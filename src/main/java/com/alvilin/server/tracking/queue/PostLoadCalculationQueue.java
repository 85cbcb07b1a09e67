/*
 * Sends a single serializable object as a JMS ObjectMessage to the post-load calculation queue,
 * opening and closing a fresh connection, session and sender on every call. The factory and queue
 * are found through the default ServiceLocator by JNDI name, and any naming, locator or JMS
 * failure is rethrown as AlraNoException. Cleanup runs on every path, closing resources in the
 * reverse order of their creation.
 */
package com.alvilin.server.tracking.queue;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.utility.CipherHelper;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Class with static methods used to queue up post-load calculation messages for later processing.
 *
 */
public class PostLoadCalculationQueue {
    private static Logger log = Logger.getLogger(PostLoadCalculationQueue.class);

    public static void queue(Serializable serializableMessageObject) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("queue(" + serializableMessageObject + ", " + ")");
        // Test hook: when debug logging is on and the system property has any value, the call
        // fails before touching JMS, so callers' error handling can be exercised.
        if (log.isDebugEnabled() && System.getProperty("com.alvilin.simulate_jms_failure") != null) {
            throw new AlraNoException("Simulated JMS failure. com.alvilin.simulate_jms_failure " +
                "not null and debug logging is enabled");
        }

        // Each of these stays null until it is created, so the finally block closes only what was
        // actually opened.
        QueueConnection connection = null;
        QueueSession session = null;
        QueueSender sender = null;

        try {
            QueueConnectionFactory queueFactory = ServiceLocator.getDefaultInstance().lookup(
                "jms/PostLoadCalculationConnectionFactory", QueueConnectionFactory.class);

            JmsAuthConfig jmsAuthConfig = TWConfiguration.getInstance().getCommon().getJmsAuth();
            // Without JMS auth configuration the connection is anonymous; otherwise the stored
            // password is decrypted and sent together with the configured user.
            if (jmsAuthConfig == null) {
                connection = queueFactory.createQueueConnection();
            } else {
                String encryptedPassword = jmsAuthConfig.getPassword();
                String decryptedPassword = CipherHelper.getAlranoInstance().decrypt(encryptedPassword);
                connection = queueFactory.createQueueConnection(jmsAuthConfig.getUser(), decryptedPassword);
            }
            // The session is non-transacted with automatic acknowledgement, so the send takes
            // effect without a commit.
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) ServiceLocator.getDefaultInstance().lookup("jms/PostLoadCalculationQueue");
            sender = session.createSender(queue);
            ObjectMessage message = session.createObjectMessage(serializableMessageObject);
            sender.send(message);
            if (log.isDebugEnabled()) log.debug("queue() - message sent");
        } catch (NamingException e) {
            throw AlraNoException.asAlraNoException(e);
        } catch (ServiceLocatorException e) {
            throw AlraNoException.asAlraNoException(e);
        } catch (JMSException e) {
            throw AlraNoException.asAlraNoException(e);
        } finally {
            // Holds the last close failure. Each failure is logged and a later one overwrites an
            // earlier one, so only the last is rethrown. An exception thrown here replaces any
            // exception already leaving the try block.
            Exception exceptionToThrow = null;
            if (sender != null) {
                try {
                    sender.close();
                } catch (JMSException e) {
                    log.error("Could not close QueueSender", e);
                    exceptionToThrow = e;
                }
            }
            if (session != null) {
                try {
                    session.commit();
                } catch (JMSException e) {
                    // commit failure is ignored
                }
                try {
                    session.close();
                } catch (JMSException e) {
                    log.error("Could not close QueueSession", e);
                    exceptionToThrow = e;
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException e) {
                    log.error("Could not close QueueConnection", e);
                    exceptionToThrow = e;
                }
            }
            if (exceptionToThrow != null) {
                throw AlraNoException.asAlraNoException(exceptionToThrow);
            }
        }
    }
}
