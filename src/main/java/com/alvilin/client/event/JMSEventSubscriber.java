package com.alvilin.client.event;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.CommonServicesDelegateDefault;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.utility.CipherHelper;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Logger;

/**
 * Subscribes to JMS event messages and notifies a listener.
 * Messages are deserialized and cast into DistributedEvent.  Clients
 * should register themselves as listeners for DistributedEvents.
 * Multiple JMSEventSubscribers could co-exist with different subscriptions
 * 
 * Contains support for faking failures for messages.
 */
public class JMSEventSubscriber
{
    private static final Logger logger = Logger.getLogger( JMSEventSubscriber.class );

    //Complicated JMS lifecycle...need lock
    private Object connectionLock = new Object();

    private DistributedEventListener listener;
    private TopicConnection twClientConnection; //guarded by connectionLock
    /**
     * Static, so the fake modes apply to every subscriber in the process at once.
     */
    private static boolean fakingJMSMessageLoss;

    private static boolean fakingJMSSlowAndOutOfOrder;
    private static ScheduledExecutorService slowAndOutOfOrderExecutor;


    /**
     * One subscriber per service locator: getInstance creates it on first request, and shutdown
     * empties the map.
     */
    private static  Map<ServiceLocator,JMSEventSubscriber> subscribers = CollectionsFactory.newHashMap();

    private ServiceLocator serviceLocator;

    private JMSEventSubscriber( ServiceLocator serviceLocator ) {
        this.serviceLocator = serviceLocator;
    }

    public static synchronized  JMSEventSubscriber getInstance() throws AlraNoException
    {
        return getInstance( ServiceLocator.getDefaultInstance() );
    }

    public static synchronized JMSEventSubscriber getInstance( ServiceLocator serviceLocator )
    {
        JMSEventSubscriber rc = subscribers.get( serviceLocator );
        if( rc == null ) {
            rc = new JMSEventSubscriber( serviceLocator );
            subscribers.put( serviceLocator, rc );
        }
        return rc;
    }

    public synchronized void setListener( DistributedEventListener listener )
    {
        this.listener = listener;
    }

    public synchronized DistributedEventListener getListener()
    {
        return listener;
    }

    /**
     * Forces the TWClient connection to be closed and reinitialized.
     */
    public void reconnect() throws Exception
    {
        // Close and re-init run under one lock, so no other close or reconnect can interleave with
        // them and leave two open connections.
        synchronized ( connectionLock )
        {
            try
            {
                // A failed close is only logged. closeConnection clears the field in its finally
                // block, so init still starts with no connection.
                closeConnection();
            }
            catch ( Exception e )
            {
                logger.error( "Failed to close connection " + serviceLocator.getProviderUrl() , e );
            }
            try
            {
                initTWClientTopic();
            }
            catch ( Exception e )
            {
                try
                {
                    // A failed init can leave a half-built connection in the field; it is closed
                    // before the original error is rethrown, and any error from that close is
                    // discarded.
                    closeConnection();
                }
                catch ( Exception e2 ) {}
                
                throw e;
            }
        }
    }

    private void close()
    {
        // The listener is cleared first, so messages that arrive during the close are dropped in
        // onMessage.
        setListener( null );
        try
        {
            closeConnection();
        }
        catch ( Exception t )
        {
             logger.error( "Failed to close connection " + serviceLocator.getProviderUrl(), t );
        }
    }

    public void closeConnection() throws Exception
    {
        synchronized( connectionLock )
        {
            if ( twClientConnection != null )
            {
                try
                {
                    twClientConnection.close();
                } finally
                {
                    // Cleared even when close throws, so a broken connection is never reused and a
                    // second close does nothing.
                    twClientConnection = null;
                }
            }
        }
    }

    /**
     * Unregister all JMS listeners and forget all subscribers.
     * @return jobs that close the connections (may be run in parallel)
     */
    public static Collection<Runnable> shutdown() {
        Collection<Runnable> jobs = CollectionsFactory.newArrayList();
        for ( final JMSEventSubscriber subscriber : subscribers.values() ) {
            // Listeners are detached now; the connections are closed only when the caller runs the
            // returned jobs.
            subscriber.setListener( null );
            jobs.add( new Runnable() {
                public void run()
                {
                    try
                    {
                        if ( logger.isDebugEnabled() ) logger.debug( "Closing JMS connection "+subscriber.serviceLocator.getProviderUrl() );
                        subscriber.close();
                    } catch( Throwable t ) {
                        logger.error( "Failed to close JMS connection "+subscriber.serviceLocator.getProviderUrl() );
                    }
                 }
            } );
        }
        // Subscribers are forgotten before their jobs run, so a later getInstance builds new ones.
        subscribers.clear();
        return jobs;
    }

    private void initTWClientTopic() throws Exception
    {
        TopicConnectionFactory twClientTopicConnectionFactory =
            serviceLocator.lookup("jms/TWClientConnectionFactory", TopicConnectionFactory.class);

        JmsAuthConfig jmsAuth;
        
        // Identity comparison: only the default locator instance reads the local configuration.
        // Any other locator fetches the JMS credentials from its own server's configuration.
        if( serviceLocator == ServiceLocator.getDefaultInstance() ) {
            jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
        } else {
            jmsAuth = new CommonServicesDelegateDefault( serviceLocator ).getConfiguration( TWEnvironment.getEnvironmentName() )
                .getCommon().getJmsAuth();
        }

        // With no JMS auth configured, the connection uses the provider's default identity.
        if (jmsAuth == null)
        {
            twClientConnection = twClientTopicConnectionFactory.createTopicConnection();
        }
        else
        {
            // The configured password is stored encrypted and is decrypted only to open the
            // connection.
            twClientConnection = twClientTopicConnectionFactory.createTopicConnection( jmsAuth.getUser(),
                    CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
        }
        
        if ( logger.isDebugEnabled() ) logger.debug( "Crated JMS connection for " + serviceLocator.getProviderUrl() );
        TopicSession twClientSession =
                twClientConnection.createTopicSession(false,TopicSession.AUTO_ACKNOWLEDGE);

        Topic twClientTopic =
                serviceLocator.lookup("jms/TWClientTopic", Topic.class);

        TopicSubscriber twClientSubscriber = twClientSession.createSubscriber(twClientTopic);

        twClientSubscriber.setMessageListener(new MessageListener()
        {
            public void onMessage(Message message)
            {
                final DistributedEventListener listener = getListener();
                // With no listener the message is acknowledged and lost.
                if ( listener == null )
                    return;

                try
                {
                    if (message instanceof ObjectMessage)
                    {
                        //Surrogate for network error.  Drop a JMS message
                        if ( isFakingJMSMessageLoss() && Math.random() < 0.5 )
                            return;

                        Thread current = Thread.currentThread();
                        ClassLoader oldLoader = current.getContextClassLoader();
                        Object obj = null;
                        try
                        {
                            // Event classes are resolved through this class's loader instead of
                            // the delivery thread's context loader; the old loader is restored
                            // even when getObject throws.
                            current.setContextClassLoader( this.getClass().getClassLoader() );
                            obj = ((ObjectMessage) message).getObject();
                        } finally
                        {
                            current.setContextClassLoader( oldLoader );
                        }
                        final Object fobj = obj;

                        // In the slow mode the message is acknowledged now and handled on a pool
                        // thread 0 to 45,000 ms later; exceptions thrown there do not reach
                        // handleException.
                        if ( !isFakingJMSSlowAndOutOfOrder() ) {
                            handleObjectMessage( fobj );
                        } else {
                            //Faking slow messages and out-of-order messages.  Handle the message some
                            //time between now and 45 seconds from now.
                            slowAndOutOfOrderExecutor.schedule( new Runnable() {
                                public void run() {
                                    handleObjectMessage( fobj );
                                }
                            }, (long) (Math.random()*45*1000), TimeUnit.MILLISECONDS );
                        }
                    }
                    else
                    {
                        listener.handleMessageNotAnEventError( message );
                    }
                }
                catch (Exception e)
                {
                    // Every exception, including one from the listener itself, goes to
                    // handleException, so none reaches the JMS provider.
                    listener.handleException( e );
                }
            }
        });

        twClientConnection.setExceptionListener(new ExceptionListener() {
            public void onException(JMSException e) {
                // The provider reports a broken connection here. The connection is closed and the
                // listener is notified; reconnecting is left to the listener or to a reconnect()
                // call.
                logger.error( "Lost JMS connection "+serviceLocator.getProviderUrl(), e );
                if( e.getLinkedException() != null ) {
                    logger.error( "Nested exception", e.getLinkedException() );
                }
                try { closeConnection(); }
                catch( Exception t ) {
                    logger.error( "Failed to close broken cnnection", t );
                }
                DistributedEventListener listener = getListener();
                if ( listener != null ) {
                    listener.jmsConnectionDropped();
                }
            }
        });
        // Delivery starts only after the message and exception listeners are set, so no message
        // can arrive before handling is in place.
        twClientConnection.start();
    }

    //Handle either a distributed event or an import/export event
    private void handleObjectMessage( Object obj ) {
        // The listener is read again because a delayed message can run after the listener has been
        // changed or cleared.
        DistributedEventListener listener = getListener();
        if ( listener != null ) {
            if ( obj instanceof DistributedEvent ) {
                listener.processEvent( (DistributedEvent) obj );
            } else if ( obj instanceof StatusObject ) {
                listener.handleImportExportEvent( (StatusObject) obj );
            } else {
                listener.handleMessageNotAnEventError( obj );
            }
        }
    }

    /**
      FOR INTERNAL TESTING PURPOSES ONLY.
      Faking a flaky network or JMS connection.  Drops messages.  If the message
      is of the wrong type it will not be given a fair chance to process.
     */
    public static boolean isFakingJMSMessageLoss()
    {
        return fakingJMSMessageLoss;
    }

    /**
     FOR INTERNAL TESTING PURPOSES ONLY.
     See isFakingJMSMessageLoss
     */
    public static void setFakingJMSMessageLoss(boolean fakingJMSMessageLoss)
    {
        JMSEventSubscriber.fakingJMSMessageLoss = fakingJMSMessageLoss;
    }

    /**
     FOR INTERNAL TESTING PURPOSES ONLY.
     Simulate loss of the JMS connection with no notification.  This
     will not trigger jmsConnectionLost or exception handlers.  It will
     present that we are no longer listening
     */
    public synchronized void fakeSilentDrop() throws Exception
    {
        closeConnection();
    }

    /**
     FOR INTERNAL TESTING PURPOSES ONLY.
     This submits messages to a scheduled threadpool with a random rate.  This can create
     out of order messages and messages that arrive much later.
     */
    public synchronized static boolean isFakingJMSSlowAndOutOfOrder() {
        return fakingJMSSlowAndOutOfOrder;
    }

    public synchronized static void setFakingJMSSlowAndOutOfOrder( boolean f) {
        fakingJMSSlowAndOutOfOrder = f;
        // The executor is created once and kept; switching the mode off does not stop it.
        if ( fakingJMSSlowAndOutOfOrder && slowAndOutOfOrderExecutor == null ) {
            //Note there is no real resource management with respect to the fake state; the executor
            //is never shut down.  That's fine for debugging.
            slowAndOutOfOrderExecutor = Executors.newScheduledThreadPool( 5 );
        }
    }
}
