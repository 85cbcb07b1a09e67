/*
 * Contract for reading, updating and inserting a user's general preferences, and for checking
 * whether a user is available.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.UserDetails;

public interface UserDetailDAO {
    public UserDetails findGeneralPrefrenceByUserId(long userID); 
    public void upDateGeneralPrefrenceByUserId(long currentUserID, UserDetails userDetail);

    public void insertGeneralPrefrenceByUserId(long currentUserID, UserDetails userDetail);
    public boolean userAvailable(long currentUserID);
}
