/*
 * Delivers an event in two steps: first to the listeners registered on this adapter, then, when
 * jmsEnabled is set, as an object message on the client topic. The connection factory and topic
 * come from a ServiceLocator, whose cache means only the first publication performs the JNDI
 * look-ups. Each publication opens its own topic connection and closes it afterwards. Listener
 * failures and failures to publish are logged rather than stopping delivery.
 */
package com.alvilin.client.event;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Sends distributed events: to the listeners registered in this process, and as object messages
 * on the client event topic (jms/TWClientTopic through jms/TWClientConnectionFactory), which the
 * JMSEventSubscribers of other processes read. When no JMS provider is bound, only the in-process
 * listeners get the event.
 */
public class EventAdapter
{
    private static final Logger logger = Logger.getLogger(EventAdapter.class);

    public static final String CONNECTION_FACTORY_NAME = "jms/TWClientConnectionFactory";
    public static final String TOPIC_NAME = "jms/TWClientTopic";

    /**
     * Copy-on-write, so sendEvent iterates over a snapshot; a listener may add or remove listeners
     * while an event is being dispatched without disturbing that loop.
     */
    private final List<DistributedEventListener> listeners = new CopyOnWriteArrayList<DistributedEventListener>();
    /**
     * Null means the default locator, which getServiceLocator fetches anew on each publication, so
     * a later ServiceLocator.resetServiceLocator also changes where events are published.
     */
    private ServiceLocator serviceLocator;
    /**
     * When false, sendEvent only reaches the in-process listeners.
     */
    private boolean jmsEnabled = true;

    public EventAdapter()
    {
    }

    public EventAdapter(ServiceLocator serviceLocator)
    {
        this.serviceLocator = serviceLocator;
    }

    public void setJmsEnabled(boolean jmsEnabled)
    {
        this.jmsEnabled = jmsEnabled;
    }

    public boolean isJmsEnabled()
    {
        return jmsEnabled;
    }

    public void addListener(DistributedEventListener listener)
    {
        // Duplicates are refused by equals, so a listener added twice still gets each event once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(DistributedEventListener listener)
    {
        listeners.remove(listener);
    }

    private ServiceLocator getServiceLocator()
    {
        return serviceLocator != null ? serviceLocator : ServiceLocator.getDefaultInstance();
    }

    /**
     * Sends an event: a DistributedEvent goes to the listeners in this process, and every event is
     * published on the event topic when there is one. A failing listener or publication is logged
     * and does not stop the others.
     */
    public void sendEvent(Serializable event) throws AlraNoException
    {
        // A null event reaches neither the listeners nor the topic.
        if (event == null)
            return;
        if (logger.isDebugEnabled())
            logger.debug("Sending event " + event);
        for (DistributedEventListener listener : listeners)
        {
            // An event that is not a DistributedEvent ends the loop at its first listener, so no
            // listener sees it, yet it is still published below.
            if (!(event instanceof DistributedEvent))
                break;
            try
            {
                listener.processEvent((DistributedEvent) event);
            }
            catch (Exception e)
            {
                logger.error("Event listener failed on " + event, e);
            }
        }
        // Publishing runs only after every listener has returned.
        if (jmsEnabled)
            publish(event);
    }

    private void publish(Serializable event)
    {
        TopicConnectionFactory factory;
        Topic topic;
        try
        {
            factory = getServiceLocator().lookup(CONNECTION_FACTORY_NAME, TopicConnectionFactory.class);
            topic = getServiceLocator().lookup(TOPIC_NAME, Topic.class);
        }
        catch (NamingException | com.alvilin.client.delegate.common.ServiceLocatorException e)
        {
            if (logger.isDebugEnabled())
                logger.debug("No event topic bound; " + event + " stays in this process", e);
            return;
        }
        TopicConnection connection = null;
        try
        {
            // A new connection per event; the finally block closes it whether or not publishing
            // succeeded.
            connection = factory.createTopicConnection();
            // Non-transacted, so the message goes out on publish without a commit.
            TopicSession session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            TopicPublisher publisher = session.createPublisher(topic);
            // The event is serialized into the message, so every object it refers to must be
            // serializable as well.
            ObjectMessage message = session.createObjectMessage(event);
            publisher.publish(message);
        }
        catch (JMSException e)
        {
            logger.error("Could not publish " + event, e);
        }
        finally
        {
            // Stays null when createTopicConnection itself failed. Closing the connection also
            // closes its session and publisher.
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (JMSException e)
                {
                    logger.warn("Could not close event topic connection", e);
                }
            }
        }
    }
}
