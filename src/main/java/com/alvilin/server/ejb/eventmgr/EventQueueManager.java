/*
 * Declares remote calls to page through an error queue and to remove or requeue its messages,
 * either by an array of IDs or all at once.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.server.core.PageOfResults;

public interface EventQueueManager extends javax.ejb.EJBObject
{
	/**
	 * start and pageSize select one page, so a large queue is fetched in slices.
	 */
	public PageOfResults browseErrorQueue(int start, int pageSize)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public int removeMessages(java.lang.String[] p0)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public int requeueMessages(java.lang.String[] p0)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public int removeAllMessages()
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public int requeueAllMessages()
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
