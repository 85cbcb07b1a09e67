/*
 * A message-driven bean that receives JMS messages and hands each one to the registered
 * EventMgrMessageListenerCore. It does this through EjbServerUtils.handleEjbCall, using this
 * bean's logger and message-driven context. The lifecycle methods only log at debug level.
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

public class EventMgrMessageListener implements MessageDrivenBean, MessageListener {
  protected static final Logger logger = Logger.getLogger(EventMgrMessageListener.class);
  /**
   * The container stores this before messages arrive, and it is passed to handleEjbCall along with
   * every message.
   */
  protected MessageDrivenContext messageContext = null;

  public void setMessageDrivenContext(MessageDrivenContext messageContext) throws EJBException {
    this.messageContext = messageContext;
  }

  public void ejbCreate() throws EJBException {
    logger.debug("Creating EventMgrMessageListener");
  }

  public void ejbRemove() throws EJBException {
    logger.debug("Removing EventMgrMessageListener");
  }

  public void onMessage(final Message message) {
    // Failures are logged, not rethrown.
    try {
      EjbServerUtils.handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          // The core is looked up again for each message, and the JMS message is passed to it
          // unchanged.
          Registry.getInstance().getEjbCore(EventMgrMessageListenerCore.class, AbstractMessageListenerDelegate.class).onMessage(message);
          return null;
        }
      }, logger, messageContext);
    } catch (AlraNoException e) {
      // Only AlraNoException is caught. Runtime exceptions from handleEjbCall still reach the
      // container.
      logger.error("Failed to handle JMS message", e);
    }
  }
}
