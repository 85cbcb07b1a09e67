/*
 * Static entry point for finding, creating and listing user groups and their memberships. A group
 * is looked up by name in GroupInfoCache, then in the persistent store, and is created only when a
 * role of that name exists in UserOrgModule or the caller skips that check. Lookups by id also go
 * through the cache, via getGroup. Membership data comes from DAOs and JDBC templates fetched from
 * the Registry on every call, and ids are turned into UserGroup objects through getGroup.
 * Membership writes reset the "GroupMembers" cache only when the DAO reports true. The
 * name-listing methods leave out groups of type 0, the type given to every group created here.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.cache.GroupInfoCache;
import com.alvilin.server.core.cache.GroupMemberCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.GroupGroupMemberDAO;
import com.alvilin.server.ejb.persistence.dao.UserGroupMemberDAO;
import com.alvilin.server.ejb.security.RegularGroupsFilter;
import com.alvilin.userorg.UserOrgModule;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public final class GroupCore
{
   private static final Category logCat =  Logger.getLogger(GroupCore.class.getName());
   /**
    * Fetched from the Registry once, when the class is initialised, and then shared by every reset
    * call below.
    */
   private static ServerCacheManager cacheManager = Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);
   /**
    * Read once at class initialisation; it supplies the SQL that
    * getUsersDirectRolesGroupsAndChildRoles runs.
    */
   public static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

   /**
    * Passes skipCheck as false, so a missing group is created only when UserOrgModule knows a role
    * with the same name.
    */
   public static UserGroup getOrCreateGroup(final String groupName) throws AlraNoException {
      return getOrCreateGroup(groupName,false);
   }

   /**
    * Looks in three places in turn: the name-keyed cache, then the factory's findByName, then
    * creation. It returns null when neither place has the group and the role check fails. Example:
    * "Managers" is neither cached nor stored but exists as a role, so a new type 0 group is saved,
    * cached and returned.
    */
   public static UserGroup getOrCreateGroup(final String groupName, boolean skipCheck) throws AlraNoException {
      UserGroup group = GroupInfoCache.getInstance().getCacheData(groupName);

      if (group == null)
      {
         group = UserGroupFactory.getInstance().findByName(groupName);
         if (group == null) 
         {  
            // With skipCheck true the group is created even when no role of that name exists.
            if (skipCheck || UserOrgModule.getInstance().roleExists(groupName)) {
               group = new UserGroup();
               group.setName(groupName);
               // Every group created here gets type 0, which the listing methods below treat as
               // having no listable members.
               group.setGroupType(0);
               group.setDescription(UserOrgModule.getInstance().getRoleDescription(groupName));
               group.setDisplayName(groupName);
               try {
                  // The log line below reads the id after save, and the cache entry is added only
                  // after save succeeds.
                  UserGroupFactory.getInstance().save(group);
                  if (logCat.isInfoEnabled())
                  {
                     logCat.info("Created new groupId = " + group.getId() + " for " + groupName);
                  }
                  // Caching the new group lets the next getOrCreateGroup for this name return from
                  // the cache without reaching the factory.
                  GroupInfoCache.getInstance().addCacheData(group);
               } catch (DataIntegrityViolationException e) {
                  // When save breaks a data integrity rule, the cache is read again. A group found
                  // there is returned instead. If none is found, the violation is rethrown wrapped
                  // in AlraNoException.
                  group = GroupInfoCache.getInstance().getCacheData(groupName);
                  if (group == null) {
                     throw AlraNoException.asAlraNoException(e);
                  }
               }
            }
         }
      }

      return group;
   }

   public static UserGroup getGroup(BigDecimal groupId) {
      // Wraps the raw decimal in a typed UserGroup id and uses the id-based lookup.
      return getGroup(ID.get(POType.UserGroup, groupId));
   }

   /**
    * Only ids above zero reach the cache. A null, zero or negative id returns null without
    * touching the cache; for example, id -5 gives null.
    */
   public static UserGroup getGroup(ID<POType.UserGroup> groupId)
   {
		//avoiding the new grp id with -ve value
		if ((groupId != null) && (ID.getBigDecimal(groupId).longValue())>0) {
        	return GroupInfoCache.getInstance().getCacheData(groupId);
      }
		else {
		return null;
	}
   }

   /**
    * Clears both the id-keyed and the name-keyed entries, because getGroup reads by id and
    * getOrCreateGroup reads by name. Clearing only one would leave the other key serving the old
    * group.
    */
   public static void resetCache(ID<POType.UserGroup> groupId, String groupName) {
      GroupInfoCache.getInstance().resetCache(groupId);
      GroupInfoCache.getInstance().resetCache(groupName);
   }

   public static void resetCache() {
      // Resets the whole group info cache through the shared manager, identified by the cache's
      // own name.
      cacheManager.doReset(GroupInfoCache.getInstance().getName());
   }

   public static void setUserGroupMembership(ID<POType.User> userId, Collection<ID<POType.UserGroup>> gids) {
      final UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
      // Gives the user exactly the listed group ids through the DAO. The member cache is reset
      // only when the DAO returns true.
      if (dao.setUserGroupMembership(userId,gids)) {
         cacheManager.doReset("GroupMembers");
      }

   }

   public static void setGroupMembers(ID<POType.UserGroup> groupId, Collection<ID<POType.User>> userIds) {
      UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
      // The reverse direction: replaces the user members of one group. It resets the same cache
      // under the same condition.
      if (dao.setGroupMembers(groupId,userIds)) {
         cacheManager.doReset("GroupMembers");
      }
   }

   public static List<String> getOtherGroupNames() throws AlraNoException {
      SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
      // Lists the names of groups of types 1 to 4 only, so type 0 groups never appear; column 1 of
      // each row is mapped to a String.
      return jdbc.query("select group_name from lsw_usr_grp_xref where group_type in (?,?,?,?)",
                                                                RowMappers.stringExtractor(1),
                                                                new Object[] {1, 2, 3, 4});
   }
   
   /**
    * Gets all the usernames of the members of the named group.
    * Groups of type 0 yield an empty list.
    * 
    * @param groupName
    * @return A list of pairs<username, flag>, without duplicates
    * @throws AlraNoException
    */
   public static List<Pair<String, Boolean>> getAllAlranoUsernameInGroup(String groupName) throws AlraNoException {
      // Runs through getOrCreateGroup, so asking about a role that has no stored group creates a
      // type 0 group and then returns an empty list.
      UserGroup group = getOrCreateGroup(groupName);
      // An unknown name, a group with no type, or a type 0 group gives an empty list before the
      // DAO is asked.
      if (group == null || (group.getGroupType() == null) || (group.getGroupType().intValue() == 0)) {
         return CollectionsFactory.newArrayList();
      }
      
      List<Pair<ID<POType.User>, Boolean>> participants = getAllUsersMembersInGroup(group.getGroupId());
      List<Pair<String, Boolean>>names = CollectionsFactory.newArrayList();
      // Each member id becomes a username through UserCore. Duplicates are dropped through Pair
      // equality and a linear contains check, so the cost grows with the square of the member
      // count.
      for (Pair<ID<POType.User>, Boolean> userPair : participants) { 
         ID<POType.User> userId = userPair.getFirst(); 
         String name = UserCore.getUsername(userId);
         Pair <String, Boolean> pair = Pair.<String, Boolean>create(name, userPair.getSecond());
         if (!names.contains(pair)) {
            names.add(pair);
         }
      }
      
      return names;
   }
   
   /**
    * Gets all the group names of the member groups of the named group.
    * Groups of type 0 yield an empty list.
    * 
    * @param groupName
    * @return A list of pairs<groupname, flag>, without duplicates
    * @throws AlraNoException
    */
   public static List<Pair<String, Boolean>> getAllGroupsInGroup(String groupName) throws AlraNoException {
      // Same entry checks as getAllAlranoUsernameInGroup, including creating a missing group for
      // an existing role.
      UserGroup group = getOrCreateGroup(groupName);
      if (group == null || (group.getGroupType() == null) || (group.getGroupType().intValue() == 0)) {
         return CollectionsFactory.newArrayList();
      }
      
      // Member groups and their flags come from the group-group DAO. Names come from getGroupName,
      // which gives null for an id the cache cannot resolve.
      List<Pair<ID<POType.UserGroup>, Boolean>> membersGroups = getAllGroupMembersInGroup(group.getGroupId());     
      List<Pair<String, Boolean>>names = CollectionsFactory.newArrayList();
      for (Pair<ID<POType.UserGroup>, Boolean> groupPair : membersGroups) { 
         ID<POType.UserGroup> groupId = groupPair.getFirst();
         String name = getGroupName(groupId);
         Pair <String, Boolean> pair = Pair.<String, Boolean>create(name, groupPair.getSecond());
         // Duplicates are dropped the same way as for user names, keeping the first occurrence and
         // the DAO's order.
         if (!names.contains(pair)) {
            names.add(pair);
         }
      }
      
      return names;
   }

	public static List<UserGroup> getManagedTeamRoles(ID<POType.UserGroup> parentGroupId) throws AlraNoException {
		SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);

		// Selects every group whose parent_group_id equals the given id. The id is bound as a
		// BigDecimal.
		List<ID<POType.UserGroup>> managedTeamRoleIds = jdbc.query("select g.group_id from lsw_usr_grp_xref g where g.parent_group_id = ?",
		                                                           RowMappers.typedIdExtractor(POType.UserGroup, 1),
		                                                           new Object[] { ID.getBigDecimal(parentGroupId) });

		List<UserGroup> managedTeamRoles = CollectionsFactory.newArrayList();
		// Each child id is resolved through getGroup, so the result follows the query's order and
		// holds cached group objects.
		for (ID<POType.UserGroup> groupId : managedTeamRoleIds) {
			managedTeamRoles.add(getGroup(groupId));
		}
		return managedTeamRoles;
	}

	/* Gets all AlraNo users which are members of the input group. */
   private static List<Pair<ID<POType.User>,Boolean>> getAllUsersMembersInGroup(ID<POType.UserGroup> groupId) throws AlraNoException {
      // A null group id returns an empty list without calling the user-group DAO.
      if (groupId != null)
      {
         UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
         return dao.findAllAlranoMembers(groupId ); 
      }
      return CollectionsFactory.newArrayList();
   }
   private static List<Pair<ID<POType.UserGroup>,Boolean>> getAllGroupMembersInGroup(ID<POType.UserGroup> groupId) throws AlraNoException {
      // Same null handling, but the members come from the group-group DAO.
      if (groupId != null)
      {
         GroupGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);
         return dao.getAllMembers(groupId);
      }
      return CollectionsFactory.newArrayList();
   }
   
   /**
    * Get the group memberships for a user
    * @param userName - the user for which the group memberships are required
    * @return the names of the groups the user belongs to, excluding groups of type 0
    * @throws AlraNoException on any errors
    */
   public static List<Pair<String,Boolean>> getUserAlranoGroupMemberships(String userName) throws AlraNoException {
      // The user is resolved, or created, through UserCore by name before the memberships are read
      // by id.
      ID<POType.User> userId = UserCore.getOrCreateUserInfoObject(userName).getUserId();
      List<Pair<ID<POType.UserGroup>,Boolean>> groupIds = getUserGroupMembershipIds(userId);
      
      // Sized for every membership. Type 0 groups are skipped, so the list can end up shorter.
      List<Pair<String,Boolean>>  groups = CollectionsFactory.newArrayList(groupIds.size());
      for (Pair<ID<POType.UserGroup>,Boolean> entry : groupIds) {
         UserGroup userGroup = getGroup(entry.getFirst());
         // Only groups of type 0 are skipped; a group with no type set is kept.
         if (userGroup.getGroupType() != null && userGroup.getGroupType().intValue() == 0) {
            continue;
         }
         groups.add(Pair.<String,Boolean>create(userGroup.getGroupName(),entry.getSecond() ));
      }
      return groups;
   }
   /**
    * Gets the ids of the groups the user belongs to
    * @param userId
    * @return
    * @throws AlraNoException
    */
   public static List<Pair<ID<POType.UserGroup>,Boolean>> getUserGroupMembershipIds(ID<POType.User> userId) throws AlraNoException {
      // A null user id returns an empty list without calling the DAO.
      if (userId != null)
      {
         UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
         return dao.findAllGroups(userId);
      }
      return CollectionsFactory.newArrayList();
   }
   
   public static List<Pair<ID<POType.UserGroup>,Boolean>> getUserSecurityGroupMembershipIds(ID<POType.User> userId) throws AlraNoException {
      if (userId != null)
      {
         UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
         // Same shape as getUserGroupMembershipIds, but asks the DAO for security groups only.
         return dao.findAllSecurityGroups(userId);
      }
      return CollectionsFactory.newArrayList();
   }
   
   /**
    * Gets the groups the user belongs to
    * @param userId
    * @return
    * @throws AlraNoException
    */
   public static  List<UserGroup> getUserGroupMemberships(ID<POType.User> userId) throws AlraNoException
   {
      // Each membership id is turned into its cached group, and the flag in the pair is dropped.
      List<Pair<ID<POType.UserGroup>,Boolean>> groupIds = getUserGroupMembershipIds(userId);

      List<UserGroup> groups = CollectionsFactory.newArrayList(groupIds.size());
      for (Pair<ID<POType.UserGroup>,Boolean> groupId : groupIds) {
         groups.add(getGroup(groupId.getFirst()));
      }

      return groups;
   }

   /**
    * Returns groups (user roles) for a user, as selected by the portal's
    * configured user roles and child roles query.
    *
    * @see #getUserGroupMemberships(ID)
    *
    * @param userId
    * @return Groups - user roles for a given user id
    * @throws AlraNoException
    */
   public static  List<UserGroup> getUsersDirectRolesGroupsAndChildRoles(ID<POType.User> userId) throws AlraNoException {
      final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
      // The configured query gets the user id bound twice. Column 1 of each row is a group id that
      // is resolved through getGroup.
      return jdbc.query(portalConfig.getSelectUserRolesAndChildRoles(), new ParameterizedRowMapper<UserGroup>() {
         public UserGroup mapRow(ResultSet rs, int row) throws SQLException {
            ID<POType.UserGroup> groupId = ID.get(POType.UserGroup, rs.getBigDecimal(1));
            return GroupCore.getGroup(groupId);
         }
      }, new Object[]{ID.getBigDecimal(userId), ID.getBigDecimal(userId)});
   }
   
   /**
    * Gets the security groups the user belongs to
    * @param userId
    * @return
    * @throws AlraNoException
    */
   public static  List<UserGroup> getUserSecurityGroupMemberships(ID<POType.User> userId) throws AlraNoException
   {
      // Same as getUserGroupMemberships, but over the security group ids.
      List<Pair<ID<POType.UserGroup>,Boolean>> groupIds = getUserSecurityGroupMembershipIds(userId);

      List<UserGroup> groups = CollectionsFactory.newArrayList(groupIds.size());
      for (Pair<ID<POType.UserGroup>,Boolean> groupId : groupIds) {
         groups.add(getGroup(groupId.getFirst()));
      }

      return groups;
   }

   /**
    * Returns the user member ids cached for the specified group
    * @param groupId
    * @return
    */
   public static List<BigDecimal> getGroupMemberIds(BigDecimal groupId)
   {
      // Reads the "user" list from the member map of the group.
      return accessGroupMemberCache(groupId, "user");
   }
   public static List<BigDecimal> getAllGroupGroupMemberIds(ID<POType.UserGroup> groupId)
   {
      return accessGroupMemberCache(ID.getBigDecimal(groupId), "group");
   }
   public static List<BigDecimal> getDirectUserGroupMemberIds(ID<POType.UserGroup> groupId)
   {
      return accessGroupMemberCache(ID.getBigDecimal(groupId), "directUser");
   }

   public static List<BigDecimal> getDirectGroupGroupMemberIds(ID<POType.UserGroup> groupId)
   {
      return accessGroupMemberCache(ID.getBigDecimal(groupId), "directGroup");
   }

   private static List<BigDecimal> accessGroupMemberCache(BigDecimal id, String type)
   {
      // Resolves the group first, so a null, zero or negative id gives an empty list. Otherwise
      // the member map is read by group name and the list under the given key is returned: "user",
      // "group", "directUser" or "directGroup".
      UserGroup userGroup = getGroup(id);

      if (userGroup != null) {
         final Map<String, List<BigDecimal>>  allMembers = GroupMemberCache.getInstance().getCacheData(userGroup.getName());
         return allMembers.get(type);
      }
      return CollectionsFactory.newArrayList();
   }
   
   public static List<BigDecimal> getGroupMemberIds(ID<POType.UserGroup> groupId)
   {
      // Converts the typed id to a decimal and reads the "user" list.
      return getGroupMemberIds(ID.getBigDecimal(groupId));
   }

   
   public static String getGroupName(ID<POType.UserGroup> groupId)
   {
      // Gives null for an id that getGroup cannot resolve, including non-positive ids.
      final UserGroup userGroup = getGroup(groupId);
      String result = null;
      if (userGroup != null) {
         result = userGroup.getName();
      }

      return result;
   }
   public static String getDisplayGroupName(ID<POType.UserGroup> groupId)
   {
      final UserGroup group = getGroup(groupId);
      
      if (group != null) {
         return group.getDisplayName();
      }
      
      // Returns the fixed text "Unknown" instead of null, so callers can show the result directly.
      return "Unknown";
   }
   
   public static List<UserGroup> getAllGroups() throws AlraNoException {
      // A null filter is not a RegularGroupsFilter, so every group is returned.
      return getGroups(null);
   }

   /**
    * Get all groups
    * @param filter
    * @return list of all groups 
    * @throws AlraNoException
    */
   public static List<UserGroup> getGroups(Filter filter) throws AlraNoException {
      List<UserGroup> groups = CollectionsFactory.newArrayList();
      // One group per role known to UserOrgModule. Each goes through getOrCreateGroup, so listing
      // can save groups that did not yet exist.
      List<String> names = UserOrgModule.getInstance().getAllRoles();
      
      for (String name : names) {
         groups.add(getOrCreateGroup(name));
      }

      // Only a RegularGroupsFilter narrows the list; any other filter is ignored. It removes types
      // 1, 2 and 4 in place. Example: types [0, 1, 3, 4] become [0, 3].
      if (filter instanceof RegularGroupsFilter) {
         CollectionsFactory.filterCollectionInPlace(groups, new UnaryPredicate<UserGroup>()
         {
            public boolean execute(UserGroup group)
            {
               return group.getGroupType().intValue() != 2 &&
                      group.getGroupType().intValue() != 1 &&
                      group.getGroupType().intValue() != 4;
            }
         });
      }

      return groups;
   }
   public static boolean userGroupExists(String groupName)
   {
      final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
      // Counts rows with exactly this name straight from the table, without the group caches. It
      // returns true for one or more rows.
      int count = jdbc.queryForInt("select count(*) from lsw_usr_grp_xref where group_name = ?", new Object[] {groupName});

      return count > 0;
   }

   public static  List<ID<POType.UserGroup>> getAllContainerRoles(ID<POType.UserGroup> group) throws AlraNoException
   {
      GroupGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);
      // Hands the group to the group-group DAO's getAllAscendant, which returns the group ids.
      return dao.getAllAscendant(group);
   }
}
