package com.alvilin.data;

import com.alvilin.core.UserInfo;

import java.util.Date;

/**
 * A user another user may act as (or has granted access to), with the period of the grant. A
 * null date leaves that side of the period open.
 */
public class AssumeUserInfo extends UserInfo
{
    /**
     * Fixed so that serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private Date fromDate;
    private Date toDate;

    /**
     * Both dates start null, so a new instance has a period open on both sides.
     */
    public AssumeUserInfo()
    {
    }

    /**
     * Stores the full name as the user's "Full Name" attribute, which getFullname reads.
     */
    public void setFullname(String fullname)
    {
        getUserData().put(ATTRIBUTE_FULL_NAME, fullname);
    }

    public Date getFromDate()
    {
        return fromDate;
    }

    public void setFromDate(Date fromDate)
    {
        this.fromDate = fromDate;
    }

    public Date getToDate()
    {
        return toDate;
    }

    public void setToDate(Date toDate)
    {
        this.toDate = toDate;
    }
}
