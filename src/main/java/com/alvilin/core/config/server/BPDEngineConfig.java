/*
 * Gathers the process engine's settings: two boolean switches, two user names, a nested
 * SystemLaneUsersConfig, and a long set of SQL statement strings for tasks, messages, instance
 * locking, deployment and task routing. The loader fills each field through its setter, and
 * readers get the stored value back unchanged from the getters. Only systemLaneUsers is created up
 * front; every other reference field stays null until set, and both booleans start false.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDEngineConfig implements java.io.Serializable
{
    /**
     * Kept fixed at 1 so serialized instances still read back after fields are added; fields
     * absent from the stream keep their Java defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so the switch stays off unless the settings file turns it on.
     */
    private boolean autorunSystemlaneTasksOnResume;
    /**
     * The two user names are plain strings, null until set.
     */
    private String userToCreateTask;
    private String userToCloseTask;
    /**
     * Each statement text is held as an opaque string; nothing here parses or validates it, so a
     * malformed statement only shows up where it is executed.
     */
    private String suspendTasksSql;
    private String resumeTasksSql;
    private String findTasksAssignedToParticipantGroups;
    private String updateSharepointSiteUrlSql;
    private String findBpdInstancesForNewMessageQuery;
    /**
     * The insert and delete statement texts sit next to the query texts with no separate type;
     * only their names tell them apart.
     */
    private String durableMessageReceivedInsert;
    private String checkWaitIdsQuery;
    private String instanceMessageIncludeInsert;
    private String instanceMessageIncludeDelete;
    private String findDurableMessagesForEventQuery;
    private String isMessageConsumedQuery;
    private String instanceMessageExcludeInsert;
    private String deleteAllMessageInclude;
    private String deleteAllMessageExclude;
    private String findIntermediateMessagesForUcaQuery;
    private String findStartMessagesForSnapshotQuery;
    /**
     * Built eagerly so getSystemLaneUsers returns an object even when the settings file gives no
     * system lane users.
     */
    private SystemLaneUsersConfig systemLaneUsers = new SystemLaneUsersConfig();
    private String lockBpdInstanceSql;
    /**
     * Starts false like the other switch; it is only turned on through its setter.
     */
    private boolean enableStartBpdFromUca;
    private String deploymentInstanceQuery;
    private String taskRoutingLoadBalanceQuery;
    private String findLaneParticipantUsersQuery;
    private String taskRoutingRoundRobinQuery;

    /**
     * Uses the "is" prefix, which JavaBeans property lookup expects for a boolean property named
     * autorunSystemlaneTasksOnResume.
     */
    public boolean isAutorunSystemlaneTasksOnResume()
    {
        return autorunSystemlaneTasksOnResume;
    }

    /**
     * Stores the flag as given; there is no other state that changes with it.
     */
    public void setAutorunSystemlaneTasksOnResume(boolean autorunSystemlaneTasksOnResume)
    {
        this.autorunSystemlaneTasksOnResume = autorunSystemlaneTasksOnResume;
    }

    public String getUserToCreateTask()
    {
        return userToCreateTask;
    }

    public void setUserToCreateTask(String userToCreateTask)
    {
        this.userToCreateTask = userToCreateTask;
    }

    public String getUserToCloseTask()
    {
        return userToCloseTask;
    }

    public void setUserToCloseTask(String userToCloseTask)
    {
        this.userToCloseTask = userToCloseTask;
    }

    public String getSuspendTasksSql()
    {
        return suspendTasksSql;
    }

    /**
     * Replaces the statement text wholesale; a null is accepted and later returned as null.
     */
    public void setSuspendTasksSql(String suspendTasksSql)
    {
        this.suspendTasksSql = suspendTasksSql;
    }

    public String getResumeTasksSql()
    {
        return resumeTasksSql;
    }

    public void setResumeTasksSql(String resumeTasksSql)
    {
        this.resumeTasksSql = resumeTasksSql;
    }

    public String getFindTasksAssignedToParticipantGroups()
    {
        return findTasksAssignedToParticipantGroups;
    }

    public void setFindTasksAssignedToParticipantGroups(String findTasksAssignedToParticipantGroups)
    {
        this.findTasksAssignedToParticipantGroups = findTasksAssignedToParticipantGroups;
    }

    public String getUpdateSharepointSiteUrlSql()
    {
        return updateSharepointSiteUrlSql;
    }

    public void setUpdateSharepointSiteUrlSql(String updateSharepointSiteUrlSql)
    {
        this.updateSharepointSiteUrlSql = updateSharepointSiteUrlSql;
    }

    /**
     * Returns null when the settings file omits this query.
     */
    public String getFindBpdInstancesForNewMessageQuery()
    {
        return findBpdInstancesForNewMessageQuery;
    }

    public void setFindBpdInstancesForNewMessageQuery(String findBpdInstancesForNewMessageQuery)
    {
        this.findBpdInstancesForNewMessageQuery = findBpdInstancesForNewMessageQuery;
    }

    public String getDurableMessageReceivedInsert()
    {
        return durableMessageReceivedInsert;
    }

    public void setDurableMessageReceivedInsert(String durableMessageReceivedInsert)
    {
        this.durableMessageReceivedInsert = durableMessageReceivedInsert;
    }

    public String getCheckWaitIdsQuery()
    {
        return checkWaitIdsQuery;
    }

    public void setCheckWaitIdsQuery(String checkWaitIdsQuery)
    {
        this.checkWaitIdsQuery = checkWaitIdsQuery;
    }

    public String getInstanceMessageIncludeInsert()
    {
        return instanceMessageIncludeInsert;
    }

    public void setInstanceMessageIncludeInsert(String instanceMessageIncludeInsert)
    {
        this.instanceMessageIncludeInsert = instanceMessageIncludeInsert;
    }

    public String getInstanceMessageIncludeDelete()
    {
        return instanceMessageIncludeDelete;
    }

    /**
     * Accepts any string, including an empty one, with no check.
     */
    public void setInstanceMessageIncludeDelete(String instanceMessageIncludeDelete)
    {
        this.instanceMessageIncludeDelete = instanceMessageIncludeDelete;
    }

    public String getFindDurableMessagesForEventQuery()
    {
        return findDurableMessagesForEventQuery;
    }

    public void setFindDurableMessagesForEventQuery(String findDurableMessagesForEventQuery)
    {
        this.findDurableMessagesForEventQuery = findDurableMessagesForEventQuery;
    }

    public String getIsMessageConsumedQuery()
    {
        return isMessageConsumedQuery;
    }

    public void setIsMessageConsumedQuery(String isMessageConsumedQuery)
    {
        this.isMessageConsumedQuery = isMessageConsumedQuery;
    }

    public String getInstanceMessageExcludeInsert()
    {
        return instanceMessageExcludeInsert;
    }

    public void setInstanceMessageExcludeInsert(String instanceMessageExcludeInsert)
    {
        this.instanceMessageExcludeInsert = instanceMessageExcludeInsert;
    }

    public String getDeleteAllMessageInclude()
    {
        return deleteAllMessageInclude;
    }

    public void setDeleteAllMessageInclude(String deleteAllMessageInclude)
    {
        this.deleteAllMessageInclude = deleteAllMessageInclude;
    }

    public String getDeleteAllMessageExclude()
    {
        return deleteAllMessageExclude;
    }

    public void setDeleteAllMessageExclude(String deleteAllMessageExclude)
    {
        this.deleteAllMessageExclude = deleteAllMessageExclude;
    }

    public String getFindIntermediateMessagesForUcaQuery()
    {
        return findIntermediateMessagesForUcaQuery;
    }

    public void setFindIntermediateMessagesForUcaQuery(String findIntermediateMessagesForUcaQuery)
    {
        this.findIntermediateMessagesForUcaQuery = findIntermediateMessagesForUcaQuery;
    }

    public String getFindStartMessagesForSnapshotQuery()
    {
        return findStartMessagesForSnapshotQuery;
    }

    public void setFindStartMessagesForSnapshotQuery(String findStartMessagesForSnapshotQuery)
    {
        this.findStartMessagesForSnapshotQuery = findStartMessagesForSnapshotQuery;
    }

    /**
     * Returns the eagerly built object unless a null was set, so readers of the nested settings
     * get a non-null value by default.
     */
    public SystemLaneUsersConfig getSystemLaneUsers()
    {
        return systemLaneUsers;
    }

    /**
     * Accepts null, which replaces the default object; after that, getSystemLaneUsers returns
     * null.
     */
    public void setSystemLaneUsers(SystemLaneUsersConfig systemLaneUsers)
    {
        this.systemLaneUsers = systemLaneUsers;
    }

    public String getLockBpdInstanceSql()
    {
        return lockBpdInstanceSql;
    }

    public void setLockBpdInstanceSql(String lockBpdInstanceSql)
    {
        this.lockBpdInstanceSql = lockBpdInstanceSql;
    }

    /**
     * Boolean getter with the "is" prefix, matching the property name enableStartBpdFromUca for
     * bean lookup.
     */
    public boolean isEnableStartBpdFromUca()
    {
        return enableStartBpdFromUca;
    }

    public void setEnableStartBpdFromUca(boolean enableStartBpdFromUca)
    {
        this.enableStartBpdFromUca = enableStartBpdFromUca;
    }

    public String getDeploymentInstanceQuery()
    {
        return deploymentInstanceQuery;
    }

    public void setDeploymentInstanceQuery(String deploymentInstanceQuery)
    {
        this.deploymentInstanceQuery = deploymentInstanceQuery;
    }

    /**
     * Returns the load-balance routing statement text, null if never set.
     */
    public String getTaskRoutingLoadBalanceQuery()
    {
        return taskRoutingLoadBalanceQuery;
    }

    public void setTaskRoutingLoadBalanceQuery(String taskRoutingLoadBalanceQuery)
    {
        this.taskRoutingLoadBalanceQuery = taskRoutingLoadBalanceQuery;
    }

    public String getFindLaneParticipantUsersQuery()
    {
        return findLaneParticipantUsersQuery;
    }

    public void setFindLaneParticipantUsersQuery(String findLaneParticipantUsersQuery)
    {
        this.findLaneParticipantUsersQuery = findLaneParticipantUsersQuery;
    }

    public String getTaskRoutingRoundRobinQuery()
    {
        return taskRoutingRoundRobinQuery;
    }

    /**
     * Last setter; like the others it stores the argument as given, and the round-robin routing
     * text stays null until it is called.
     */
    public void setTaskRoutingRoundRobinQuery(String taskRoutingRoundRobinQuery)
    {
        this.taskRoutingRoundRobinQuery = taskRoutingRoundRobinQuery;
    }
}
