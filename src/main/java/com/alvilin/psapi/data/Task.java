/*
 * Holds one task as a mutable JavaBean: an instance is made with the default constructor, filled
 * through its setters and read back through its getters. A few methods derive an answer from the
 * stored state instead of returning a field. getParticipantName reuses the assigned user name.
 * isAlert, isHelpRequest and isOpen test the status string against TWConstants values, and
 * isRunEnabledForUser compares the assigned user name with a caller's name. Nothing is
 * synchronized, so an instance shared across threads needs locking outside this class.
 */
package com.alvilin.psapi.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * A task as the portal lists it (inbox, process details, comments). The COL_ constants are the
 * result columns TaskDAOImpl reads it from.
 */
public class Task implements java.io.Serializable
{
    /**
     * Fixed at 1, so Java serialization accepts streams written before a compatible change to the
     * fields; raise it only when old streams must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are compile-time String constants, so the compiler copies their values into every
     * class that reads them. After changing a value, recompile those classes too, or they keep
     * reading the old column name.
     */
    public static final String COL_ASSUMER_ID = "ASSUMER_ID";
    public static final String COL_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COL_CLOSE_BY = "CLOSE_BY";
    public static final String COL_CLOSE_DATETIME = "CLOSE_DATETIME";
    public static final String COL_CREATED_BY_BPD_ID = "CREATED_BY_BPD_ID";
    public static final String COL_CREATED_BY_BPD_FLOW_OBJECT_ID = "CREATED_BY_BPD_FLOW_OBJECT_ID";
    public static final String COL_DUE_DATE = "DUE_DATE";
    public static final String COL_DUE_TIME = "DUE_TIME";
    public static final String COL_EXECUTION_STATUS = "EXECUTION_STATUS";
    public static final String COL_GROUP_ID = "GROUP_ID";
    public static final String COL_GROUP_ID_TYPE = "GROUP_ID_TYPE";
    public static final String COL_ORIG_TASK_ID = "ORIG_TASK_ID";
    public static final String COL_PRIORITY_ID = "PRIORITY_ID";
    public static final String COL_PRIORITY_NAME = "PRIORITY_NAME";
    public static final String COL_RCVD_DATETIME = "RCVD_DATETIME";
    public static final String COL_RCVD_FROM = "RCVD_FROM";
    public static final String COL_RCVD_TASK_ID = "RCVD_TASK_ID";
    public static final String COL_READ_DATETIME = "READ_DATETIME";
    public static final String COL_SENT_DATETIME = "SENT_DATETIME";
    public static final String COL_START_PROCESS_ID = "START_PROCESS_ID";
    public static final String COL_STATUS = "STATUS";
    public static final String COL_SUBJECT = "SUBJECT";
    public static final String COL_TASK_ID = "TASK_ID";
    public static final String COL_USER_ID = "USER_ID";
    public static final String COL_ATTACHED_FORM_ID = "ATTACHED_FORM_ID";
    public static final String COL_TASK_USER_NAME = "TASK_USER_NAME";
    public static final String COL_RCVD_USER_NAME = "RCVD_USER_NAME";
    public static final String COL_CLOSED_USER_NAME = "CLOSED_USER_NAME";
    public static final String COL_STATUS_CODE_NAME = "STATUS_CODE_NAME";
    public static final String COL_ACTIVITY_NAME = "ACTIVITY_NAME";
    public static final String COL_SHAREPOINT_DISCUSSION_URL = "SHAREPOINT_DISCUSSION_URL";
    public static final String COL_NARRATIVE = "NARRATIVE";
    /**
     * Only the default constructor exists, so the long fields start at 0 and the object fields at
     * null. An ID of 0 therefore can't be told apart from one that was never set.
     */
    private long taskID;
    private long bpdInstanceID;
    private long assumerID;
    private long closeBy;
    private java.util.Date closeDateTime;
    private long createdByBpdID;
    /**
     * Unlike the other IDs, this one is a String, so it is null rather than 0 when unset.
     */
    private String createdByBpdIDFlowObjectID;
    /**
     * Due date and due time are two separate Date fields, and nothing in this class combines them
     * into one value.
     */
    private java.util.Date dueDate;
    private java.util.Date dueTime;
    private long executionStatus;
    private long groupID;
    private long groupIDType;
    private long origTaskID;
    private long priorityID;
    private String priorityName;
    private java.util.Date rcvdDateTime;
    private long rcvdFrom;
    private long rcvdTaskID;
    private java.util.Date readDateTime;
    private java.util.Date sentDateTime;
    private long startProcessID;
    private String status;
    private String subject;
    private long userID;
    private long attachedFormID;
    private String taskUserName;
    private String rcvdFromName;
    private String closedByName;
    private String statusCodeName;
    private String activityName;
    private String sharepointDiscussionURL;
    private String narrative;
    /**
     * No COL_ constant above names a column for this field or for the four after it.
     */
    private long amountLeft;
    private String amountType;
    /**
     * These are typed identifiers from the persistence library. Their type parameters are part of
     * each field's type, so the compiler rejects a snapshot ID where a process or activity
     * reference is expected.
     */
    private ID<POType.Snapshot> snapshotId;
    private Reference<POType.TWProcess> startProcessReference;
    private Reference<POType.ExternalActivity> attachedExternalActivity;

    public long getTaskID()
    {
        return taskID;
    }

    public void setTaskID(long taskID)
    {
        this.taskID = taskID;
    }

    /**
     * The lower-case b still forms a JavaBean property called bpdInstanceID, because the getter
     * and setter match and the introspector leaves a first letter that is already lower case
     * unchanged. Code that calls these methods directly must use this exact spelling.
     */
    public long getbpdInstanceID()
    {
        return bpdInstanceID;
    }

    public void setbpdInstanceID(long bpdInstanceID)
    {
        this.bpdInstanceID = bpdInstanceID;
    }

    public long getAssumerID()
    {
        return assumerID;
    }

    public void setAssumerID(long assumerID)
    {
        this.assumerID = assumerID;
    }

    public long getCloseBy()
    {
        return closeBy;
    }

    public void setCloseBy(long closeBy)
    {
        this.closeBy = closeBy;
    }

    /**
     * Date setters keep the caller's object and getters return that same object, so changing a
     * Date obtained from here also changes this task.
     */
    public java.util.Date getCloseDateTime()
    {
        return closeDateTime;
    }

    public void setCloseDateTime(java.util.Date closeDateTime)
    {
        this.closeDateTime = closeDateTime;
    }

    public long getCreatedByBpdID()
    {
        return createdByBpdID;
    }

    public void setCreatedByBpdID(long createdByBpdID)
    {
        this.createdByBpdID = createdByBpdID;
    }

    public String getCreatedByBpdIDFlowObjectID()
    {
        return createdByBpdIDFlowObjectID;
    }

    public void setCreatedByBpdIDFlowObjectID(String createdByBpdIDFlowObjectID)
    {
        this.createdByBpdIDFlowObjectID = createdByBpdIDFlowObjectID;
    }

    public java.util.Date getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(java.util.Date dueDate)
    {
        this.dueDate = dueDate;
    }

    public java.util.Date getDueTime()
    {
        return dueTime;
    }

    public void setDueTime(java.util.Date dueTime)
    {
        this.dueTime = dueTime;
    }

    public long getExecutionStatus()
    {
        return executionStatus;
    }

    public void setExecutionStatus(long executionStatus)
    {
        this.executionStatus = executionStatus;
    }

    public long getGroupID()
    {
        return groupID;
    }

    public void setGroupID(long groupID)
    {
        this.groupID = groupID;
    }

    public long getGroupIDType()
    {
        return groupIDType;
    }

    public void setGroupIDType(long groupIDType)
    {
        this.groupIDType = groupIDType;
    }

    public long getOrigTaskID()
    {
        return origTaskID;
    }

    public void setOrigTaskID(long origTaskID)
    {
        this.origTaskID = origTaskID;
    }

    public long getPriorityID()
    {
        return priorityID;
    }

    public void setPriorityID(long priorityID)
    {
        this.priorityID = priorityID;
    }

    public String getPriorityName()
    {
        return priorityName;
    }

    public void setPriorityName(String priorityName)
    {
        this.priorityName = priorityName;
    }

    public java.util.Date getRcvdDateTime()
    {
        return rcvdDateTime;
    }

    public void setRcvdDateTime(java.util.Date rcvdDateTime)
    {
        this.rcvdDateTime = rcvdDateTime;
    }

    public long getRcvdFrom()
    {
        return rcvdFrom;
    }

    public void setRcvdFrom(long rcvdFrom)
    {
        this.rcvdFrom = rcvdFrom;
    }

    public long getRcvdTaskID()
    {
        return rcvdTaskID;
    }

    public void setRcvdTaskID(long rcvdTaskID)
    {
        this.rcvdTaskID = rcvdTaskID;
    }

    public java.util.Date getReadDateTime()
    {
        return readDateTime;
    }

    public void setReadDateTime(java.util.Date readDateTime)
    {
        this.readDateTime = readDateTime;
    }

    public java.util.Date getSentDateTime()
    {
        return sentDateTime;
    }

    public void setSentDateTime(java.util.Date sentDateTime)
    {
        this.sentDateTime = sentDateTime;
    }

    public long getStartProcessID()
    {
        return startProcessID;
    }

    public void setStartProcessID(long startProcessID)
    {
        this.startProcessID = startProcessID;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * The status string drives isAlert, isHelpRequest and isOpen. They compare with plain equals,
     * so a value that differs only in case or padding matches none of their constants.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public long getAttachedFormID()
    {
        return attachedFormID;
    }

    public void setAttachedFormID(long attachedFormID)
    {
        this.attachedFormID = attachedFormID;
    }

    /**
     * This value also feeds getParticipantName and isRunEnabledForUser, so changing what it holds
     * changes what both of them report.
     */
    public String getTaskUserName()
    {
        return taskUserName;
    }

    public void setTaskUserName(String taskUserName)
    {
        this.taskUserName = taskUserName;
    }

    public String getRcvdFromName()
    {
        return rcvdFromName;
    }

    public void setRcvdFromName(String rcvdFromName)
    {
        this.rcvdFromName = rcvdFromName;
    }

    public String getClosedByName()
    {
        return closedByName;
    }

    public void setClosedByName(String closedByName)
    {
        this.closedByName = closedByName;
    }

    public String getStatusCodeName()
    {
        return statusCodeName;
    }

    public void setStatusCodeName(String statusCodeName)
    {
        this.statusCodeName = statusCodeName;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    public String getSharepointDiscussionURL()
    {
        return sharepointDiscussionURL;
    }

    public void setSharepointDiscussionURL(String sharepointDiscussionURL)
    {
        this.sharepointDiscussionURL = sharepointDiscussionURL;
    }

    public String getNarrative()
    {
        return narrative;
    }

    public void setNarrative(String narrative)
    {
        this.narrative = narrative;
    }

    public long getAmountLeft()
    {
        return amountLeft;
    }

    public void setAmountLeft(long amountLeft)
    {
        this.amountLeft = amountLeft;
    }

    public String getAmountType()
    {
        return amountType;
    }

    public void setAmountType(String amountType)
    {
        this.amountType = amountType;
    }

    /**
     * The name of the user the task is assigned to, as shown in the process details.
     */
    public String getParticipantName()
    {
        // Reads the same field as getTaskUserName, so both return the same value and
        // setTaskUserName changes both; the result is null when no user name was set.
        return taskUserName;
    }

    public boolean isAlert()
    {
        // The constant is the receiver of equals and status is the argument, so a null status is
        // never dereferenced here.
        return com.alvilin.core.TWConstants.STATUS_ALERT.equals(status);
    }

    public boolean isHelpRequest()
    {
        return com.alvilin.core.TWConstants.STATUS_HELP_REQUEST.equals(status);
    }

    /**
     * A task is open until it is closed or deleted.
     */
    public boolean isOpen()
    {
        // Returns true unless status equals the closed constant or either of the two deleted
        // constants. Every other status counts as open, and status appears here only as an
        // argument to equals.
        return !(com.alvilin.core.TWConstants.STATUS_CLOSED.equals(status)
                 || com.alvilin.core.TWConstants.STATUS_DELETED.equals(status)
                 || com.alvilin.core.TWConstants.STATUS_DELETED1.equals(status));
    }

    /**
     * A task assigned to a group (no user) may be run by any member; one assigned to a user only
     * by that user.
     */
    public boolean isRunEnabledForUser(String userName)
    {
        // A null or empty name lets every caller through, even one that passes a null userName. A
        // name made only of spaces is not empty, so it goes on to the comparison below.
        if (taskUserName == null || taskUserName.length() == 0) {
            return true;
        }
        // Case is ignored: with taskUserName "Admin", a userName of "ADMIN" or "admin" returns
        // true and "Admin2" returns false. equalsIgnoreCase returns false for a null argument, so
        // a null userName fails here.
        return taskUserName.equalsIgnoreCase(userName);
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public Reference<POType.TWProcess> getStartProcessReference()
    {
        return startProcessReference;
    }

    public void setStartProcessReference(Reference<POType.TWProcess> startProcessReference)
    {
        this.startProcessReference = startProcessReference;
    }

    public Reference<POType.ExternalActivity> getAttachedExternalActivity()
    {
        return attachedExternalActivity;
    }

    public void setAttachedExternalActivity(Reference<POType.ExternalActivity> attachedExternalActivity)
    {
        this.attachedExternalActivity = attachedExternalActivity;
    }
}
