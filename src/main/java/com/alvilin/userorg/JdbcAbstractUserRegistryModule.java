/*
 * Answers registry queries by delegating to the TWInternalSecurityProvider singleton. The
 * exception is the current username, which is fixed when the object is built. Descriptions are
 * read from the provider's info maps.
 */
package com.alvilin.userorg;

import com.alvilin.security.TWInternalSecurityProvider;

import java.util.Map;

import javax.ejb.EJBContext;

public abstract class JdbcAbstractUserRegistryModule implements AppServerUserRegistryInterface {

	private String currentUsername;

	/**
	 * The username given here is returned by every getCurrentUsername call, whatever EJBContext is
	 * passed.
	 */
	protected JdbcAbstractUserRegistryModule(String currentUsername) {
		this.currentUsername = currentUsername;
	}

	public void	initUserRegistryModule(Map options) {
	}

	/**
	 * Returns a fixed id for every subclass, unlike the manager, which reports its runtime class.
	 */
	public String getModuleID() {
		return "com.alvilin.security.provider.authentication.jdbc.TWInternalLoginModuleImpl";
	}

	public String getCurrentUsername(EJBContext context) {
		return currentUsername;
	}

	public String[] getAllUsers() {
		return TWInternalSecurityProvider.getInstance().getAllUsers();
	}

	/**
	 * Uses the "Full Name" entry of the user info map. Null is returned when the map or that entry
	 * is missing.
	 */
	public String getPrincipalDescription(String principalName) {
		Map<String, Object> map = TWInternalSecurityProvider.getInstance().getUserInfo(principalName);
		if (map != null) {
			String userName = (String) map.get("Full Name");
			if (userName != null)
				return userName;
		}
		return null;
	}

	public String[] getRoleMembers(String roleName) {
		return TWInternalSecurityProvider.getInstance().getAllGroupMembers(roleName);
	}

	public String[] getUserMemberOf(String principalName) {
		return TWInternalSecurityProvider.getInstance().getAllUsersGroups(principalName);
	}

	/**
	 * Only the filter is passed to the provider; limit is not forwarded, so the result size
	 * depends on the provider alone.
	 */
	public String[] getUsersWithFilter(String filter, int limit) {
		return TWInternalSecurityProvider.getInstance().getUsersWithFilter(filter);
	}

	/**
	 * Uses the "Description" entry of the group info; null when the group info or that entry is
	 * absent.
	 */
	public String getRoleDescription(String roleName) {
		Map<String, Object> map = TWInternalSecurityProvider.getInstance().getGroupInfo(roleName);
		if (map != null) {
			String description = (String) map.get("Description");
			if (description != null)
				return description;
		}
		return null;
	}

	public String[] getAllRoles() {
		return TWInternalSecurityProvider.getInstance().getAllGroups();
	}

	public boolean roleExists(String roleName) {
		return TWInternalSecurityProvider.getInstance().groupExist(roleName);
	}

	public boolean userExists(String principalName) {
		return TWInternalSecurityProvider.getInstance().userExist(principalName);
	}
}
