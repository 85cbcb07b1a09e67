/*
 * Contract for checking whether a group exists and for loading a group by name or by id.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.Group;

public interface GroupDAO {
	
	public boolean isGroupExists(String groupName) throws DAOException;

    public Group findGroupByName(String groupName) throws DAOException;

    public Group findGroupByID(long groupId) throws DAOException;
}
