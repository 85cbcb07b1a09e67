/*
 * Message-driven bean that passes each JMS message it receives to the SchedulerCore delegate
 * obtained from the Registry. The container sets the context, calls ejbCreate, then calls
 * onMessage for each delivery, with ejbRemove at the end. Every delegate call runs through
 * EjbServerUtils.handleEjbCall together with the stored context.
 */
package com.alvilin.server.ejb.eventmgr;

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

public class SchedulerMessageListener implements MessageDrivenBean, MessageListener
{
    protected static final Logger logger = Logger.getLogger(SchedulerMessageListener.class);
    protected MessageDrivenContext messageContext = null;

    public SchedulerMessageListener()
    {
    }

    public void setMessageDrivenContext(MessageDrivenContext messageContext) throws EJBException
    {
        // Kept only to hand to handleEjbCall in onMessage; it stays null until the container sets
        // it.
        this.messageContext = messageContext;
    }

    public void ejbCreate() throws EJBException
    {
        logger.debug("Creating SchedulerMessageListener");
    }

    public void ejbRemove() throws EJBException
    {
        logger.debug("Removing SchedulerMessageListener");
    }

    /**
     * The delegate is looked up again for every message rather than cached. A AlraNoException
     * from the wrapper is logged and not rethrown out of onMessage.
     */
    public void onMessage(final Message message)
    {
        try
        {
            // handleEjbCall receives this class's logger and context, and any exception from the
            // delegate's onMessage reaches that wrapper first.
            EjbServerUtils.handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    (Registry.getInstance().
                                  getEjbCore(SchedulerCore.class, AbstractMessageListenerDelegate.class)).
                                                                                      onMessage(message);
                    return null;
                }
            }, logger, messageContext);
        }
        catch (AlraNoException e)
        {
            logger.error("Failed to handle JMS message", e);
        }
    }
}
