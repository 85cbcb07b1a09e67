/*
 * Stand-in for the application server's messaging (the host server can't be had): the JMS
 * resources of this process, on an ActiveMQ broker started in it, bound in the naming service
 * under the "jms/..." names the code looks up, and the message-driven beans, each given the
 * messages of its destination as the container's listener ports gave them.
 */
package com.ibm.ejs.container;

import java.io.File;
import java.security.Principal;
import java.util.Arrays;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.log4j.Logger;

/**
 * The JMS resources and the message-driven beans of this process.
 */
class MessagingResources {

    private static final Logger log = Logger.getLogger(MessagingResources.class.getName());

    private static final String EJB = "com.alvilin.server.ejb.";
    private static final String BROKER_NAME = "alrano";

    /** The connection factories, all on the broker of this process. */
    private static final String[] CONNECTION_FACTORIES = {
        "jms/DataDefLoaderConnectionFactory", "jms/RepresentationManagerConnectionFactory",
        "jms/PostLoadCalculationConnectionFactory", "jms/TWClientConnectionFactory",
        "jms/TWClientConnectionFactoryNoTX", "jms/CacheConnectionFactory",
        "jms/EventMgrConnectionFactory",
    };
    private static final String[] QUEUES = {
        "jms/DataDefLoaderQueue", "jms/DataDefLoaderErrorQueue", "jms/RepresentationManagerQueue",
        "jms/PostLoadCalculationQueue", "jms/EventMgrQueue", "jms/EventMgrErrorQueue",
    };
    private static final String[] TOPICS = {"jms/TWClientTopic", "jms/CacheTopic"};

    /** The message-driven beans: destination, bean class and message selector. */
    private static final String[][] BEANS = {
        {"jms/DataDefLoaderQueue", EJB + "tracking.DataDefLoaderBean", null},
        {"jms/RepresentationManagerQueue", EJB + "tracking.RepresentationManagerQueueBean", null},
        {"jms/PostLoadCalculationQueue", EJB + "tracking.PostLoadCalculationQueueBean", null},
        {"jms/CacheTopic", EJB + "cache.CacheRequestListenerBean", null},
        {"jms/TWClientTopic", EJB + "eventmgr.SchedulerMessageListener", "DestinationEventMgr IS NOT NULL"},
        {"jms/EventMgrQueue", EJB + "eventmgr.EventMgrMessageListener", null},
    };

    private BrokerService broker;
    private ActiveMQConnectionFactory factory;
    private Connection beanConnection;

    /**
     * Starts the broker and binds the resources (once), then has each bean listen to its
     * destination. Throws ClassNotFoundException when the beans' classes are not in this class
     * loader, to be tried again with another one.
     */
    synchronized void deploy(Context context, ClassLoader loader) throws Exception {
        for (String[] bean : BEANS) {
            Class.forName(bean[1], false, loader);
        }
        if (broker == null) {
            BrokerService b = new BrokerService();
            b.setBrokerName(BROKER_NAME);
            b.setPersistent(false);
            b.setUseJmx(false);
            b.setDataDirectoryFile(new File(System.getProperty("java.io.tmpdir"), "alrano-activemq"));
            b.start();
            broker = b;
            factory = new ActiveMQConnectionFactory("vm://" + BROKER_NAME + "?create=false");
            factory.setTrustedPackages(Arrays.asList("com.alvilin", "com.gartaro", "java.lang", "java.util", "java.math", "java.sql"));
            for (String name : CONNECTION_FACTORIES) {
                context.rebind(name, factory);
            }
            for (String name : QUEUES) {
                context.rebind(name, new ActiveMQQueue(name.substring(name.indexOf('/') + 1)));
            }
            for (String name : TOPICS) {
                context.rebind(name, new ActiveMQTopic(name.substring(name.indexOf('/') + 1)));
            }
        }
        if (beanConnection == null) {
            Connection connection = factory.createConnection();
            for (String[] bean : BEANS) {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                Destination destination = (Destination) context.lookup(bean[0]);
                session.createConsumer(destination, bean[2]).setMessageListener(new BeanListener(bean[1], loader));
            }
            connection.start();
            beanConnection = connection;
            log.info("Message-driven beans listening: " + BEANS.length);
        }
    }

    /**
     * Gives each message of a destination to an instance of its bean, created and given its
     * context as the container does, with the web application's class loader.
     */
    private static class BeanListener implements MessageListener {
        private final String beanClassName;
        private final ClassLoader loader;
        private MessageListener bean;

        BeanListener(String beanClassName, ClassLoader loader) {
            this.beanClassName = beanClassName;
            this.loader = loader;
        }

        public void onMessage(Message message) {
            Thread thread = Thread.currentThread();
            ClassLoader old = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                if (bean == null) {
                    MessageListener instance = (MessageListener) Class.forName(beanClassName, true, loader)
                            .getDeclaredConstructor().newInstance();
                    ((MessageDrivenBean) instance).setMessageDrivenContext(new BeanMessageDrivenContext());
                    instance.getClass().getMethod("ejbCreate").invoke(instance);
                    bean = instance;
                }
                bean.onMessage(message);
            } catch (Throwable t) {
                log.error("Message-driven bean " + beanClassName + " failed on a message: " + t, t);
            } finally {
                thread.setContextClassLoader(old);
            }
        }
    }

    /**
     * The context of a message-driven bean: it has no home and no caller of its own.
     */
    private static class BeanMessageDrivenContext extends BeanContext implements MessageDrivenContext {

        public EJBHome getEJBHome() {
            throw new IllegalStateException("A message-driven bean has no home");
        }

        public EJBLocalHome getEJBLocalHome() {
            throw new IllegalStateException("A message-driven bean has no home");
        }

        public Principal getCallerPrincipal() {
            return new Principal() {
                public String getName() {
                    return BeanSessionContext.UNAUTHENTICATED;
                }
            };
        }
    }
}
