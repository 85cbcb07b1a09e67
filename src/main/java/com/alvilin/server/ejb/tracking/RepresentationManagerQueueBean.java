/*
 * Message-driven bean that hands each JMS message to the registered representation manager core.
 * The call goes through EjbServerUtils with this bean's logger and message-driven context. Any
 * resulting AlraNoException is logged instead of being thrown. Creation and removal are logged at
 * debug level only.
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

public class RepresentationManagerQueueBean implements MessageDrivenBean, MessageListener {

    protected static final Logger logger = Logger.getLogger(RepresentationManagerQueueBean.class);

    /**
     * Filled in by the container through setMessageDrivenContext and given to the helper with each
     * message.
     */
    protected MessageDrivenContext messageContext = null;

    public void setMessageDrivenContext(MessageDrivenContext mdc) throws EJBException {
        this.messageContext = mdc;
    }

    public void ejbCreate() throws EJBException {
        logger.debug("Creating RepresentationManagerQueueBean");
    }

    public void ejbRemove() throws EJBException {
        logger.debug("Removing RepresentationManagerQueueBean");
    }

    public void onMessage(final Message message) {
        try {
            // MessageListener.onMessage cannot declare checked exceptions, so a AlraNoException
            // from the core is only logged here.
            EjbServerUtils.handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // The registry lookup runs on every message; the core is requested through
                        // the generic message-listener delegate interface.
                        Registry.getInstance().getEjbCore(RepresentationManagerQueueCore.class, AbstractMessageListenerDelegate.class).onMessage(message);
                        return null;
                    }
                },
                logger,
                messageContext
            );
        } catch (AlraNoException e) {
            // Only the fixed text and the exception are logged; the message content is not.
            logger.error("Failed to handle JMS message", e);
        }
    }

}
