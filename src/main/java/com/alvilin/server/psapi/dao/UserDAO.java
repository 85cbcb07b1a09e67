/*
 * Contract for looking up users by ID or by name, listing rest users, checking that a name exists
 * and updating a full name.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.User;

import java.util.Collection;

public interface UserDAO {

    public User findUserById(long userID) throws DAOException;

    public User findUserByName(String userName) throws DAOException;
    
    public Collection findAllRestUsers(long userID) throws DAOException;
    
    public void upDateUserFullName(long userID, String userName);
    
    public boolean isUserExists(String userName)throws DAOException;
}
