/*
 * Declares remote event-manager calls: a reload, running a UCA by ID with a string argument,
 * refreshing blackout calendars, and cancelling, rescheduling or scheduling tasks, singly or in
 * bulk.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.scheduler.ScheduledTask;

import java.util.Date;
import java.util.List;

public interface EventMgrInterface extends javax.ejb.EJBObject
{
    public void reload() throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public void executeUCA(ID<POType.UCA> p0, String p1)
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public void updateBlackoutCalendars()
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Tasks are named by string ID here and in rescheduleTasks, whereas the scheduling calls take
     * whole ScheduledTask objects.
     */
    public int cancelTasks(List<String> taskIds)
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public int rescheduleTasks(List<String> taskIds, Date date, boolean continuous)
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    public boolean scheduleTask(ScheduledTask task, boolean overwriteOldTask)
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Bulk form of scheduleTask; it returns an int where the single form returns a boolean.
     */
    public int scheduleTasks(List<ScheduledTask> tasks, boolean overwriteOldTasks)
            throws java.rmi.RemoteException, com.alvilin.core.AlraNoException; 
}
