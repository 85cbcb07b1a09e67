/*
 * Delegate interface for event manager operations: a reload, blackout calendar updates, UCA
 * execution by ID, and cancelling, rescheduling or scheduling tasks singly or in lists. Every
 * method declares AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.scheduler.ScheduledTask;

import java.util.Date;
import java.util.List;

/**
 * The annotation records a JNDI constant name and the remote interface's fully qualified class
 * name as plain strings.
 */
@DelegateBean(jndiConstant = "EJB_EVENT_MANAGER",
              remoteInterfaceName = "com.alvilin.server.ejb.eventmgr.EventMgrInterface")
public interface EventMgrDelegate extends AbstractDelegate {

  public void reload() throws AlraNoException;

  public void executeUCA(ID<POType.UCA> ucaId, String transDataString) throws AlraNoException;

  public void updateBlackoutCalendars() throws AlraNoException;

  public int cancelTasks(List<String> taskNames) throws AlraNoException;

  public int rescheduleTasks(List<String> taskNames, Date firstTime, boolean makeOneShot) throws AlraNoException;

  public boolean scheduleTask(ScheduledTask task, boolean overwriteExisting) throws AlraNoException;

  public int scheduleTasks(List<ScheduledTask> tasks, boolean overwriteExisting) throws AlraNoException;

}
