/*
 * Holds one attachment: ID, file name, creator ID, creation date, raw content and content type.
 * The constructor taking a path and setFileName keep only the last path element, using
 * java.io.File.getName with the platform's separator, so "/tmp/docs/report.pdf" becomes
 * "report.pdf". The fields are protected, so subclasses can write fileName directly and skip that
 * trimming.
 */
package com.alvilin.data;

/**
 * Represents a TaskAttachment.
 *
 * @deprecated
 */
@Deprecated
public class TaskAttachment implements java.io.Serializable {
    protected java.math.BigDecimal id = null;
    protected java.lang.String fileName = null;
    protected java.math.BigDecimal createdBy = null;
    protected java.util.Date createdDate = null;
    protected byte[] data = null;
    protected java.lang.String contentType = null;

    public TaskAttachment() {
        super();
    }

    public TaskAttachment(String filePath, byte[] data, String contentType) {
        super();
        this.fileName = new java.io.File(filePath).getName();
        this.data = data;
        this.contentType = contentType;
    }

    /**
     * Sets only the ID, leaving the rest null.
     */
    public TaskAttachment(java.math.BigDecimal id) {
        this.id = id;
    }

    public java.math.BigDecimal getId() {
        return id;
    }

    public void setId(java.math.BigDecimal v_id) {
        id = v_id;
    }

    public java.lang.String getFileName() {
        return fileName;
    }

    /**
     * Trims to the last path element like the path constructor; a null argument throws
     * NullPointerException from new File.
     */
    public void setFileName(java.lang.String v_fileName) {
        fileName = new java.io.File(v_fileName).getName();
    }

    public java.math.BigDecimal getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(java.math.BigDecimal v_createdBy) {
        createdBy = v_createdBy;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date v_createdDate) {
        createdDate = v_createdDate;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] v_data) {
        data = v_data;
    }

    public java.lang.String getContentType() {
        return contentType;
    }

    public void setContentType(java.lang.String v_contentType) {
        contentType = v_contentType;
    }

}
