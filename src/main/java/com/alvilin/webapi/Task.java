/*
 * Represents one task as a mutable bean: two numeric ids, eight descriptive strings and five
 * Calendar timestamps. The static block registers each property with Axis as an element of the
 * Task XML type in the service namespace. The two long ids are described as non-nillable, and
 * every other element as optional and nillable. getSerializer and getDeserializer give this
 * descriptor to the Axis bean serializer and deserializer, which use it to convert between Task
 * objects and SOAP XML. The field order in the full constructor matches the order in which the
 * element descriptors are added.
 */
package com.alvilin.webapi;

/**
 * A task of a process instance; status is a TaskStatus value.
 */
public class Task implements java.io.Serializable {

    /**
     * A primitive long, so it is 0 after the no-arg constructor and can never be null; its element
     * below is non-nillable to match.
     */
    private long id;

    /**
     * Also primitive, so it defaults to 0 when unset.
     */
    private long processInstanceId;

    private String subject;

    private String activity;

    /**
     * Held as free text; nothing here checks it against a fixed set of status values.
     */
    private String status;

    /**
     * A text value, unlike the numeric priorityId that SendTaskInfo carries.
     */
    private String priority;

    /**
     * Assignee names are plain strings, and either one may be null.
     */
    private String assignedToRole;

    private String assignedToUser;

    private String receivedFrom;

    private String closedBy;

    /**
     * The five Calendar fields are kept by reference and any of them may be null, since their
     * elements are optional and nillable.
     */
    private java.util.Calendar receivedDate;

    private java.util.Calendar readDate;

    private java.util.Calendar sentDate;

    private java.util.Calendar dueDate;

    private java.util.Calendar closedDate;

    public Task() {
    }

    /**
     * Assigns every argument directly in the same order as the fields, id first and closedDate
     * last, with no checks on any value.
     */
    public Task(
           long id,
           long processInstanceId,
           String subject,
           String activity,
           String status,
           String priority,
           String assignedToRole,
           String assignedToUser,
           String receivedFrom,
           String closedBy,
           java.util.Calendar receivedDate,
           java.util.Calendar readDate,
           java.util.Calendar sentDate,
           java.util.Calendar dueDate,
           java.util.Calendar closedDate) {
        this.id = id;
        this.processInstanceId = processInstanceId;
        this.subject = subject;
        this.activity = activity;
        this.status = status;
        this.priority = priority;
        this.assignedToRole = assignedToRole;
        this.assignedToUser = assignedToUser;
        this.receivedFrom = receivedFrom;
        this.closedBy = closedBy;
        this.receivedDate = receivedDate;
        this.readDate = readDate;
        this.sentDate = sentDate;
        this.dueDate = dueDate;
        this.closedDate = closedDate;
    }

    public long getId() {
        return id;
    }

    /**
     * Accepts any long, including 0 and negative values; nothing here checks uniqueness.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getAssignedToRole() {
        return assignedToRole;
    }

    public void setAssignedToRole(String assignedToRole) {
        this.assignedToRole = assignedToRole;
    }

    public String getAssignedToUser() {
        return assignedToUser;
    }

    public void setAssignedToUser(String assignedToUser) {
        this.assignedToUser = assignedToUser;
    }

    public String getReceivedFrom() {
        return receivedFrom;
    }

    public void setReceivedFrom(String receivedFrom) {
        this.receivedFrom = receivedFrom;
    }

    public String getClosedBy() {
        return closedBy;
    }

    public void setClosedBy(String closedBy) {
        this.closedBy = closedBy;
    }

    public java.util.Calendar getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(java.util.Calendar receivedDate) {
        this.receivedDate = receivedDate;
    }

    public java.util.Calendar getReadDate() {
        return readDate;
    }

    public void setReadDate(java.util.Calendar readDate) {
        this.readDate = readDate;
    }

    public java.util.Calendar getSentDate() {
        return sentDate;
    }

    public void setSentDate(java.util.Calendar sentDate) {
        this.sentDate = sentDate;
    }

    public java.util.Calendar getDueDate() {
        return dueDate;
    }

    /**
     * Stores the caller's Calendar itself, so changing it afterwards also changes this task's due
     * date.
     */
    public void setDueDate(java.util.Calendar dueDate) {
        this.dueDate = dueDate;
    }

    public java.util.Calendar getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(java.util.Calendar closedDate) {
        this.closedDate = closedDate;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Task.class, true);

    static {
        // Registers the XML type name Task in the service namespace; the serializer and
        // deserializer below identify this bean by it.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Task"));
        org.apache.axis.description.ElementDesc elemField;
        // Id and ProcessInstanceId set nillable to false and leave minOccurs at its default,
        // because a primitive long field cannot hold a nil value.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processInstanceId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstanceId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // From Subject onward every element sets minOccurs 0 and nillable true, so each string or
        // date may be left out or sent as nil and then reads back as null.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("subject");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Subject"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("activity");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Activity"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("status");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Status"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("priority");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Priority"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("assignedToRole");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "AssignedToRole"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("assignedToUser");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "AssignedToUser"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("receivedFrom");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ReceivedFrom"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("closedBy");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ClosedBy"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        // The date elements use the schema dateTime type, mapped to the java.util.Calendar fields.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("receivedDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ReceivedDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("readDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ReadDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sentDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SentDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dueDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DueDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Each setFieldName must match a bean property name exactly, for example closedDate for
        // getClosedDate and setClosedDate, for the bean serializer to reach the value.
        elemField.setFieldName("closedDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ClosedDate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Returns the shared static descriptor built above.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Writes a Task using the descriptor, so each property becomes the element and schema type
        // given in the static block.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Reads a Task back with the same descriptor; any field whose element is missing keeps the
        // value left by the no-arg constructor, which is null for objects and 0 for the ids.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
