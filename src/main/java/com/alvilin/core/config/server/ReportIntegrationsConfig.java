/*
 * Carries a fixed set of report filter and query strings as named bean properties, each with its
 * own getter and setter and no logic beyond storing and returning the value. Nothing ties the
 * properties together: setting one never changes another, no setter checks or trims its input, and
 * a property never set reads back as null. A new property needs a field plus a get/set pair whose
 * names agree, or bean introspection will not see it as one read-write property.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ReportIntegrationsConfig implements java.io.Serializable
{
    /**
     * Fixed at 1 so the serialization runtime does not derive an ID from the class shape; a stream
     * written before or after a field is added or removed still reads back, with fields missing
     * from the stream left at null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The six fields ending in Filter hold text like the rest; the suffix changes nothing in how
     * this class stores or returns them.
     */
    private String groupsForUsersFilter;
    private String usersForGroupsFilter;
    private String groupsForParticipantsFilter;
    private String groupsForGroupsFilter;
    private String managedGroupsForGroupsFilter;
    private String relatedGroupsForGroupsFilter;
    /**
     * These two differ only by the word Team in their names and are separate properties; setting
     * one leaves the other unchanged.
     */
    private String myPerformanceTeamsQuery;
    private String myTeamPerformanceTeamsQuery;
    /**
     * The activity strings below are independent; the class neither requires them all to be set
     * nor compares one with another.
     */
    private String activityAtRiskSummaryQuery;
    private String activityOnTrackSummaryQuery;
    private String activityOverdueSummaryCountQuery;
    private String activityOverdueSummaryQuery;
    private String activitySummaryTableQuery;
    private String activityDurationQuery;
    /**
     * Each instance string is set and read on its own, with no shared default among them.
     */
    private String instanceActiveQuery;
    private String instanceActiveDueDatesQuery;
    private String instanceActiveProjTimeToCompletionQuery;
    private String instanceClosedQuery;
    private String instanceDetailsQuery;
    private String instanceDetailsTableQuery;
    private String rolesUsersQuery;
    /**
     * Five fields share the taskOpenAndClosed prefix; each is its own property, so the TeamZero
     * and plain Team variants must be set separately.
     */
    private String taskOpenAndClosedTeamZeroQuery;
    private String taskOpenAndClosedTeamQuery;
    private String taskOpenAndClosedUserTrendStartQuery;
    private String taskOpenAndClosedUserIdsQuery;
    private String taskOpenAndClosedUserIdsWithTrendQuery;
    private String taskOverdueInRangeQuery;
    private String taskWhenWillGoOverdueQuery;
    private String taskDetailsQuery;
    private String taskSummaryByActivityQuery;
    private String taskSummaryForUserQuery;
    /**
     * These two fields lack the Query suffix, so their bean property names are exactly
     * tasksForUserByTeam and tasksForUserByUser.
     */
    private String tasksForUserByTeam;
    private String tasksForUserByUser;
    /**
     * The Trend and TrendSimple fields, and the Instances and InstancesSimple fields, are distinct
     * properties; neither member of a pair is used as a fallback for the other here.
     */
    private String timingIntervalAvgDurationQuery;
    private String timingIntervalDetailsQuery;
    private String timingIntervalDurationTrendQuery;
    private String timingIntervalDurationTrendSimpleQuery;
    private String timingIntervalInstancesQuery;
    private String timingIntervalInstancesSimpleQuery;
    private String timingIntervalNameFromIdQuery;
    private String timingIntervalsForProcessQuery;
    private String userProcessListFromTasksQuery;
    private String userRolesQuery;
    private String userTeamSizeQuery;
    /**
     * Its accessors use the mixed-case form Sla, giving getSlaForProcessQuery and the property
     * name slaForProcessQuery.
     */
    private String slaForProcessQuery;

    /**
     * Returns the stored reference unchanged; null until setGroupsForUsersFilter is called.
     */
    public String getGroupsForUsersFilter()
    {
        return groupsForUsersFilter;
    }

    /**
     * Stores the argument as given, replacing any earlier value; null and the empty string are
     * both kept rather than rejected.
     */
    public void setGroupsForUsersFilter(String groupsForUsersFilter)
    {
        this.groupsForUsersFilter = groupsForUsersFilter;
    }

    public String getUsersForGroupsFilter()
    {
        return usersForGroupsFilter;
    }

    /**
     * A second call simply overwrites the first; the class keeps no history of earlier values.
     */
    public void setUsersForGroupsFilter(String usersForGroupsFilter)
    {
        this.usersForGroupsFilter = usersForGroupsFilter;
    }

    public String getGroupsForParticipantsFilter()
    {
        return groupsForParticipantsFilter;
    }

    public void setGroupsForParticipantsFilter(String groupsForParticipantsFilter)
    {
        this.groupsForParticipantsFilter = groupsForParticipantsFilter;
    }

    public String getGroupsForGroupsFilter()
    {
        return groupsForGroupsFilter;
    }

    public void setGroupsForGroupsFilter(String groupsForGroupsFilter)
    {
        this.groupsForGroupsFilter = groupsForGroupsFilter;
    }

    public String getManagedGroupsForGroupsFilter()
    {
        return managedGroupsForGroupsFilter;
    }

    public void setManagedGroupsForGroupsFilter(String managedGroupsForGroupsFilter)
    {
        this.managedGroupsForGroupsFilter = managedGroupsForGroupsFilter;
    }

    public String getRelatedGroupsForGroupsFilter()
    {
        return relatedGroupsForGroupsFilter;
    }

    public void setRelatedGroupsForGroupsFilter(String relatedGroupsForGroupsFilter)
    {
        this.relatedGroupsForGroupsFilter = relatedGroupsForGroupsFilter;
    }

    /**
     * Bean introspection drops the get prefix and lowercases the next letter, so
     * getMyPerformanceTeamsQuery maps to the property myPerformanceTeamsQuery, matching the field
     * name.
     */
    public String getMyPerformanceTeamsQuery()
    {
        return myPerformanceTeamsQuery;
    }

    public void setMyPerformanceTeamsQuery(String myPerformanceTeamsQuery)
    {
        this.myPerformanceTeamsQuery = myPerformanceTeamsQuery;
    }

    /**
     * Returns only the value set through setMyTeamPerformanceTeamsQuery; it does not fall back to
     * myPerformanceTeamsQuery when unset.
     */
    public String getMyTeamPerformanceTeamsQuery()
    {
        return myTeamPerformanceTeamsQuery;
    }

    public void setMyTeamPerformanceTeamsQuery(String myTeamPerformanceTeamsQuery)
    {
        this.myTeamPerformanceTeamsQuery = myTeamPerformanceTeamsQuery;
    }

    public String getActivityAtRiskSummaryQuery()
    {
        return activityAtRiskSummaryQuery;
    }

    public void setActivityAtRiskSummaryQuery(String activityAtRiskSummaryQuery)
    {
        this.activityAtRiskSummaryQuery = activityAtRiskSummaryQuery;
    }

    public String getActivityOnTrackSummaryQuery()
    {
        return activityOnTrackSummaryQuery;
    }

    public void setActivityOnTrackSummaryQuery(String activityOnTrackSummaryQuery)
    {
        this.activityOnTrackSummaryQuery = activityOnTrackSummaryQuery;
    }

    /**
     * The Count variant has its own field; reading it does not derive anything from
     * activityOverdueSummaryQuery.
     */
    public String getActivityOverdueSummaryCountQuery()
    {
        return activityOverdueSummaryCountQuery;
    }

    public void setActivityOverdueSummaryCountQuery(String activityOverdueSummaryCountQuery)
    {
        this.activityOverdueSummaryCountQuery = activityOverdueSummaryCountQuery;
    }

    public String getActivityOverdueSummaryQuery()
    {
        return activityOverdueSummaryQuery;
    }

    public void setActivityOverdueSummaryQuery(String activityOverdueSummaryQuery)
    {
        this.activityOverdueSummaryQuery = activityOverdueSummaryQuery;
    }

    public String getActivitySummaryTableQuery()
    {
        return activitySummaryTableQuery;
    }

    public void setActivitySummaryTableQuery(String activitySummaryTableQuery)
    {
        this.activitySummaryTableQuery = activitySummaryTableQuery;
    }

    public String getActivityDurationQuery()
    {
        return activityDurationQuery;
    }

    public void setActivityDurationQuery(String activityDurationQuery)
    {
        this.activityDurationQuery = activityDurationQuery;
    }

    public String getInstanceActiveQuery()
    {
        return instanceActiveQuery;
    }

    public void setInstanceActiveQuery(String instanceActiveQuery)
    {
        this.instanceActiveQuery = instanceActiveQuery;
    }

    public String getInstanceActiveDueDatesQuery()
    {
        return instanceActiveDueDatesQuery;
    }

    public void setInstanceActiveDueDatesQuery(String instanceActiveDueDatesQuery)
    {
        this.instanceActiveDueDatesQuery = instanceActiveDueDatesQuery;
    }

    public String getInstanceActiveProjTimeToCompletionQuery()
    {
        return instanceActiveProjTimeToCompletionQuery;
    }

    /**
     * Stores the string verbatim; this class imposes no length limit, so a long value is kept
     * whole.
     */
    public void setInstanceActiveProjTimeToCompletionQuery(String instanceActiveProjTimeToCompletionQuery)
    {
        this.instanceActiveProjTimeToCompletionQuery = instanceActiveProjTimeToCompletionQuery;
    }

    public String getInstanceClosedQuery()
    {
        return instanceClosedQuery;
    }

    public void setInstanceClosedQuery(String instanceClosedQuery)
    {
        this.instanceClosedQuery = instanceClosedQuery;
    }

    public String getInstanceDetailsQuery()
    {
        return instanceDetailsQuery;
    }

    public void setInstanceDetailsQuery(String instanceDetailsQuery)
    {
        this.instanceDetailsQuery = instanceDetailsQuery;
    }

    /**
     * Returns a value independent of instanceDetailsQuery; the Table suffix marks a separate
     * property, not a derived one.
     */
    public String getInstanceDetailsTableQuery()
    {
        return instanceDetailsTableQuery;
    }

    public void setInstanceDetailsTableQuery(String instanceDetailsTableQuery)
    {
        this.instanceDetailsTableQuery = instanceDetailsTableQuery;
    }

    public String getRolesUsersQuery()
    {
        return rolesUsersQuery;
    }

    public void setRolesUsersQuery(String rolesUsersQuery)
    {
        this.rolesUsersQuery = rolesUsersQuery;
    }

    /**
     * Separate from getTaskOpenAndClosedTeamQuery below; the word Zero in the name gives this no
     * different default, so it is null until set like the rest.
     */
    public String getTaskOpenAndClosedTeamZeroQuery()
    {
        return taskOpenAndClosedTeamZeroQuery;
    }

    public void setTaskOpenAndClosedTeamZeroQuery(String taskOpenAndClosedTeamZeroQuery)
    {
        this.taskOpenAndClosedTeamZeroQuery = taskOpenAndClosedTeamZeroQuery;
    }

    public String getTaskOpenAndClosedTeamQuery()
    {
        return taskOpenAndClosedTeamQuery;
    }

    public void setTaskOpenAndClosedTeamQuery(String taskOpenAndClosedTeamQuery)
    {
        this.taskOpenAndClosedTeamQuery = taskOpenAndClosedTeamQuery;
    }

    public String getTaskOpenAndClosedUserTrendStartQuery()
    {
        return taskOpenAndClosedUserTrendStartQuery;
    }

    public void setTaskOpenAndClosedUserTrendStartQuery(String taskOpenAndClosedUserTrendStartQuery)
    {
        this.taskOpenAndClosedUserTrendStartQuery = taskOpenAndClosedUserTrendStartQuery;
    }

    public String getTaskOpenAndClosedUserIdsQuery()
    {
        return taskOpenAndClosedUserIdsQuery;
    }

    public void setTaskOpenAndClosedUserIdsQuery(String taskOpenAndClosedUserIdsQuery)
    {
        this.taskOpenAndClosedUserIdsQuery = taskOpenAndClosedUserIdsQuery;
    }

    /**
     * The UserIds and UserIdsWithTrend fields are unrelated here; setting
     * setTaskOpenAndClosedUserIdsQuery does not populate this one.
     */
    public String getTaskOpenAndClosedUserIdsWithTrendQuery()
    {
        return taskOpenAndClosedUserIdsWithTrendQuery;
    }

    public void setTaskOpenAndClosedUserIdsWithTrendQuery(String taskOpenAndClosedUserIdsWithTrendQuery)
    {
        this.taskOpenAndClosedUserIdsWithTrendQuery = taskOpenAndClosedUserIdsWithTrendQuery;
    }

    public String getTaskOverdueInRangeQuery()
    {
        return taskOverdueInRangeQuery;
    }

    public void setTaskOverdueInRangeQuery(String taskOverdueInRangeQuery)
    {
        this.taskOverdueInRangeQuery = taskOverdueInRangeQuery;
    }

    public String getTaskWhenWillGoOverdueQuery()
    {
        return taskWhenWillGoOverdueQuery;
    }

    public void setTaskWhenWillGoOverdueQuery(String taskWhenWillGoOverdueQuery)
    {
        this.taskWhenWillGoOverdueQuery = taskWhenWillGoOverdueQuery;
    }

    public String getTaskDetailsQuery()
    {
        return taskDetailsQuery;
    }

    public void setTaskDetailsQuery(String taskDetailsQuery)
    {
        this.taskDetailsQuery = taskDetailsQuery;
    }

    public String getTaskSummaryByActivityQuery()
    {
        return taskSummaryByActivityQuery;
    }

    public void setTaskSummaryByActivityQuery(String taskSummaryByActivityQuery)
    {
        this.taskSummaryByActivityQuery = taskSummaryByActivityQuery;
    }

    public String getTaskSummaryForUserQuery()
    {
        return taskSummaryForUserQuery;
    }

    public void setTaskSummaryForUserQuery(String taskSummaryForUserQuery)
    {
        this.taskSummaryForUserQuery = taskSummaryForUserQuery;
    }

    public String getTasksForUserByTeam()
    {
        return tasksForUserByTeam;
    }

    /**
     * The setter name matches the getter after the prefix, which keeps the pair recognised as a
     * single read-write property.
     */
    public void setTasksForUserByTeam(String tasksForUserByTeam)
    {
        this.tasksForUserByTeam = tasksForUserByTeam;
    }

    public String getTasksForUserByUser()
    {
        return tasksForUserByUser;
    }

    public void setTasksForUserByUser(String tasksForUserByUser)
    {
        this.tasksForUserByUser = tasksForUserByUser;
    }

    public String getTimingIntervalAvgDurationQuery()
    {
        return timingIntervalAvgDurationQuery;
    }

    public void setTimingIntervalAvgDurationQuery(String timingIntervalAvgDurationQuery)
    {
        this.timingIntervalAvgDurationQuery = timingIntervalAvgDurationQuery;
    }

    public String getTimingIntervalDetailsQuery()
    {
        return timingIntervalDetailsQuery;
    }

    public void setTimingIntervalDetailsQuery(String timingIntervalDetailsQuery)
    {
        this.timingIntervalDetailsQuery = timingIntervalDetailsQuery;
    }

    public String getTimingIntervalDurationTrendQuery()
    {
        return timingIntervalDurationTrendQuery;
    }

    public void setTimingIntervalDurationTrendQuery(String timingIntervalDurationTrendQuery)
    {
        this.timingIntervalDurationTrendQuery = timingIntervalDurationTrendQuery;
    }

    /**
     * Returns the Simple variant's own value; it is not computed from
     * timingIntervalDurationTrendQuery.
     */
    public String getTimingIntervalDurationTrendSimpleQuery()
    {
        return timingIntervalDurationTrendSimpleQuery;
    }

    public void setTimingIntervalDurationTrendSimpleQuery(String timingIntervalDurationTrendSimpleQuery)
    {
        this.timingIntervalDurationTrendSimpleQuery = timingIntervalDurationTrendSimpleQuery;
    }

    public String getTimingIntervalInstancesQuery()
    {
        return timingIntervalInstancesQuery;
    }

    public void setTimingIntervalInstancesQuery(String timingIntervalInstancesQuery)
    {
        this.timingIntervalInstancesQuery = timingIntervalInstancesQuery;
    }

    public String getTimingIntervalInstancesSimpleQuery()
    {
        return timingIntervalInstancesSimpleQuery;
    }

    public void setTimingIntervalInstancesSimpleQuery(String timingIntervalInstancesSimpleQuery)
    {
        this.timingIntervalInstancesSimpleQuery = timingIntervalInstancesSimpleQuery;
    }

    public String getTimingIntervalNameFromIdQuery()
    {
        return timingIntervalNameFromIdQuery;
    }

    /**
     * Holds one string like the others; the class stores the text and performs no lookup of its
     * own.
     */
    public void setTimingIntervalNameFromIdQuery(String timingIntervalNameFromIdQuery)
    {
        this.timingIntervalNameFromIdQuery = timingIntervalNameFromIdQuery;
    }

    public String getTimingIntervalsForProcessQuery()
    {
        return timingIntervalsForProcessQuery;
    }

    public void setTimingIntervalsForProcessQuery(String timingIntervalsForProcessQuery)
    {
        this.timingIntervalsForProcessQuery = timingIntervalsForProcessQuery;
    }

    public String getUserProcessListFromTasksQuery()
    {
        return userProcessListFromTasksQuery;
    }

    public void setUserProcessListFromTasksQuery(String userProcessListFromTasksQuery)
    {
        this.userProcessListFromTasksQuery = userProcessListFromTasksQuery;
    }

    public String getUserRolesQuery()
    {
        return userRolesQuery;
    }

    public void setUserRolesQuery(String userRolesQuery)
    {
        this.userRolesQuery = userRolesQuery;
    }

    /**
     * Returns a String, not a number, so any count this setting describes stays as text here.
     */
    public String getUserTeamSizeQuery()
    {
        return userTeamSizeQuery;
    }

    public void setUserTeamSizeQuery(String userTeamSizeQuery)
    {
        this.userTeamSizeQuery = userTeamSizeQuery;
    }

    public String getSlaForProcessQuery()
    {
        return slaForProcessQuery;
    }

    /**
     * Like every setter in this class, it only replaces the stored reference and returns nothing.
     */
    public void setSlaForProcessQuery(String slaForProcessQuery)
    {
        this.slaForProcessQuery = slaForProcessQuery;
    }
}
