/*
 * Declares remote calls to read the last lines of a named log in a given directory, and to list
 * log names.
 */
package com.alvilin.server.ejb.logwatch;

public interface LogWatcherInterface
   extends javax.ejb.EJBObject
{
	public java.lang.String[] getLogTail(java.lang.String logDirectory, java.lang.String logName, int lastLines)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
	
	public java.lang.String[] getAllLogs()
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
