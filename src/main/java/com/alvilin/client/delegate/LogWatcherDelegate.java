/*
 * Declares a delegate, bound via DelegateBean to the JNDI constant EJB_LOG_WATCH, for reading
 * filtered log tails and listing logs.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

@DelegateBean(jndiConstant = "EJB_LOG_WATCH", remoteInterfaceName = "com.alvilin.server.ejb.logwatch.LogWatcherInterface")
public interface LogWatcherDelegate extends AbstractDelegate {
    String[] getLogTail(String logName, String filter, int contextLines) throws AlraNoException;
    String[] getAllLogs() throws AlraNoException;
}
