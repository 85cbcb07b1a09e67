/*
 * Builds SQL text for the portal's report queries and runs it. Each query pattern comes from the
 * server's report-integrations configuration and becomes a shared static MessageFormat when the
 * class loads. Each public report method fills one pattern with its caller's arguments and, for
 * most patterns, the current user's id. It then runs the SQL against one of two JNDI data sources
 * and returns the result as a JDOM Element. User and group arguments may take the form
 * "filter-name:ids"; buildUserIdsFilter and buildGroupIdsFilter expand these by nesting filter
 * patterns inside one another. invoke calls a report method by name, and serialize turns a result
 * Element into XML text.
 */
package com.alvilin.portal.service;

import static com.alvilin.utility.db.QueryUtil.literal;
import static com.alvilin.utility.db.QueryUtil.literalGroup;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ReportIntegrationsConfig;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.portal.utils.Queries;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.collections.CollectionBuilder;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PortalIntegrations
{
  static
  {
    ThunderdomeMarker.todoNeedsIssue("MessageFormat instances are not thread safe");
  }

  private final static Logger logger = Logger.getLogger(PortalIntegrations.class);
  private final static String PROC_DB = "jdbc/AlraNoDB";
  /**
   * Data source used by the instance-active, instance-closed, projected-time-to-completion and
   * timing-interval queries; the other reports use PROC_DB.
   */
  private final static String PERF_DB = "jdbc/TwqlDB";

  /**
   * Static fields are initialized in textual order, so this config must be read before every
   * pattern field below. An exception in any of these initializers, such as new MessageFormat
   * rejecting a malformed pattern, makes loading of the whole class fail.
   */
  private final static ReportIntegrationsConfig reportIntegrationsConfig =
    TWConfiguration.getInstance().getServer().getPortal().getReportIntegrations();

  // Get the report integration configuration and make pattern objects.
  private final static String usersForGroupsFilter =
    reportIntegrationsConfig.getUsersForGroupsFilter();
  /**
   * The six filter formats in this group are nested by buildUserIdsFilter and buildGroupIdsFilter.
   * Each receives either the id list or the output of an inner filter as its single {0} argument.
   */
  private static final MessageFormat usersForGroupsFilterFormat =
      StringUtilities.buildQueryMessageFormat(usersForGroupsFilter);

  private final static String groupsForParticipantsFilter =
    reportIntegrationsConfig.getGroupsForParticipantsFilter();
  private static final MessageFormat groupsForParticipantsFilterFormat =
      StringUtilities.buildQueryMessageFormat(groupsForParticipantsFilter);

  private final static String groupsForUsersFilter =
    reportIntegrationsConfig.getGroupsForUsersFilter();
  private static final MessageFormat groupsForUsersFilterFormat =
      StringUtilities.buildQueryMessageFormat(groupsForUsersFilter);

  private final static String groupsForGroupsFilter =
    reportIntegrationsConfig.getGroupsForGroupsFilter();
  private static final MessageFormat groupsForGroupsFilterFormat =
      StringUtilities.buildQueryMessageFormat(groupsForGroupsFilter);

  private final static String managedGroupsForGroupsFilter =
    reportIntegrationsConfig.getManagedGroupsForGroupsFilter();
  private static final MessageFormat managedGroupsForGroupsFilterFormat =
      StringUtilities.buildQueryMessageFormat(managedGroupsForGroupsFilter);

  private final static String relatedGroupsForGroupsFilter =
    reportIntegrationsConfig.getRelatedGroupsForGroupsFilter();
  private static final MessageFormat relatedGroupsForGroupsFilterFormat =
      StringUtilities.buildQueryMessageFormat(relatedGroupsForGroupsFilter);

  /**
   * USERS_FOR_GROUPS_FILTER, USERS_FOR_PARTICIPANTS_FILTER and MANAGED_USERS_FOR_USERS are
   * recognized only as the prefix of a user-ids argument. The names from GROUPS_FOR_USERS onward
   * are recognized only as the prefix of a group-ids argument.
   */
  public static final String USERS_FOR_GROUPS_FILTER = "users-for-groups";
  public static final String USERS_FOR_PARTICIPANTS_FILTER = "users-for-participants";
  public static final String MANAGED_USERS_FOR_USERS = "managed-users-for-users";
  public static final String GROUPS_FOR_USERS = "groups-for-users";
  public static final String GROUPS_FOR_GROUPS = "groups-for-groups";
  public static final String GROUPS_FOR_PARTICIPANTS = "groups-for-participants";
  public static final String MANAGED_GROUPS_FOR_USERS = "managed-groups-for-users";
  public static final String RELATED_MANAGED_GROUPS_FOR_USERS = "related-managed-groups-for-users";
  public static final String RELATED_GROUPS_FOR_GROUPS = "related-groups-for-groups";
  public static final String RELATED_GROUPS_FOR_PARTICIPANTS = "related-groups-for-participants";

  /**
   * Marker compared by equals. buildGroupIdsFilter returns it unchanged, and
   * calculateTaskCondition then picks the user-only condition instead of the team condition.
   */
  public static final String NO_GROUP_FILTER = ".5";


  private final static String myPerformanceTeamsQuery =
    reportIntegrationsConfig.getMyPerformanceTeamsQuery();
  private static final MessageFormat myPerformanceTeamsQueryFormat =
      StringUtilities.buildQueryMessageFormat(myPerformanceTeamsQuery);

  private final static String myTeamPerformanceTeamsQuery =
    reportIntegrationsConfig.getMyTeamPerformanceTeamsQuery();
  private static final MessageFormat myTeamPerformanceTeamsQueryFormat =
      StringUtilities.buildQueryMessageFormat(myTeamPerformanceTeamsQuery);

  private final static String activityAtRiskSummaryQuery =
    reportIntegrationsConfig.getActivityAtRiskSummaryQuery();
  /**
   * Patterns built with a plain MessageFormat treat a single quote in the configured SQL as
   * MessageFormat quoting, and '' as one literal quote, so configured SQL has to be written with
   * that in mind.
   */
  private static final MessageFormat activityAtRiskSummaryQueryFormat =
      new MessageFormat(activityAtRiskSummaryQuery);

  private final static String activityOnTrackSummaryQuery =
    reportIntegrationsConfig.getActivityOnTrackSummaryQuery();
  private static final MessageFormat activityOnTrackSummaryQueryFormat =
      new MessageFormat(activityOnTrackSummaryQuery);

  private final static String activityOverdueSummaryCountQuery =
    reportIntegrationsConfig.getActivityOverdueSummaryCountQuery();
  private static final MessageFormat activityOverdueSummaryCountQueryFormat =
      new MessageFormat(activityOverdueSummaryCountQuery);

  private final static String activityOverdueSummaryQuery =
    reportIntegrationsConfig.getActivityOverdueSummaryQuery();
  private static final MessageFormat activityOverdueSummaryQueryFormat =
      new MessageFormat(activityOverdueSummaryQuery);

  private final static String activitySummaryTableQuery =
    reportIntegrationsConfig.getActivitySummaryTableQuery();
  private static final MessageFormat activitySummaryTableQueryFormat =
      new MessageFormat(activitySummaryTableQuery);

  private final static String activityDurationQuery =
    reportIntegrationsConfig.getActivityDurationQuery();
  private static final MessageFormat activityDurationQueryFormat =
      new MessageFormat(activityDurationQuery);

  private final static String instanceActiveQuery =
    reportIntegrationsConfig.getInstanceActiveQuery();
  private static final MessageFormat instanceActiveQueryFormat =
      new MessageFormat(instanceActiveQuery);

  private final static String instanceActiveDueDatesQuery =
    reportIntegrationsConfig.getInstanceActiveDueDatesQuery();
  private static final MessageFormat instanceActiveDueDatesQueryFormat =
      new MessageFormat(instanceActiveDueDatesQuery);

  private final static String instanceActiveProjTimeToCompletionQuery =
    reportIntegrationsConfig.getInstanceActiveProjTimeToCompletionQuery();
  private static final MessageFormat instanceActiveProjTimeToCompletionQueryFormat =
      new MessageFormat(instanceActiveProjTimeToCompletionQuery);

  private final static String instanceClosedQuery =
    reportIntegrationsConfig.getInstanceClosedQuery();
  private static final MessageFormat instanceClosedQueryFormat =
      new MessageFormat(instanceClosedQuery);

  private final static String instanceDetailsQuery =
    reportIntegrationsConfig.getInstanceDetailsQuery();
  private static final MessageFormat instanceDetailsQueryFormat =
      new MessageFormat(instanceDetailsQuery);

  private final static String instanceDetailsTableQuery =
    reportIntegrationsConfig.getInstanceDetailsTableQuery();
  private static final MessageFormat instanceDetailsTableQueryFormat =
      new MessageFormat(instanceDetailsTableQuery);

  /**
   * Used only by the deprecated rolesUsers method.
   */
  @Deprecated
  private final static String rolesUsersQuery =
    reportIntegrationsConfig.getRolesUsersQuery();
  @Deprecated
  private static final MessageFormat rolesUsersQueryFormat =
      StringUtilities.buildQueryMessageFormat(rolesUsersQuery);

  private final static String taskOpenAndClosedTeamZeroQuery =
    reportIntegrationsConfig.getTaskOpenAndClosedTeamZeroQuery();
  private static final MessageFormat taskOpenAndClosedTeamZeroQueryFormat =
      new MessageFormat(taskOpenAndClosedTeamZeroQuery);

  private final static String taskOpenAndClosedTeamQuery =
    reportIntegrationsConfig.getTaskOpenAndClosedTeamQuery();
  private static final MessageFormat taskOpenAndClosedTeamQueryFormat =
      new MessageFormat(taskOpenAndClosedTeamQuery);

  private final static String taskOpenAndClosedUserTrendStartQuery =
    reportIntegrationsConfig.getTaskOpenAndClosedUserTrendStartQuery();
  private static final MessageFormat taskOpenAndClosedUserTrendStartQueryFormat =
      new MessageFormat(taskOpenAndClosedUserTrendStartQuery);

  private final static String taskOpenAndClosedUserIdsQuery =
    reportIntegrationsConfig.getTaskOpenAndClosedUserIdsQuery();
  private static final MessageFormat taskOpenAndClosedUserIdsQueryFormat =
      new MessageFormat(taskOpenAndClosedUserIdsQuery);

  private final static String taskOpenAndClosedUserIdsWithTrendQuery =
    reportIntegrationsConfig.getTaskOpenAndClosedUserIdsWithTrendQuery();
  private static final MessageFormat taskOpenAndClosedUserIdsWithTrendQueryFormat =
      new MessageFormat(taskOpenAndClosedUserIdsWithTrendQuery);

  private final static String taskOverdueInRangeQuery =
    reportIntegrationsConfig.getTaskOverdueInRangeQuery();
  private static final MessageFormat taskOverdueInRangeQueryFormat =
      new MessageFormat(taskOverdueInRangeQuery);

  private final static String taskWhenWillGoOverdueQuery =
    reportIntegrationsConfig.getTaskWhenWillGoOverdueQuery();
  private static final MessageFormat taskWhenWillGoOverdueQueryFormat =
      new MessageFormat(taskWhenWillGoOverdueQuery);

  private final static String taskDetailsQuery =
    reportIntegrationsConfig.getTaskDetailsQuery();
  private static final MessageFormat taskDetailsQueryFormat =
      new MessageFormat(taskDetailsQuery);

  /**
   * Largest number of task ids placed in one query by getTaskDetailsQuery. Longer lists are split
   * into chunks of this size, and the chunk queries are joined with union.
   */
  private static final int MAX_NUMBER_OF_EXPRESSIONS = 1000;

  private final static String taskSummaryByActivityQuery =
    reportIntegrationsConfig.getTaskSummaryByActivityQuery();
  private static final MessageFormat taskSummaryByActivityQueryFormat =
      new MessageFormat(taskSummaryByActivityQuery);

  private final static String taskSummaryForUserQuery =
    reportIntegrationsConfig.getTaskSummaryForUserQuery();
  private static final MessageFormat taskSummaryForUserQueryFormat =
      new MessageFormat(taskSummaryForUserQuery);

  private final static String tasksForUserByTeam =
    reportIntegrationsConfig.getTasksForUserByTeam();
  private final static String tasksForUserbyUser =
    reportIntegrationsConfig.getTasksForUserByUser();

  /**
   * calculateTaskCondition chooses between these two patterns. The by-team pattern takes users,
   * groups and a table alias; the by-user pattern takes users and the alias.
   */
  private static final MessageFormat tasksForUserByTeamFormat =
      StringUtilities.buildQueryMessageFormat(tasksForUserByTeam);
  private static final MessageFormat tasksForUserByUserFormat =
      StringUtilities.buildQueryMessageFormat(tasksForUserbyUser);

  private final static String timingIntervalAvgDurationQuery =
    reportIntegrationsConfig.getTimingIntervalAvgDurationQuery();
  private static final MessageFormat timingIntervalAvgDurationQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalAvgDurationQuery);

  private final static String timingIntervalDetailsQuery =
    reportIntegrationsConfig.getTimingIntervalDetailsQuery();
  private static final MessageFormat timingIntervalDetailsQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalDetailsQuery);

  private final static String timingIntervalDurationTrendQuery =
    reportIntegrationsConfig.getTimingIntervalDurationTrendQuery();
  private static final MessageFormat timingIntervalDurationTrendQueryFormat =
      new MessageFormat(timingIntervalDurationTrendQuery);

  private final static String timingIntervalDurationTrendSimpleQuery =
    reportIntegrationsConfig.getTimingIntervalDurationTrendSimpleQuery();
  private static final MessageFormat timingIntervalDurationTrendSimpleQueryFormat =
      new MessageFormat(timingIntervalDurationTrendSimpleQuery);

  private final static String timingIntervalInstancesQuery =
    reportIntegrationsConfig.getTimingIntervalInstancesQuery();
  private static final MessageFormat timingIntervalInstancesQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalInstancesQuery);

  private final static String timingIntervalInstancesSimpleQuery =
    reportIntegrationsConfig.getTimingIntervalInstancesSimpleQuery();
  private static final MessageFormat timingIntervalInstancesSimpleQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalInstancesSimpleQuery);

  private final static String timingIntervalNameFromIdQuery =
    reportIntegrationsConfig.getTimingIntervalNameFromIdQuery();
  private static final MessageFormat timingIntervalNameFromIdQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalNameFromIdQuery);

  private final static String timingIntervalsForProcessQuery =
    reportIntegrationsConfig.getTimingIntervalsForProcessQuery();
  private static final MessageFormat timingIntervalsForProcessQueryFormat =
      StringUtilities.buildQueryMessageFormat(timingIntervalsForProcessQuery);

  private final static String processListFromTasksQuery =
    reportIntegrationsConfig.getUserProcessListFromTasksQuery();
  private static final MessageFormat processListFromTasksQueryFormat =
      StringUtilities.buildQueryMessageFormat(processListFromTasksQuery);

  @Deprecated
  private final static String userRolesQuery =
    reportIntegrationsConfig.getUserRolesQuery();
  @Deprecated
  private static final MessageFormat userRolesQueryFormat =
      StringUtilities.buildQueryMessageFormat(userRolesQuery);

  private final static String userTeamSizeQuery =
    reportIntegrationsConfig.getUserTeamSizeQuery();
  private static final MessageFormat userTeamSizeQueryFormat =
      StringUtilities.buildQueryMessageFormat(userTeamSizeQuery);

  private final static String slaForProcessQuery =
    reportIntegrationsConfig.getSlaForProcessQuery();
  private static final MessageFormat slaForProcessQueryFormat =
      StringUtilities.buildQueryMessageFormat(slaForProcessQuery);

  /**
   * Exact parameter list that invoke passes to getMethod. Only public methods taking a single
   * ReportScriptable can be reached by name.
   */
  private static final Class<?>[] reportParameterTypes =
    new Class<?>[] { ReportScriptable.class };

  //============================================================
  private static String buildUserIdsFilter(String userIds)
  {
    // A null result is later written by MessageFormat as the text null into the SQL.
    if (userIds == null)
    {
      // No messing about.
      return null;
    }

    {
      // Only the first colon splits the name from the value. For "users-for-groups:4,9,4",
      // filterName is "users-for-groups" and filterValue becomes "4,9" (in either order) once
      // duplicates are removed.
      int pos = userIds.indexOf(':');
      // Without a colon the whole string is taken as the user id list itself, with duplicates
      // removed.
      if (pos == -1)
      {
        // There's no user filter. Just use the users.
        return removeDuplicates(userIds);
      }

      String filterName = userIds.substring(0, pos);
      String filterValue = userIds.substring(pos + 1);
      filterValue = removeDuplicates(filterValue);
      if (USERS_FOR_GROUPS_FILTER.equals(filterName))
      {
        return usersForGroupsFilterFormat.format(new Object[] { filterValue });
      }
      if(USERS_FOR_PARTICIPANTS_FILTER.equals(filterName))
      {
        // Participant ids are first turned into a group subquery, which is then wrapped in the
        // users-for-groups filter.
        return usersForGroupsFilterFormat.format(new Object[] {groupsForParticipantsFilterFormat.format(new Object[] {filterValue})});
      }
      if (MANAGED_USERS_FOR_USERS.equals(filterName))
      {
        // Expands three levels: the users' groups, then the groups those manage, then the users in
        // those managed groups.
        return usersForGroupsFilterFormat.format(
          new Object[] { managedGroupsForGroupsFilterFormat.format(
            new Object[] { groupsForUsersFilterFormat
              .format(new Object[] { filterValue }) }) });
      }
      // An unknown prefix ends the whole report call with this exception rather than being passed
      // through.
      throw new IllegalArgumentException(
        "Unrecognized user filter: " + filterName);
    }
    
  }
  
  private static String buildGroupIdsFilter(String groupIds)
  {
    if (groupIds == null)
    {
      // No messing about.
      return null;
    }

    // Checked before colon parsing so that the marker reaches calculateTaskCondition exactly as it
    // was given.
    if (NO_GROUP_FILTER.equals(groupIds))
    {
      // This is a special marker that we want no group filtering at all.
      return groupIds;
    }

    {
      int pos = groupIds.indexOf(':');
      if (pos == -1)
      {
        // There's no group filter. Just use the groups.
        return removeDuplicates(groupIds);
      }

      String filterName = groupIds.substring(0, pos);
      String filterValue = groupIds.substring(pos + 1);
      filterValue = removeDuplicates(filterValue);
      if (GROUPS_FOR_USERS.equals(filterName))
      {
        // Group ids for the given users, taken straight from one filter pattern.
        return groupsForUsersFilterFormat.format(
          new Object[] { filterValue });
      }
      if (GROUPS_FOR_GROUPS.equals(filterName))
      {
        return groupsForGroupsFilterFormat.format(
          new Object[] { filterValue });
      }
      if (GROUPS_FOR_PARTICIPANTS.equals(filterName))
      {
        // Participants are turned into groups, and the result is wrapped in the groups-for-groups
        // filter.
        return groupsForGroupsFilterFormat.format(
          new Object[] { groupsForParticipantsFilterFormat.format(
            new Object[] { filterValue }) });
      }
      if (MANAGED_GROUPS_FOR_USERS.equals(filterName))
      {
        // Same chain as for managed users, but it ends in groups-for-groups, so the result is
        // group ids rather than user ids.
        return groupsForGroupsFilterFormat.format(
          new Object[] { managedGroupsForGroupsFilterFormat.format(
            new Object[] { groupsForUsersFilterFormat
              .format(new Object[] { filterValue }) }) });
      }
      if (RELATED_MANAGED_GROUPS_FOR_USERS.equals(filterName))
      {
        // Four-level expansion: the users' groups, the groups those manage, the groups-for-groups
        // wrapper, and finally the related-groups filter.
        return relatedGroupsForGroupsFilterFormat.format(
          new Object[] { groupsForGroupsFilterFormat.format(
            new Object[] { managedGroupsForGroupsFilterFormat.format(
              new Object[] { groupsForUsersFilterFormat.
                format(new Object[] { filterValue }) }) }) });
      }
      if (RELATED_GROUPS_FOR_GROUPS.equals(filterName))
      {
        // Related groups of the given groups, after passing them through groups-for-groups.
        return relatedGroupsForGroupsFilterFormat.format(
          new Object[] { groupsForGroupsFilterFormat.format(
            new Object[] { filterValue })});
      }
      if (RELATED_GROUPS_FOR_PARTICIPANTS.equals(filterName))
      {
        // Participants are turned into groups, wrapped in groups-for-groups, and then expanded to
        // related groups.
        return relatedGroupsForGroupsFilterFormat.format(
          new Object[] { groupsForGroupsFilterFormat.format(
            new Object[] { groupsForParticipantsFilterFormat.format(
              new Object[] { filterValue })}) });
      }
      // As with users, an unknown group filter name fails the call.
      throw new IllegalArgumentException(
        "Unrecognized group filter: " + filterName);
    }
  }
  
  private static String removeDuplicates(String csv)
  {
    if (csv == null)
    {
      return null;
    }
    // A single value is returned untouched, including any surrounding spaces.
    if (csv.indexOf(',') == -1)
    {
      return csv;
    }
    // A HashSet removes repeats, so the order of the result is not kept. Entries are not trimmed:
    // "5,3,5" becomes two entries, but "1, 1" keeps both "1" and " 1". Empty entries, as in
    // "1,,2", survive as an empty string.
    return StringUtils.join(new HashSet<String>(Arrays.asList(csv.split(",")))
      .iterator(), ",");
  }
  //============================================================

  public static Element myPerformanceTeams()
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The id is passed as a String built from intValue(), so any fraction is dropped and
    // MessageFormat inserts the digits as given rather than formatting a number.
    Object[] args = {String.valueOf(getCurrentUserId().intValue())};

    return executeQuery(
      myPerformanceTeamsQueryFormat.format(args), PROC_DB);
  }

  public static Element myTeamPerformanceTeams()
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Same argument shape as myPerformanceTeams, filled into the team-level pattern.
    Object[] args = {String.valueOf(getCurrentUserId().intValue())};

    return executeQuery(
      myTeamPerformanceTeamsQueryFormat.format(args), PROC_DB);
  }

  public static Element activityAtRiskSummary(
    String type, String bpdIds, String flowObjectIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // "-1" means no flow-object restriction. Any other value adds an IN clause on the given
    // column.
    String flowObjectIdsClause = getFlowObjectIdsClause(
      flowObjectIds, "t3.created_by_bpd_flow_object_id");

    // For type "count", the slots hold the label "at risk", a count aggregate, a group-by on flow
    // object and a leading-comma timestamp-difference expression. For any other type, they hold
    // that type's literal, the raw task id, an empty group-by and a group-by over the timestamp
    // difference, flow object and task id.
    Object[] args = {
      "count".equals(type) ? literal("at risk") : literal(type),
      "count".equals(type) ? "count(t3.task_id)" : "t3.task_id",
      literal(bpdIds),
      flowObjectIdsClause,
      "count".equals(type) ? "group by t3.created_by_bpd_flow_object_id" : "",
      getCurrentUserId(),
      "count".equals(type) ? ",{fn timestampdiff (sql_tsi_second , " +
        "t3.due_date , CURRENT_TIMESTAMP)}" :
        "group by {fn timestampdiff (sql_tsi_second , t3.due_date , " +
          "CURRENT_TIMESTAMP)} , t3.created_by_bpd_flow_object_id, t3.task_id"
    };

    return executeQuery(activityAtRiskSummaryQueryFormat.format(args), PROC_DB);
  }

  private static BigDecimal getCurrentUserId() throws AlraNoException
  {
    // Asks a fresh security delegate for the current user and converts the id to BigDecimal. Most
    // report methods call this each time they build their arguments.
    return ID.getBigDecimal(
      SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null));
  }

  public static Element activityOnTrackSummary(
    String type, String bpdIds, String flowObjectIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    String flowObjectIdsClause = getFlowObjectIdsClause(
      flowObjectIds, "t3.created_by_bpd_flow_object_id");

    // Same slot layout as activityAtRiskSummary, with the label "on track" used for counts.
    Object[] args = {
      "count".equals(type) ? literal("on track") : literal(type),
      "count".equals(type) ? "count(t3.task_id)" : "t3.task_id",
      literal(bpdIds),
      flowObjectIdsClause,
      "count".equals(type) ? "group by t3.created_by_bpd_flow_object_id" : "",
      getCurrentUserId(),
      "count".equals(type) ? ",{fn timestampdiff (sql_tsi_second , " +
        "t3.due_date , CURRENT_TIMESTAMP)}" : "group by {fn timestampdiff " +
          "(sql_tsi_second , t3.due_date , CURRENT_TIMESTAMP)} , " +
          "t3.created_by_bpd_flow_object_id, t3.task_id"
    };

    return executeQuery(activityOnTrackSummaryQueryFormat.format(args), PROC_DB);
  }

  public static Element activityOverdueSummary(
    String type, String bpdIds, String flowObjectIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    String flowObjectIdsClause = getFlowObjectIdsClause(
      flowObjectIds, "t3.created_by_bpd_flow_object_id");

    // Counts use a separate pattern with three slots and no type argument. Any other type is
    // passed as the first argument of the detail pattern.
    if("count".equals(type))
    {
      Object[] args = {
        literal(bpdIds),
        flowObjectIdsClause,
        getCurrentUserId()
      };

      return executeQuery(
        activityOverdueSummaryCountQueryFormat.format(args), PROC_DB);

    }
    else
    {
      Object[] args = {
        literal(type),
        literal(bpdIds),
        flowObjectIdsClause,
        getCurrentUserId()
      };
      return executeQuery(
        activityOverdueSummaryQueryFormat.format(args), PROC_DB);
    }
  }

  public static Element activitySummaryTable(ReportScriptable reportScriptable)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // "-1" is handed to the report's filter as the content, and the filter's result becomes the
    // bpd id list.
    String bpdIds = applyFilter(reportScriptable, "bpdIds", "-1");

    Object[] args = {
      literal(bpdIds),
      getCurrentUserId()
    };

    return executeQuery(activitySummaryTableQueryFormat.format(args), PROC_DB);
  }

  public static Element activityDuration(
    String bpdIds, String durationScale)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // durationScale is inserted into the SQL as given, without literal().
    Object[] args = {
      literal(bpdIds),
      durationScale,
      getCurrentUserId()
    };

    return executeQuery(activityDurationQueryFormat.format(args), PROC_DB);
  }

  public static Element instanceActive(
    String bpdIds, String dmin, String dmax)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // dmin and dmax are inserted as given, and this query runs against PERF_DB.
    Object[] args = {
      literal(bpdIds),
      dmin,
      dmax,
      getCurrentUserId()
    };

    return executeQuery(instanceActiveQueryFormat.format(args), PERF_DB);
  }

  public static Element instanceActiveDueDates(String bpdIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    String strTmp = "'";

    // Wraps the value in single quotes unless it already starts with one: "12" becomes "'12'", and
    // "'12'" is left as it is. An empty bpdIds cannot pass this check, because charAt(0) needs at
    // least one character.
    if (!strTmp.equals(bpdIds.charAt(0) + ""))
    {
      bpdIds = "'" + bpdIds + "'";
    }

    Object[] args = { literal(bpdIds), getCurrentUserId() };

    return executeQuery(
      instanceActiveDueDatesQueryFormat.format(args), PROC_DB);
  }

  public static Element instanceActiveProjectedTimeToCompletion(String bpdIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Runs against PERF_DB, unlike instanceActiveDueDates.
    Object[] args = {
      literal(bpdIds),
      getCurrentUserId()
    };

    return executeQuery(
      instanceActiveProjTimeToCompletionQueryFormat.format(args), PERF_DB);
  }

  public static Element instanceClosed(String bpdIds, String dmax)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    Object[] args = {
      literal(bpdIds),
      dmax,
      getCurrentUserId()
    };

    return executeQuery(instanceClosedQueryFormat.format(args), PERF_DB);
  }

  public static Element instanceDetails(String bpdInstanceIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    Object[] args = {
      literal(bpdInstanceIds),
      getCurrentUserId()
    };

    return executeQuery(instanceDetailsQueryFormat.format(args), PROC_DB);
  }

  public static Element instanceDetailsTable(String bpdIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Strip the 'BPD' prefix if it's present, and quote each arg. Join with a comma.
    String[] bpds = bpdIds.split(",");
    String delim = "";
    bpdIds = "";
    for (String bpd: bpds)
    {
      // "BPD." is a regex in which the dot matches any one character, and every match is removed
      // before trimming. For example, "BPD.12, BPD.34" becomes "'12', '34'".
      bpdIds += delim + "'" + bpd.replaceAll("BPD.", "").trim() + "'";
      delim = ", ";
    }

    Object[] args = {
        literal(bpdIds),
        getCurrentUserId()};

    return executeQuery(instanceDetailsTableQueryFormat.format(args), PROC_DB);
  }

  @Deprecated
  public static Element rolesUsers(String groupIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The group argument is expanded through buildGroupIdsFilter and may therefore be the no-group
    // marker or a "name:ids" filter.
    return executeQuery(rolesUsersQueryFormat.format(new Object[] {
        buildGroupIdsFilter(groupIds),
        getCurrentUserId()
    }), PROC_DB);
  }

  public static Element taskOpenAndClosedTeam(
    String userIds, String groupIds, String bpdIds,
    String size, String startTime, String endTime)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // A non-numeric size throws NumberFormatException. A size below 1 selects the zero-team
    // pattern, which receives only the user id, so every other argument is ignored.
    if (Integer.parseInt(size) < 1)
    {
      Object[] args = {
          getCurrentUserId()
      };

      return executeQuery(
        taskOpenAndClosedTeamZeroQueryFormat.format(args), PROC_DB);
    }

    // The order of this array must match the placeholders {0} to {6} of the configured team
    // pattern.
    Object[] args = {
        size,
        buildUserIdsFilter(userIds),
        startTime,
        endTime,
        literal(bpdIds),
        buildGroupIdsFilter(groupIds),
        getCurrentUserId()
    };

    return executeQuery(taskOpenAndClosedTeamQueryFormat.format(args), PROC_DB);
  }

  public static Element taskOpenAndClosedUserTrendStart(
    String userIds, String bpdIds,
    String subSize, String trendCount)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // subSize and trendCount go into the SQL as given.
    Object[] args = {
      buildUserIdsFilter(userIds),
      literal(bpdIds),
      subSize,
      trendCount,
      getCurrentUserId()
    };

    return executeQuery(
      taskOpenAndClosedUserTrendStartQueryFormat.format(args), PROC_DB);
  }

  public static Element taskOpenAndClosedUserIds(
    String userIds, String bpdIds, String subSize, String dmin)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Same layout as the trend-start query, with dmin in place of trendCount.
    Object[] args = {
      buildUserIdsFilter(userIds),
      literal(bpdIds),
      subSize,
      dmin,
      getCurrentUserId()
    };

    return executeQuery(taskOpenAndClosedUserIdsQueryFormat.format(args), PROC_DB);
  }

  public static Element taskOpenAndClosedUserIdsWithTrend(
    String userIds, String bpdIds, String subSize,
    String trginMin, String trendCount)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // trginMin sits in slot {3} and trendCount in slot {4} of the configured pattern.
    Object[] args = {
      buildUserIdsFilter(userIds),
      literal(bpdIds),
      subSize,
      trginMin,
      trendCount,
      getCurrentUserId()
    };

    return executeQuery(
      taskOpenAndClosedUserIdsWithTrendQueryFormat.format(args), PROC_DB);
  }

  public static Element taskOverdueInRange(
    String userIds, String groupIds, String dmin, String dmax)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The task condition fills the last slot, {3}, and uses the alias "task". Its group part
    // depends on whether groupIds is the no-group marker.
    Object[] args = {
      dmin,
      dmax,
      getCurrentUserId(),
      calculateTaskCondition("task", buildUserIdsFilter(userIds), buildGroupIdsFilter(groupIds))
    };

    return executeQuery(taskOverdueInRangeQueryFormat.format(args), PROC_DB);
  }

  public static Element taskWhenWillGoOverdue(
    String userIds, String groupIds, String bpdIds,
    String dmin, String dmax, String cutOff)
    throws SQLException, NamingException, IOException, AlraNoException
  {

    // The condition is slot {5} and again uses the "task" alias.
    Object[] args = {
      literal(bpdIds),
      dmin,
      dmax,
      cutOff,
      getCurrentUserId(),
      calculateTaskCondition("task", buildUserIdsFilter(userIds), buildGroupIdsFilter(groupIds))
    };

    return executeQuery(
      taskWhenWillGoOverdueQueryFormat.format(args), PROC_DB);
  }

  public static String taskDetails(
    String taskIds, int startIndex, int maxRecord)
    throws SQLException, NamingException, IOException, AlraNoException 
  {
    // The current user id becomes the user filter inside getTaskDetailsQuery. startIndex and
    // maxRecord page the rows in Queries.executeQuery, and the Element is serialized, so this
    // method returns XML text instead of an Element.
    return serialize(executeQuery(getTaskDetailsQuery(
        String.valueOf(getCurrentUserId()), taskIds), PROC_DB, startIndex, maxRecord));
  }

  private static String getTaskDetailsQuery(String userIds, String taskIds) throws AlraNoException
  {
    StringBuilder query = new StringBuilder();
    // Ids are split on commas without trimming, so each chunk is re-joined exactly as the ids were
    // received.
    List<String> taskIdList = Arrays.asList(taskIds.split(","));
    int index = 0;
    int maxRecord = MAX_NUMBER_OF_EXPRESSIONS;
    int length = taskIdList.size();
    // Trace for 2500 ids: the chunks are subList(0,1000), subList(1000,2000) and
    // subList(2000,2500), the end of the last being capped at the length. The three formatted
    // queries are joined by two unions.
    while (index < length)
    {
      if (maxRecord > length)
      {
        maxRecord = length;
      }
      // userIds has no colon here, so buildUserIdsFilter only removes duplicates. getCurrentUserId
      // is asked again for every chunk.
      Object[] args = {
          buildUserIdsFilter(userIds),
          StringUtils.join(taskIdList.subList(index, maxRecord).iterator(), ','),
          getCurrentUserId()
      };
      query.append(taskDetailsQueryFormat.format(args));
      index += MAX_NUMBER_OF_EXPRESSIONS;
      maxRecord += MAX_NUMBER_OF_EXPRESSIONS;
      // A union is appended only when another chunk follows, so the text never ends with a
      // trailing union.
      if (index < length)
      {
        query.append(" union ");
      }
    }

    return query.toString();
  }

  public static Element taskSummaryByActivity(ReportScriptable reportScriptable)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The report's filter is applied with null content, and its result is used directly as the bpd
    // list.
    String bpds = applyFilter(reportScriptable, "bpdIds", null);

    Object[] args = {
        literal(bpds),
        getCurrentUserId()
    };

    return executeQuery(taskSummaryByActivityQueryFormat.format(args), PROC_DB);
  }

  public static Element taskSummaryForUser(
    String userIds, String groupIds, String bpdIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The condition uses the alias "t3" and fills slot {2}.
    Object[] args = {
        literal(bpdIds),
        getCurrentUserId(),
        calculateTaskCondition("t3", buildUserIdsFilter(userIds), buildGroupIdsFilter(groupIds))
    };

    return executeQuery(taskSummaryForUserQueryFormat.format(args), PROC_DB);
  }

  private static String calculateTaskCondition(String prefix, String userIds, String groupIds)
  {
    String condition;
    // Only the exact marker string selects the user-only pattern. A null groupIds, or any real
    // group list or filter, takes the team pattern, and MessageFormat writes a null as the text
    // null.
    if (NO_GROUP_FILTER.equals(groupIds))
    {
      Object[] args = {
        userIds,
        prefix
      };
      // The by-user pattern gets the users in {0} and the table alias in {1}.
      condition = tasksForUserByUserFormat.format(args);
    }
    else
    {
      Object[] args2 = {
        userIds,
        groupIds,
        prefix
      };
      // The by-team pattern gets users in {0}, groups in {1} and the alias in {2}.
      condition = tasksForUserByTeamFormat.format(args2);
    }
    return condition;
  }

  public static Element timingIntervalAvgDuration(
    String timingIntervalIds, String durationScale)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // durationScale is inserted as given, and the query runs against PERF_DB.
    Object[] args = {
        literal(timingIntervalIds),
        durationScale,
        getCurrentUserId()
    };

    return executeQuery(
      timingIntervalAvgDurationQueryFormat.format(args), PERF_DB);
  }

  public static Element timingIntervalDetails(
    String bpdIds, String timingIntervalId)
    throws SQLException, NamingException, IOException, AlraNoException
  {

    // "-1" leaves the interval restriction out entirely. Any other value adds an IN clause on
    // ti.timing_interval_id.
    Object[] args = {
        literal(bpdIds),
        "-1".equals(timingIntervalId) ? "" :
          "and ti.timing_interval_id in (" + literal(timingIntervalId) + ")",
        getCurrentUserId()
    };

    return executeQuery(timingIntervalDetailsQueryFormat.format(args), PERF_DB);
  }

  public static Element timingIntervalDurationTrend(
    String timingIntervalId, String bpdIds, String durationScale,
    String dmin, String dmax)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // One argument array serves both patterns, so the simple pattern is given the interval id in
    // {0} as well and has to be laid out with that slot.
    Object[] args = {
        literal(timingIntervalId),
        literal(bpdIds),
        durationScale,
        dmin,
        dmax,
        getCurrentUserId()
    };

    // A null, empty or "-1" interval id selects the simple pattern.
    if ((timingIntervalId == null) || "".equals(timingIntervalId) ||
        "-1".equals(timingIntervalId))
    {

      return executeQuery(
        timingIntervalDurationTrendSimpleQueryFormat.format(args), PERF_DB);

    }
    return executeQuery(
      timingIntervalDurationTrendQueryFormat.format(args), PERF_DB);
  }

  public static Element timingIntervalInstances(
    String bpdIds, String timingIntervalIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {

    // The same three "no interval" values pick the simple pattern. That pattern gets two
    // arguments, bpds and user, while the full pattern gets interval ids first, then bpds and
    // user.
    if ((timingIntervalIds == null) || "".equals(timingIntervalIds) ||
        "-1".equals(timingIntervalIds))
    {
      Object[] args = {
          literal(bpdIds),
          getCurrentUserId()
      };

      return executeQuery(
        timingIntervalInstancesSimpleQueryFormat.format(args), PERF_DB);

    }
    Object[] args = {
        literal(timingIntervalIds),
        literal(bpdIds),
        getCurrentUserId()
    };

    return executeQuery(
      timingIntervalInstancesQueryFormat.format(args), PERF_DB);
  }

  public static Element timingIntervalNameFromId(String tiName)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // The given value is quoted with literal() and placed in {0}, with the user id in {1}.
    return executeQuery(timingIntervalNameFromIdQueryFormat.format(new Object[] {
        literal(tiName),
        getCurrentUserId()
    }), PERF_DB);
  }

  public static Element timingIntervalsForProcess(ReportScriptable reportScriptable)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Reachable through invoke, because its only parameter is a ReportScriptable.
    String bpds = applyFilter(reportScriptable, "bpdIds", null);

    return executeQuery(timingIntervalsForProcessQueryFormat.format(new Object[] {
        literal(bpds),
        getCurrentUserId()
    }), PERF_DB);
  }

  public static Element userProcessListFromTasks(String userIds, String groupIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Both the user and group arguments accept the "name:ids" filter forms described above.
    Object[] args = {
      buildUserIdsFilter(userIds),
      buildGroupIdsFilter(groupIds),
      getCurrentUserId()
    };

    return executeQuery(processListFromTasksQueryFormat.format(args), PROC_DB);
  }

  @Deprecated
  public static Element userRoles(String userIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Only the deprecated user-roles pattern uses this.
    return executeQuery(userRolesQueryFormat.format(new Object[] {
        buildUserIdsFilter(userIds),
        getCurrentUserId()
    }), PROC_DB);
  }

  public static Element userTeamSize(String userIds, String groupIds)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // Same three-slot shape as userProcessListFromTasks, filled into the team-size pattern.
    Object[] args = {
      buildUserIdsFilter(userIds),
      buildGroupIdsFilter(groupIds),
      getCurrentUserId()
    };

    return executeQuery(userTeamSizeQueryFormat.format(args), PROC_DB);
  }

  public static Element slaForProcess(String bpdIds, String slaGuids)
    throws SQLException, NamingException, IOException, AlraNoException
  {
    // A null or blank slaGuids, or the exact text 'null' with its quotes, restricts by the process
    // ids instead of by SLA guid. The pattern gets only this one clause and no user id.
    Object[] args = {
        (slaGuids == null || slaGuids.trim().length() <= 0 || slaGuids.equals("'null'")) ?
            " and r.target_id in (" + literal(bpdIds) + ") " :
            " and sla.guid in (" + literal(slaGuids) + ") "
    };

    return executeQuery(
      slaForProcessQueryFormat.format(args), PROC_DB);
  }

  //------------------------------------------------------------------------
  private static String applyFilter(ReportScriptable reportScriptable,
    String filterName, String content)
  {
    // Delegates to the report scriptable's own filter function, which decides how the content is
    // used.
    return reportScriptable.jsFunction_applyFilter(filterName, content);
  }

  private static String applyFilter(ReportScriptable reportScriptable,
    String filterName, String content, String valueIfUndefined)
  {
    String value = applyFilter(reportScriptable, filterName, content);
    if ("undefined".equals(value))
    {
      value = valueIfUndefined;
    }
    return value;
  }

  private static Element executeQuery(String query, String jndiDBName)
    throws SQLException, NamingException, IOException
  {
    // Runs the whole result set through Queries.executeSQL on the named JNDI data source.
    return Queries.executeSQL(query, jndiDBName);
  }

  private static Element executeQuery(String query, String jndiDBName,
    int startRecord, int maxRecord)
      throws SQLException, NamingException, IOException
  {
    // Paging variant: startRecord and maxRecord are passed to Queries.executeQuery. Only
    // taskDetails uses it.
    return Queries.executeQuery(query, jndiDBName, startRecord, maxRecord);
  }

  private static String getFlowObjectIdsClause(
    String forFlowObjectIds, String columnExpr)
  {
    String flowObjectIdsClause = "";
    // forFlowObjectIds must not be null, because the StringTokenizer below needs a string. For
    // "7,9", the clause becomes "AND <column> in " followed by literalGroup's rendering of the two
    // tokens.
    if (!"-1".equals(forFlowObjectIds))
    {
      List flowObjectIds = CollectionBuilder.buildList(
          new StringTokenizer(forFlowObjectIds, ","));
      flowObjectIdsClause =
        "AND " + columnExpr + " in " +
          literalGroup(flowObjectIds, String.class);
    }

    return flowObjectIdsClause;
  }

  //---------------------------
  // Looks up the named report method and invokes it with the report as
  // its single argument.
  public static Element invoke(String methodName, ReportScriptable reportScriptable)
  {
    // First we get the method
    Class thisClass = PortalIntegrations.class;
    try
    {
      // getMethod needs a public method whose parameter list is exactly (ReportScriptable). Among
      // the methods shown, that means activitySummaryTable, taskSummaryByActivity and
      // timingIntervalsForProcess.
      Method m = thisClass.getMethod(methodName, reportParameterTypes);
      // The target is null because the report methods are static.
      return (Element)m.invoke(null, reportScriptable);
    }
    catch (Exception e)
    {
      logger.error("Exception invoking method '" + methodName + "'", e);
      // Every exception is reported under this message, including SQL or naming failures thrown
      // inside a method that was found. The caught exception is kept only in the log.
      throw new IllegalArgumentException(
        "Unrecognized method name '" + methodName + "'");
    }
  }

  public static String serialize(Element e) throws IOException
  {
    StringWriter sw = new StringWriter();
    XMLOutputter outputter = new XMLOutputter();
    // Raw format with a two-space indent. The XML is written into a StringWriter, and the
    // resulting text is returned.
    outputter.setFormat(org.jdom.output.Format.getRawFormat().setIndent("  "));
    outputter.output(e, sw);
    return sw.toString();
  }
}
