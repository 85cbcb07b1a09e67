/*
 * Declares the event queue manager operations a delegate offers: paging through the error queue
 * and removing or requeuing messages, either by id or all at once.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;

/**
 * The annotation pairs this delegate with a JNDI constant name and a remote interface class name.
 */
@DelegateBean(jndiConstant = "EJB_EVENT_QUEUE_MANAGER", remoteInterfaceName = "com.alvilin.server.ejb.eventmgr.EventQueueManager")
public interface EventQueueManagerDelegate extends AbstractDelegate {
	public com.alvilin.server.core.PageOfResults browseErrorQueue(int pageNumber,int pageSize) throws com.alvilin.core.AlraNoException;
	public int removeMessages(String[] messageIds) throws com.alvilin.core.AlraNoException;
	public int requeueMessages(String[] messageIds) throws com.alvilin.core.AlraNoException;
	public int removeAllMessages() throws com.alvilin.core.AlraNoException;
	public int requeueAllMessages() throws com.alvilin.core.AlraNoException;
}
