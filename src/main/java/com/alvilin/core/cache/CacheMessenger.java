package com.alvilin.core.cache;

import com.alvilin.client.event.DistributedEvent;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.server.core.TXCommand;
import com.alvilin.utility.CipherHelper;

import java.util.Hashtable;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Publishes cache messages and remote cache updates to a JMS topic so other servers in a cluster
 * can update their caches. A JMS failure is logged and never thrown to the caller.
 */
public class CacheMessenger
{
   private static final Logger logCat = Logger.getLogger(CacheMessenger.class);

   private CacheManagerInterface manager;

   private InitialContext ctx;

   /**
    * Stays false until a JNDI context is obtained; initIfNecessary retries init on each send while
    * it is false.
    */
   private boolean initSuccess = false;

   /**
    * Initializes with the needed services and attempts to initialize the messaging, but if messaging is not set up
    * properly and it isn't essential anyway, we should keep running anyway.
    */
   public CacheMessenger(CacheManagerInterface manager)
   {
      if (logCat.isDebugEnabled())
         logCat.debug("CacheMessenger(" + manager + ") hashCode " + hashCode() );
         
      this.manager = manager;

      init();
   }

   public CacheManagerInterface getManager()
   {
      return manager;
   }

   /**
    * Attempts to initialize down for jms...
    */
   private synchronized boolean init()
   {
      if (logCat.isDebugEnabled())
         logCat.debug("init()");
         
      // get messenger services
      try
      {
         // Only the JNDI context is created here; the connection factory and topic are looked up
         // on every send, so a bad JNDI name shows up when sending, not here.
         ctx = getInitialContext();

         initSuccess = true;
      }
      catch (Exception e)
      {
         // These names are read only to make the error message useful; failing to read them is
         // logged and does not stop the constructor.
         String jndConnectionFactory = null;
         String jndiTopicName = null;
         try
         {
            jndConnectionFactory = TWConfiguration.getInstance().getCommon().getCache().getJndiConnectionFactory();
            jndiTopicName = TWConfiguration.getInstance().getCommon().getCache().getJndiTopicName();
         }
         catch (Exception e2)
         {
            logCat.error("Exception getting jndi names from config for error message", e2);
         }
         logCat.error(
               "Cache Messenger system not running. This is not vital for AlraNo operations, but the remote caches "
                     + "can not be manipulated or reset by the system. Please add a TopicConnectionFactory for the cache "
                     + "messages with the name '" + jndConnectionFactory + "' and a Topic with the jndi name '"
                     + jndiTopicName + "'. The exception occuring was: " + e.getMessage(), e);

         initSuccess = false;
      }

      return initSuccess;
   } //end init()
   
   private synchronized boolean initIfNecessary()
   {
      // Setting the system property jms.init to "false" (any case, spaces trimmed) turns off all
      // sending, even after a successful init.
      String jms = System.getProperty("jms.init");
      if( jms != null && "false".equalsIgnoreCase(jms.trim()))
         return false;
      if (!initSuccess)
         return init();
      else
         return true;
   }

   private InitialContext getInitialContext() throws NamingException
   {
      Hashtable params = new Hashtable(11);
      params
            .put(Context.INITIAL_CONTEXT_FACTORY, TWConfiguration.getInstance().getServer().getCache()
                  .getInitialContextFactory());
      params.put(Context.PROVIDER_URL, TWConfiguration.getInstance().getServer().getCache().getProviderUrl());

      // create the initial context
      return new InitialContext(params);
   }

   /**
    * Notifies other servers in clustered environments that the cached document they have needs to be updated.
    *
    * @return false when the message could not be published (the failure is logged)
    */
   public boolean sendCacheMessage(final String message)
   {
      // When events should not be sent now, the message is queued, and sendQueuedCacheMessages
      // publishes it later.
      if(DistributedEvent.shouldSendEvents())
      {
         try
         {
            return Boolean.TRUE.equals(new TXCommand()
            {
               protected Object doInTransaction() throws AlraNoException
               {
                  return sendCacheMessageInTransaction(message);
               }
            }.execute());
         }
         catch (AlraNoException e)
         {
            logCat.error("Exception in sendCacheMessage", e);
            return false;
         }
      }
      else
      {
         DistributedEvent.queueCacheMessage(message);
         return true;
      }
   }

   /**
    * Sends cache messages that have been queued. It doesn't queue these back up.
    */
   public void sendQueuedCacheMessages()
   {
      // Queued messages are sent in one transaction. A failing message is logged inside
      // sendCacheMessageInTransaction and the loop moves on to the next one.
      final List<String> messages = DistributedEvent.getCacheMessages();
      if(messages == null || messages.isEmpty()) return;
      
      logCat.debug("Sending queued cache messages: " + messages);

      try
      {
         new TXCommand()
         {
            protected Object doInTransaction() throws AlraNoException
            {
               for(String message : messages)
                  sendCacheMessageInTransaction(message);
               return null;
            }
         }.execute();
      }
      catch (AlraNoException e)
      {
         logCat.error("Exception in sendCacheMessage", e);
      }
   }
   
   /**
    * Notifies other servers in clustered environments that the cached document they have needs to be updated.
    */
   private boolean sendCacheMessageInTransaction(String message)
   {
      logCat.debug("sendCacheMessage(" + message + ")");

      // If init fails, the message is dropped rather than queued again.
      if (!initIfNecessary())
      {
         logCat.debug("Couldn't init.  Skipping sendCacheMessage...");
         return false;
      }
      boolean sent = false;

      TopicConnection tcon = null;
      TopicSession tsession = null;
      Topic topic = null;
      TopicPublisher publisher = null;
      TextMessage msg = null;

      // create and start the connection immediately
      try
      {
         TopicConnectionFactory tconFactory = (TopicConnectionFactory) ctx.lookup(TWConfiguration.getInstance()
               .getCommon().getCache().getJndiConnectionFactory());
         JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
         if (jmsAuth == null)
         {
            tcon = tconFactory.createTopicConnection();
         }
         else
         {
            // The stored password is decrypted only when a connection is made; without a JmsAuth
            // entry the connection uses the factory's default credentials.
            tcon = tconFactory.createTopicConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance()
                  .decrypt(jmsAuth.getPassword()));
         }

         // create a non-transaction session
         // because we want to send the message whether or not this transaction commits.
         tsession = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

         String jndiTopicName = TWConfiguration.getInstance().getCommon().getCache().getJndiTopicName();
         topic = (Topic) ctx.lookup(jndiTopicName);
         publisher = tsession.createPublisher(topic);

         msg = tsession.createTextMessage();
         msg.setText(message);

         // Publish this message persistently at the highest priority and without expiration
         publisher.publish(msg, DeliveryMode.PERSISTENT, 9, 0);
         sent = true;
      }
      catch (JMSException e)
      {
         logCat.error("JMS Failed send with JMSException " + e, e);

         // try to print the linked exception
         if (e.getLinkedException() != null)
         {
            logCat.error("JMS Linked Exception: " + e.getLinkedException().getMessage(), e.getLinkedException());
         }
      }
      catch (NamingException e)
      {
         logCat.error("JMS Failed send with NamingException " + e, e);
      }
      finally
      {
         // close everything all the way down to the connection factory
         if (publisher != null)
         {
            try
            {
               publisher.close();
            }
            catch (JMSException jmse)
            {
               logCat.error("Exception closing publisher", jmse);
            }
         }
         if (tsession != null)
         {
            try
            {
               // The session is non-transacted, so commit is expected to fail. It is tried anyway
               // and its failure ignored, so the close calls below still run.
               tsession.commit();
            }
            catch (JMSException jmse)
            { /* we just don't care if this doesn't work */
            }
            try
            {
               tsession.close();
            }
            catch (JMSException jmse)
            {
               logCat.error("Exception closing topic session", jmse);
            }
         }
         if (tcon != null)
         {
            try
            {
               tcon.close();
            }
            catch (JMSException jmse)
            {
               logCat.error("Exception closing topic connection", jmse);
            }
         }
      }
      return sent;
   }

   /**
    * Notifies other servers in clustered environments that a change has been made and servers with caches impacted
    * should reload their data.
    */
   public void sendUpdateData(RemoteCache remoteCache)
   {
      // Unlike sendCacheMessage, this sends at once outside any TXCommand and is never queued.
      if (!initIfNecessary())
         return;
      
      TopicConnection tcon = null;
      TopicSession tsession = null;
      Topic topic = null;
      TopicPublisher publisher = null;

      // create and start the connection immediately
      try
      {
         TopicConnectionFactory tconFactory = (TopicConnectionFactory) ctx.lookup(TWConfiguration.getInstance()
               .getCommon().getCache().getJndiConnectionFactory());
         JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
         if (jmsAuth == null)
         {
            tcon = tconFactory.createTopicConnection();
         }
         else
         {
            tcon = tconFactory.createTopicConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance()
                  .decrypt(jmsAuth.getPassword()));
         }

         // create a non-transaction session
         // because we want to send the message whether or not this transaction commits.
         tsession = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

         topic = (Topic) ctx.lookup(TWConfiguration.getInstance().getCommon().getCache().getJndiTopicName());
         publisher = tsession.createPublisher(topic);

         ObjectMessage msg = tsession.createObjectMessage();

         // The RemoteCache is sent as an object message, so it must be serializable and receivers
         // need its class.
         msg.setObject(remoteCache);
         // Publish this message non-persistently at normal priority and without expiration
         publisher.publish(msg, DeliveryMode.NON_PERSISTENT, 5, 0);
      }
      catch (JMSException e)
      {
         logCat.error("JMS Failed send with JMSException " + e, e);

         // try to print the linked exception
         if (e.getLinkedException() != null)
         {
            logCat.error("JMS Linked Exception: " + e.getLinkedException().getMessage(), e.getLinkedException());
         }
      }
      catch (NamingException e)
      {
         logCat.error("JMS Failed send with NamingException " + e, e);

      }
      finally
      {
         // close everything all the way down to the connection factory
         if (publisher != null)
         {
            try
            {
               publisher.close();
            }
            catch (JMSException jmse)
            {
               logCat.error(jmse);
            }
         }
         if (tsession != null)
         {
            try
            {
               tsession.commit();
            }
            catch (JMSException jmse)
            { /* we just don't care if this doesn't work */
            }
            try
            {
               tsession.close();
            }
            catch (JMSException jmse)
            {
               logCat.error(jmse);
            }
         }
         if (tcon != null)
         {
            try
            {
               tcon.close();
            }
            catch (JMSException jmse)
            {
               logCat.error(jmse);
            }
         }
      }
   }
}
