/*
 * Message-driven bean that passes each JMS message to the registered post-load calculation core.
 * The call goes through EjbServerUtils with this bean's logger and message-driven context.
 * Creation and removal are only logged at debug level.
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

public class PostLoadCalculationQueueBean implements MessageDrivenBean, MessageListener {

    protected static final Logger logger = Logger.getLogger(PostLoadCalculationQueueBean.class);

    /**
     * Stored by the container callback and handed to the helper with each message.
     */
    protected MessageDrivenContext messageContext = null;

    public void setMessageDrivenContext(MessageDrivenContext mdc) throws EJBException {
        this.messageContext = mdc;
    }

    public void ejbCreate() throws EJBException {
        logger.debug("Creating PostLoadCalculationQueueBean");
    }

    public void ejbRemove() throws EJBException {
        logger.debug("Removing PostLoadCalculationQueueBean");
    }

    public void onMessage(final Message message) {
        try {
            // MessageListener.onMessage cannot declare checked exceptions, so a AlraNoException
            // from the core is only logged here and does not reach the container.
            EjbServerUtils.handleEjbCall(
                new EjbServerUtils.EjbCallExecutor<Void>() {
                    @Override
                    public Void execute() throws Exception {
                        // The core is looked up through the generic message-listener delegate
                        // interface on every message rather than cached.
                        Registry.getInstance().getEjbCore(PostLoadCalculationQueueCore.class, AbstractMessageListenerDelegate.class).onMessage(message);
                        return null;
                    }
                },
                logger,
                messageContext
            );
        } catch (AlraNoException e) {
            // Only a fixed text and the exception with its causes go to the error log; the message
            // content itself is not written.
            logger.error("Failed to handle JMS message", e);
        }
    }

}
