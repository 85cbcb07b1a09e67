/*
 * A message-driven bean that passes each incoming JMS message to the core object the registry
 * returns for CacheRequestListenerCore. The call runs through EjbServerUtils.handleEjbCall, which
 * gets this bean's logger and container context. The container sets the context before any message
 * arrives, and ejbCreate and ejbRemove only log.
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

public class CacheRequestListenerBean implements MessageDrivenBean, MessageListener
{
    protected final static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CacheRequestListenerBean.class);
    
    /**
     * Null until the container calls setMessageDrivenContext; it is then passed to handleEjbCall
     * for each message.
     */
    protected MessageDrivenContext messageContext = null;
    
	/**
	 * no-arg constructor, per MDB requirements
	 */
	public CacheRequestListenerBean() { /* no op */ }
	
    public void setMessageDrivenContext ( MessageDrivenContext context )
    	throws EJBException { 
    	this.messageContext = context;
    }
    
    public void ejbCreate() 
    	throws EJBException {
    	logger.debug("Creating CacheRequestListenerBean");
    }
    	
    public void ejbRemove() 
    	throws EJBException {
    	logger.debug("Removing CacheRequestListenerBean");
    }
    
   	public void onMessage (final Message message) {
   		try
    	{
	        // The executor returns null because there is no result to give back; its only work is
	        // the delegated onMessage call.
	        EjbServerUtils.handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
	            @SuppressWarnings("unchecked")
	    		public Void execute() throws Exception {
    	    		(Registry.getInstance().getEjbCore(
    	    				CacheRequestListenerCore.class, AbstractMessageListenerDelegate.class)
    	    				).onMessage(message);
    	    		return null;
    			}        	
	        }, logger, messageContext);
    	}
    	catch ( AlraNoException e )
    	{
    		// An AlraNoException from handling is logged and not rethrown, so onMessage returns
    		// normally to the container.
    		logger.error("Failed to handle JMS message", e);
    	}        
    }
}
