/*
 * Contract for storing, replacing, removing and listing the assumers recorded for a user,
 * including those granted to that user.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.UserAssumer;

import java.util.List;

public interface UserAssumerDAO {
    public boolean insertUserAssumer(UserAssumer userAssumer);
    
    public boolean deleteAllUserAssumerForUserID(long userID);

    public boolean updateUserAssumer(long currentUserID, UserAssumer[] userAssumer);

    public List findAssumersByUserID(long userID);
    
    public List findGrantedAssumersByUserID(long userID);
}
