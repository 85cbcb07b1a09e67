/*
 * Receives JMS messages as a message-driven bean and passes each one to the CacheMessengerCore
 * fetched from the Registry under the AbstractMessageListenerDelegate interface. The lookup and
 * the call run inside EjbServerUtils.handleEjbCall, which is given this bean's logger and the
 * context stored by setMessageDrivenContext. An AlraNoException coming out of that call is logged
 * and not rethrown, so onMessage returns normally for every message whose handling ends that way.
 */
package com.alvilin.server.ejb.cache;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.server.ejb.EjbServerUtils;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

public class CacheMessenger implements MessageDrivenBean, MessageListener
{
    /**
     * Shared by all instances and passed to handleEjbCall, so failures reported there appear under
     * this class's category.
     */
    final static protected Logger logger = Logger.getLogger(CacheMessenger.class);

    /**
     * the MDB context
     */
    protected MessageDrivenContext messageContext = null;


    /**
     * sets the context of the MDB
     */
    public void setMessageDrivenContext(MessageDrivenContext messageContext)
            throws EJBException
    {
        // Kept for onMessage, which hands it to handleEjbCall; it stays null until the container
        // calls this setter.
        this.messageContext = messageContext;
    }

    public void ejbCreate()
            throws EJBException
    {
        logger.debug("Creating CacheMessenger");
    }

    /**
     * removal method for the MDB,
     */
    public void ejbRemove()
            throws EJBException
    {
        logger.debug("Removing CacheMessenger");
    }

    public void onMessage(final Message message)
    {
        try {
            // The anonymous executor puts off the core lookup until handleEjbCall runs it, so the
            // Registry is asked for the core anew on each message.
            EjbServerUtils.handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception
                {
                    (Registry.getInstance().getEjbCore(CacheMessengerCore.class, AbstractMessageListenerDelegate.class))
                        .onMessage(message);
                    return null;
                }
            }, logger, messageContext);
        } catch (AlraNoException ex) {
            // Swallowed after logging, so onMessage never throws AlraNoException to the container.
            logger.error("Failed to handle JMS message", ex);
        }
    }

}
