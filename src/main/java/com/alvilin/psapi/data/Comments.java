/*
 * Holds one process instance comment as serializable bean state: each getter returns exactly what
 * its setter stored, with no checks or conversion. The COL_ names are plain strings; nothing in
 * this class links a constant to a field, so whoever reads a row keeps that match.
 */
package com.alvilin.psapi.data;

/**
 * A comment on a process instance. The COL_ constants are the columns of LSW_BPD_INSTANCE_COMMENT.
 */
public class Comments implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String COL_COMMENT_ID = "COMMENT_ID";
    public static final String COL_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COL_USER_ID = "USER_ID";
    public static final String COL_COMMENT = "COMMENT";
    public static final String COL_DATE_TIME = "DATE_TIME";
    /**
     * The long ids start at 0, so an id that was never set looks the same as an id of 0.
     */
    private long commentID;
    private long bpdIntanceID;
    private long userID;
    private String comment;
    /**
     * The setter keeps the given Date object and the getter hands the same object back, so
     * changing that Date afterwards changes this comment's time.
     */
    private java.util.Date dateTime;

    public long getCommentID()
    {
        return commentID;
    }

    public void setCommentID(long commentID)
    {
        this.commentID = commentID;
    }

    public long getBpdIntanceID()
    {
        return bpdIntanceID;
    }

    public void setBpdIntanceID(long bpdIntanceID)
    {
        this.bpdIntanceID = bpdIntanceID;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public java.util.Date getDateTime()
    {
        return dateTime;
    }

    public void setDateTime(java.util.Date dateTime)
    {
        this.dateTime = dateTime;
    }

}
