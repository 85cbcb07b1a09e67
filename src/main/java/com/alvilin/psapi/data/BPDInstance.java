/*
 * Serializable holder for one process instance: each field is written by its setter and read back
 * unchanged by its getter, with no validation or conversion. The class does not override equals or
 * hashCode, so two objects describing the same instance are distinct in sets and maps. Its bpdID
 * field pairs with the same "BPD_ID" column name that BPD.COL_BPDID uses.
 */
package com.alvilin.psapi.data;

/**
 * A process instance as the portal shows it. The COL_ constants are the result columns the DAO
 * reads it from.
 */
public class BPDInstance implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String COL_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COL_BPDID = "BPD_ID";
    public static final String COL_INSTANCE_NAME = "INSTANCE_NAME";
    public static final String COL_CREATE_DATETIME = "CREATE_DATETIME";
    public static final String COL_DUE_DATE = "DUE_DATE";
    public static final String COL_LAST_MODIFIED_DATETIME = "LAST_MODIFIED_DATETIME";
    public static final String COL_EXECUTION_STATUS = "EXECUTION_STATUS";
    public static final String COL_STATUS_NAME = "STATUS_NAME";
    public static final String COL_ERROR = "ERROR";
    public static final String COL_ERROR_STACK_TRACE = "ERROR_STACK_TRACE";
    public static final String COL_SAVE_SEQ = "SAVE_SEQ";
    public static final String COL_SHAREPOINT_SITE_URL = "SHAREPOINT_SITE_URL";
    /**
     * bpdInstanceID and bpdID are primitives, so an unset id reads as 0 rather than null.
     */
    private long bpdInstanceID;
    private long bpdID;
    private String name;
    /**
     * The three Date fields keep the references passed in, not copies; a caller that changes a
     * Date after setting it changes this object too. Each is null until set.
     */
    private java.util.Date createDate;
    private java.util.Date dueDate;
    private java.util.Date lstMdfDate;
    /**
     * execStatus and statusName are stored separately and nothing here keeps them in step, so a
     * caller setting one must set the other.
     */
    private long execStatus;
    private String statusName;
    /**
     * error and errorStackTrace are independent strings, null unless set; one may be present
     * without the other.
     */
    private String error;
    private String errorStackTrace;
    /**
     * saveSeq is stored as given; the class neither compares nor increments it.
     */
    private long saveSeq;
    /**
     * Kept as a plain string, with no URL parsing or checking.
     */
    private String sharepointSiteURL;

    public long getBpdInstanceID()
    {
        return bpdInstanceID;
    }

    public void setBpdInstanceID(long bpdInstanceID)
    {
        this.bpdInstanceID = bpdInstanceID;
    }

    public long getBpdID()
    {
        return bpdID;
    }

    public void setBpdID(long bpdID)
    {
        this.bpdID = bpdID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public java.util.Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate)
    {
        this.createDate = createDate;
    }

    public java.util.Date getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(java.util.Date dueDate)
    {
        this.dueDate = dueDate;
    }

    public java.util.Date getLstMdfDate()
    {
        return lstMdfDate;
    }

    public void setLstMdfDate(java.util.Date lstMdfDate)
    {
        this.lstMdfDate = lstMdfDate;
    }

    public long getExecStatus()
    {
        return execStatus;
    }

    public void setExecStatus(long execStatus)
    {
        this.execStatus = execStatus;
    }

    public String getStatusName()
    {
        return statusName;
    }

    public void setStatusName(String statusName)
    {
        this.statusName = statusName;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public String getErrorStackTrace()
    {
        return errorStackTrace;
    }

    public void setErrorStackTrace(String errorStackTrace)
    {
        this.errorStackTrace = errorStackTrace;
    }

    public long getSaveSeq()
    {
        return saveSeq;
    }

    public void setSaveSeq(long saveSeq)
    {
        this.saveSeq = saveSeq;
    }

    public String getSharepointSiteURL()
    {
        return sharepointSiteURL;
    }

    public void setSharepointSiteURL(String sharepointSiteURL)
    {
        this.sharepointSiteURL = sharepointSiteURL;
    }

}
