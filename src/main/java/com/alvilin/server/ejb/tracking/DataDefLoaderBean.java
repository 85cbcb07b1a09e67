/*
 * A message-driven bean that forwards each received JMS message to the core registered under
 * DataDefLoaderCore, which it uses as an AbstractMessageListenerDelegate. The container supplies
 * the MessageDrivenContext, and onMessage passes that context and the logger to
 * EjbServerUtils.handleEjbCall, which runs the forwarding call.
 */
package com.alvilin.server.ejb.tracking;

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

/**
 * Message-driven bean that hands JMS messages to the DataDefLoaderCore.
 */
public class DataDefLoaderBean implements MessageDrivenBean, MessageListener {

    protected static final Logger logger = Logger.getLogger(DataDefLoaderBean.class);
    /**
     * Stays null until the container calls setMessageDrivenContext; onMessage hands it to
     * handleEjbCall.
     */
    protected MessageDrivenContext messageContext = null;
    
    public void setMessageDrivenContext(MessageDrivenContext messageContext)
            throws EJBException {
        this.messageContext = messageContext;
    }

    public void ejbCreate() throws EJBException {
        logger.debug("Creating DataDefLoaderBean");
    }

    public void ejbRemove() throws EJBException {
        logger.debug("Removing DataDefLoaderBean");
    }

    /**
     * Passes the message to the DataDefLoaderCore delegate.
     * @param message the received JMS message
     */
    public void onMessage(final Message message) {
        // onMessage can't declare checked exceptions, so failures are
        // logged and swallowed here.
        try {
            // The core is looked up again for each message inside the executor, so the lookup also
            // runs under handleEjbCall.
            EjbServerUtils.handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                    @Override
                    public Void execute() throws Exception {
                    	(Registry.getInstance().getEjbCore(
                            DataDefLoaderCore.class, AbstractMessageListenerDelegate.class)
                            ).onMessage(message);
                        return null;
                    }
                }, 
                logger,
                messageContext
                );
        }
        catch(AlraNoException ex) {
            // Only AlraNoException is caught and logged here.
            logger.error("Failed to handle JMS message", ex);
        }
    }
}
