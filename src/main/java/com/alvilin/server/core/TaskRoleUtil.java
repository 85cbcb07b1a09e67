package com.alvilin.server.core;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.apache.log4j.Logger;

public class TaskRoleUtil {

	private static final Logger log = Logger.getLogger(TaskRoleUtil.class);

	/**
	 * Upper bound on the parent-chain walk, so a cycle in the group hierarchy ends the walk and
	 * does not loop forever.
	 */
	static final int MAX_ROLES_DEEP = 100;
	
	// groups every user belongs to; ignored when comparing roles
	static final String[] OBLIGATORY_USER_GROUPS = { "TWSecurityProviderUsers", "tw_allusers"};

	/**
	 * Both roles must be non-null, and getGroupId() must be non-null on role1.
	 */
	public static boolean isEqualsRoles(UserGroup role1, UserGroup role2) {
		return role1.getGroupId().equals(role2.getGroupId());
	}

	public static boolean isObligatoryGroup(String groupName) {
		for(int i=0; i<OBLIGATORY_USER_GROUPS.length; ++i) {
			if(OBLIGATORY_USER_GROUPS[i].equals(groupName)) return true;
		}
		return false;
	}
	
	public static boolean isObligatoryGroup(UserGroup userGroup) {
		return isObligatoryGroup(userGroup != null ? userGroup.getName() : (String) null);
	}
	
	/**
	 * Walks upward from role2 through its parent groups and returns true when role1 appears among
	 * role2's ancestors; obligatory groups never count as a match.
	 */
	public static boolean isSubParentOfRole(UserGroup role1, UserGroup role2, int maxDeep) {

		if(isEqualsRoles(role1, role2)) {
			// the same role is not its own parent
			return false;
		}
		
		int deep = 0;

		while(role1 != null && role2 != null) {

			// The loop allows maxDeep + 1 steps before giving up; a chain that deep counts as "not
			// a parent", not as an error.
			if(deep>maxDeep) {
				log.warn("Database may contain recursive roles' chain.");
				return false;
			}

			// skip twsecurituprovider.users, tw_allusers groups
			if(!isObligatoryGroup(role1) && !isObligatoryGroup(role2)) {
				// check if role1 is this ancestor of role2
				if(isEqualsRoles(role1, role2)) return true;
			}

			// Moves one level up; a missing parent id or a group not found ends the walk.
			role2 = role2.getParentGroupId() == null ? null : GroupCore.getGroup(role2.getParentGroupId());
			
			++deep;
		}
		
		return false;
	}

	/**
	 * whether the current user is a member of some parent group of the specified group
	 * @param userGroupId
	 * @return
	 * @throws AlraNoException
	 */
	public static boolean isCurrentUserManagerOfGroup(ID<POType.UserGroup> userGroupId) throws AlraNoException {
		return isUserManagerOfGroup(ID.getBigDecimal(getCurrentUserId()), userGroupId);
	}
	
	/**
	 * @param userId
	 * @param userGroupId
	 * @return
	 * @throws AlraNoException
	 */
	public static boolean isUserManagerOfGroup(BigDecimal userId, ID<POType.UserGroup> userGroupId) throws AlraNoException {

		int maxDeep = TaskRoleUtil.MAX_ROLES_DEEP;
		// Takes the absolute value, so a negative group id finds the same group as its positive
		// form; all digits of the id are kept.
		userGroupId = ID.get(POType.UserGroup, ID.getBigDecimal(userGroupId).abs());
		UserGroup role = GroupCore.getGroup(userGroupId);

		int deep = 0;
		while(role != null) {

			// The start group is skipped: the walk moves to its parent before checking, so
			// membership in the group itself never counts as managing it.
			role = (role.getParentGroupId() == null) ? null : GroupCore.getGroup(role.getParentGroupId());
			
			if(role != null) {
				if(deep>maxDeep) {
					log.warn("Database may contain recursive roles' chain.");
					return false;
				}
				
				// skip twsecurituprovider.users, tw_allusers groups
				if(!isObligatoryGroup(role)) {
					// check if the user is a member of this parent group
					if(isUserMemberOfGroup(userId, role.getGroupId())) return true;
				}
			}

			++deep;
		}
		
		return false;
	}
	
	/**
	 * @param role1
	 * @param role2
	 * @return true if role1 is a (direct or indirect) parent of role2
	 */
	public static boolean isSubParentOfRole(UserGroup role1, UserGroup role2) {
		return isSubParentOfRole(role1, role2, MAX_ROLES_DEEP);
	}
	
	public static List<UserGroup> listUserGroups(ID<POType.User> userID ) throws AlraNoException{
		return GroupCore.getUserGroupMemberships(userID);
	}
	
	
	/**
	 * @param taskId
	 * @return the role of the current user is the same one as task's or is a parent of the task's role
	 * @throws AlraNoException
	 */
	public static boolean userRoleIsTheSameOrParentOfTaskRole(ID<POType.Task> taskId) throws AlraNoException {
		return TaskRoleUtil.userRoleIsTheSameOrParentOfTaskRole(getCurrentUserId(), taskId);
	}
	
	/**
	 * determine if a user is assigned to task
	 * @param task
	 * @return
	 * @throws AlraNoException 
	 */
	public static boolean isCurrentUserAssignedToTask(Task task) throws AlraNoException {
		return isUserAssignedToTask(task, ID.getBigDecimal(getCurrentUserId()));
	}

	/**
	 * detemine if a user is assigned to task
	 * @param task
	 * @param userId
	 * @return
	 * @throws AlraNoException
	 */
	public static boolean isUserAssignedToTask(Task task, BigDecimal userId) throws AlraNoException {
		boolean result = false;
		// A task with no assigned user is never assigned to anyone, so this returns false.
		BigDecimal taskUserID = ID.getBigDecimal(task.getUserId());
		if (taskUserID != null) {
			// BigDecimal.equals also compares scale, so 5 and 5.0 do not match.
			result = taskUserID.equals(userId);
		}
		return result;
	}

	/**
	 * @param userId
	 * @param taskId
	 * @return the role of the user is the same one as task's or is a parent of the task's role
	 * @throws AlraNoException
	 */
	public static boolean userRoleIsTheSameOrParentOfTaskRole(ID<POType.User> userId, ID<POType.Task> taskId ) throws AlraNoException {

		Task task = TaskUtil.getTask(taskId);
		UserGroup taskUserGroup = GroupCore.getGroup(task.getGroupId());
		// A task with no group, or with a group not found, is never visible through roles.
		if( taskUserGroup == null )
			return false;
		
		List<UserGroup> userGroups = listUserGroups(userId);
		
		// Always true here, since the null case returned above.
		if(taskUserGroup != null) {
			// check if the task's group is parent or same role as any role of the user
			// e.g. headManager user-group CONTAINS userExp user-group so tasks assigned to the first are also assigned to the latter
			for( UserGroup userGroup : userGroups ){
				if( !TaskRoleUtil.isObligatoryGroup( userGroup ) )
					if( TaskRoleUtil.isEqualsRoles( userGroup, taskUserGroup )
						|| TaskRoleUtil.isSubParentOfRole( userGroup, taskUserGroup ) )
						return true;
			}
		}
		
		return false;
	}

	private static ID<POType.User> getCurrentUserId() throws AlraNoException {
		return SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
	}

	/**
	 * @param taskId
	 * @return the role of the current user is the same one as a role of the user of the task or is a parent of it
	 * @throws AlraNoException
	 */
	public static boolean userRoleIsTheSameOrParentOfTaskUserRole(ID<POType.Task> taskId) throws AlraNoException {
		return TaskRoleUtil.userRoleIsTheSameOrParentOfTaskUserRole(getCurrentUserId(), taskId);
	}

	/**
	 * @param userId
	 * @param taskId
	 * @return the role of the user is the same one as a role of the user of the task or is a parent of it
	 * @throws AlraNoException
	 */
	public static boolean userRoleIsTheSameOrParentOfTaskUserRole(ID<POType.User> userId, ID<POType.Task> taskId) throws AlraNoException {

		Task task = TaskUtil.getTask(taskId);
		UserInfo taskUserInfo = UserCore.getUserInfoObject(task.getUserId());
		if( taskUserInfo == null )
			return false;
		
		List<UserGroup> taskUserRoles = listUserGroups(taskUserInfo.getUserId());
		// The current user's side also includes child roles of their direct roles, so a match
		// through a child role already counts here.
		List<UserGroup> curUserRoles = GroupCore.getUsersDirectRolesGroupsAndChildRoles(userId);
				
		// check if any role of the task's user is the same as or a child of any role of the user
		for( UserGroup taskUserRole : taskUserRoles ){
			if( !TaskRoleUtil.isObligatoryGroup( taskUserRole ) )
				for( UserGroup curUserRole : curUserRoles ){
					if( !TaskRoleUtil.isObligatoryGroup( curUserRole ) )
						if( TaskRoleUtil.isEqualsRoles( curUserRole, taskUserRole )
							|| TaskRoleUtil.isSubParentOfRole( curUserRole, taskUserRole ) )
							return true;
				}
		}
		
		return false;
	}
	
	/**
	 * @param userId
	 * @return true if this is me
	 * @throws AlraNoException
	 */
	public static boolean isItMe(ID<POType.User> userId) throws AlraNoException {
		return getCurrentUserId().equals(userId);
	}

	/**
	 * @param userId
	 * @return true if the given user has a role that is one of the current user's roles or a child of one of them
	 * @throws AlraNoException
	 */
	public static boolean isUserInMyOrInChildrenRoles(ID<POType.User> userId) throws AlraNoException {
		
		// Compares the current user's memberships with the other user's; a shared role counts as
		// well as a role below one of the current user's roles.
		List<UserGroup> curUserRoles = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserGroupMemberships(null);
		List<UserGroup> anotherUserRoles = listUserGroups(userId);
		
		// check if the user is in one of the user's roles or child roles
		for( UserGroup anotherUserRole : anotherUserRoles ){
			if( !TaskRoleUtil.isObligatoryGroup( anotherUserRole ) )
				for( UserGroup curUserRole : curUserRoles ){
					if( !TaskRoleUtil.isObligatoryGroup( curUserRole ) )
						if( TaskRoleUtil.isEqualsRoles( curUserRole, anotherUserRole )
							|| TaskRoleUtil.isSubParentOfRole( curUserRole, anotherUserRole ) )
							return true;
				}
		}
		
		return false;
	}
	
	/**
	 * @param userId
	 * @return true if the given user is in some child role of the current user
	 * @throws AlraNoException
	 */
	public static boolean isUserInChildrenRoles(ID<POType.User> userId) throws AlraNoException {
		
		List<UserGroup> curUserRoles = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserGroupMemberships(null);
		List<UserGroup> anotherUserRoles = listUserGroups(userId);
		
		// check if the user is in one of the current user's child roles
		for( UserGroup anotherUserRole : anotherUserRoles ){
			if( !TaskRoleUtil.isObligatoryGroup( anotherUserRole ) )
				for( UserGroup curUserRole : curUserRoles ){
					if( !TaskRoleUtil.isObligatoryGroup( curUserRole ) )
						if( TaskRoleUtil.isSubParentOfRole( curUserRole, anotherUserRole ) )
							return true;
				}
		}
		
		return false;
	}

	/**
	 * @param role
	 * @return true if the role is a role of the current user, or child of some of its roles
	 * @throws AlraNoException
	 */
	public static boolean isRoleMineOrChildren(UserGroup role) throws AlraNoException {

		// Obligatory groups are never reported as owned, since every user would match them.
		if(isObligatoryGroup(role)) return false;
		
		List<UserGroup> curUserRoles = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserGroupMemberships(null);
		
		for( UserGroup curUserRole : curUserRoles ){
			if( !TaskRoleUtil.isObligatoryGroup( curUserRole ) )
				if( TaskRoleUtil.isEqualsRoles( curUserRole, role )
					|| TaskRoleUtil.isSubParentOfRole( curUserRole, role ) )
					return true;
		}	
		
		return false;
	}

	public static boolean isRoleMineOrChildren(ID<POType.UserGroup> roleId) throws AlraNoException {
		UserGroup role = GroupCore.getGroup(roleId);
		return (role != null) && isRoleMineOrChildren(role);
	}

	/**
	 * detemine if a user is member of a given group
	 * @param userId
	 * @param userGroupId
	 * @return
	 */
	public static boolean isUserMemberOfGroup(BigDecimal userId, ID<POType.UserGroup> userGroupId) {
		// Same absolute value as in isUserManagerOfGroup, so both look up the
		// group by the same id.
		List<BigDecimal> groupMemberIds = GroupCore.getGroupMemberIds(ID.getBigDecimal(userGroupId).abs());
		return groupMemberIds.contains(userId);
	}
	
}
