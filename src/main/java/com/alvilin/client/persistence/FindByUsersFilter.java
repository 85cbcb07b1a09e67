/*
 * Plain mutable holder. Both ids are set by the constructor and can be replaced through the
 * setters. Nothing here checks them for null or compares them, so all matching on these ids
 * happens outside this class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter holding a user id and the id of the user being assumed */
public class FindByUsersFilter implements Filter 
{

    private ID<POType.User> userId;
    private ID<POType.User> userAssumeId;

    public FindByUsersFilter(ID<POType.User> userId, ID<POType.User> userAssumeId)
    {
        this.userId = userId;
        this.userAssumeId = userAssumeId;
    }
    
    public ID<POType.User> getUserId()
    {
        return userId;
    }

    public void setUserId(ID<POType.User> userId)
    {
        this.userId = userId;
    }

    public ID<POType.User> getUserAssumeId()
    {
        return userAssumeId;
    }

    public void setUserAssumeId(ID<POType.User> userAssumeId)
    {
        this.userAssumeId = userAssumeId;
    }
}
