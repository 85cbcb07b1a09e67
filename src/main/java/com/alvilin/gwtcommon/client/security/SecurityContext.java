/*
 * Carries the current principal and its set of repository permissions as one serializable value,
 * which AuthorizationUtils.checkRepositoryPermission queries by set membership. The no-argument
 * constructor leaves both fields null, so they must be set before that check or toString runs.
 */
package com.alvilin.gwtcommon.client.security;

import com.alvilin.gwtcommon.client.clientObjects.ClientPermission;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.io.Serializable;
import java.util.Set;

public class SecurityContext implements Serializable {
	private ClientPrincipal currentUser;
	private Set<ClientPermission> repoPermissions;
	
	/**
	 * constructor for GWT Serializable interface
	 */
	public SecurityContext() 
	{
	}

	/**
	 * constructor
	 * 
	 * @param user
	 * @param repoPermissions
	 */
	public SecurityContext(ClientPrincipal user, Set<ClientPermission> repoPermissions)
	{
		this.currentUser = user;
		// The set is kept by reference, so later changes made by the caller show through
		// getRepoPermissions.
		this.repoPermissions = repoPermissions;
	}

	/**
	 * @return the repoPermissions
	 */
	public Set<ClientPermission> getRepoPermissions() 
	{
		return repoPermissions;
	}

	/**
	 * @param repoPermissions the repoPermissions to set
	 */
	public void setRepoPermissions(Set<ClientPermission> repoPermissions) 
	{
		this.repoPermissions = repoPermissions;
	}
	
	/**
	 * @return the currentUser
	 */
	public ClientPrincipal getCurrentUser() 
	{
		return currentUser;
	}

	/**
	 * @param currentUser the currentUser to set
	 */
	public void setCurrentUser(ClientPrincipal currentUser) 
	{
		this.currentUser = currentUser;
	}
	
	@Override
	public String toString() 
	{
		// Builds text like "User: u" then "Permissions: a b"; a null user or set throws
		// NullPointerException here.
		StringBuilder builder = new StringBuilder();
		builder.append("User: ");
		builder.append(currentUser.toString());
		builder.append("\nPermissions:");
		for (ClientPermission p : repoPermissions)
		{
			builder.append(" ");
			builder.append(p.toString());
		}
		return builder.toString();
	}
}
