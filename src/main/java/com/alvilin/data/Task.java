/*
 * Extends ExtendedTaskSummary with the full detail of one task: addressee and group, the received,
 * sent, read and closed dates, sender and closer, recipients, narrative lines, attachments, six
 * permission flags and an execution context held as raw bytes. Every field starts null or false,
 * and each setter stores its argument as it is. Arrays passed in or returned are therefore shared
 * with the caller, not copied.
 */
package com.alvilin.data;

public class Task extends com.alvilin.data.ExtendedTaskSummary {
    private java.lang.String attention = null;
    private java.math.BigDecimal groupId = null;
    /**
     * Holds four dates, all null until set; nothing here orders them against each other.
     */
    private java.util.Date dateReceived = null;
    private java.util.Date dateSent = null;
    private java.util.Date dateClosed = null;
    private java.util.Date dateRead = null;
    private java.math.BigDecimal rcvdFrom = null;
    /**
     * Recipients are strings, while rcvdFrom and closedBy are BigDecimal IDs.
     */
    private java.lang.String[] sendTo = null;
    private java.math.BigDecimal closedBy = null;
    /**
     * A string kept beside the numeric closedBy; nothing here keeps the two in step.
     */
    private java.lang.String closedUser = null;
    private java.lang.String[] narrative = null;
    /**
     * Typed with the deprecated TaskAttachment and exposed as getTaskAttachment and
     * setTaskAttachment rather than under the field's name.
     */
    private com.alvilin.data.TaskAttachment[] attachments = null;
    /**
     * The permission flags default to false, so every canX accessor returns false until its setter
     * is called.
     */
    private boolean canForward = false;
    private boolean canReply = false;
    private boolean canClose = false;
    private boolean canCurrent = false;
    private boolean canDelete = false;
    private boolean canSpecial = false;
    /**
     * Opaque bytes; this class does not interpret their format.
     */
    private byte[] executionContext = null;

    public Task() {
        super();
    }

    public java.lang.String getAttention() {
        return attention;
    }

    public void setAttention(java.lang.String v_attention) {
        attention = v_attention;
    }

    public java.math.BigDecimal getGroupId() {
        return groupId;
    }

    public void setGroupId(java.math.BigDecimal v_groupId) {
        groupId = v_groupId;
    }

    public java.util.Date getDateReceived() {
        return dateReceived;
    }

    public void setDateReceived(java.util.Date v_dateReceived) {
        dateReceived = v_dateReceived;
    }

    public java.util.Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(java.util.Date v_dateSent) {
        dateSent = v_dateSent;
    }

    public java.util.Date getDateClosed() {
        return dateClosed;
    }

    public void setDateClosed(java.util.Date v_dateClosed) {
        dateClosed = v_dateClosed;
    }

    public java.util.Date getDateRead() {
        return dateRead;
    }

    public void setDateRead(java.util.Date v_dateRead) {
        dateRead = v_dateRead;
    }

    public java.math.BigDecimal getRcvdFrom() {
        return rcvdFrom;
    }

    public void setRcvdFrom(java.math.BigDecimal v_rcvdFrom) {
        rcvdFrom = v_rcvdFrom;
    }

    public java.lang.String[] getSendTo() {
        return sendTo;
    }

    public void setSendTo(java.lang.String[] v_sendTo) {
        sendTo = v_sendTo;
    }

    public java.math.BigDecimal getClosedBy() {
        return closedBy;
    }

    public void setClosedBy(java.math.BigDecimal v_closedBy) {
        closedBy = v_closedBy;
    }

    public java.lang.String getClosedUser() {
        return closedUser;
    }

    public void setClosedUser(java.lang.String v_closedUser) {
        closedUser = v_closedUser;
    }

    public java.lang.String[] getNarrative() {
        return narrative;
    }

    public void setNarrative(java.lang.String[] v_narrative) {
        narrative = v_narrative;
    }

    public com.alvilin.data.TaskAttachment[] getTaskAttachment() {
        return attachments;
    }

    public void setTaskAttachment(com.alvilin.data.TaskAttachment[] v_attachments) {
        attachments = v_attachments;
    }

    /**
     * The permission getters are named canX rather than isX, so JavaBeans introspection does not
     * pair them with their setters as properties.
     */
    public boolean canForward() {
        return canForward;
    }

    public void setCanForward(boolean v_canForward) {
        canForward = v_canForward;
    }

    public boolean canReply() {
        return canReply;
    }

    public void setCanReply(boolean v_canReply) {
        canReply = v_canReply;
    }

    public boolean canClose() {
        return canClose;
    }

    public void setCanClose(boolean v_canClose) {
        canClose = v_canClose;
    }

    public boolean canCurrent() {
        return canCurrent;
    }

    public void setCanCurrent(boolean v_canCurrent) {
        canCurrent = v_canCurrent;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean v_canDelete) {
        canDelete = v_canDelete;
    }

    public boolean canSpecial() {
        return canSpecial;
    }

    public void setCanSpecial(boolean v_canSpecial) {
        canSpecial = v_canSpecial;
    }

    public byte[] getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(byte[] v_executionContext) {
        executionContext = v_executionContext;
    }
}
