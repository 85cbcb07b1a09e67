/*
 * Carries the request data for sending a task as a mutable bean: subject, narrative, due date,
 * priority id, target user or role id, and a process instance id. All fields are nullable object
 * types. The static block describes each one to Axis as an optional, nillable XML element in the
 * service namespace. getSerializer and getDeserializer hand that same descriptor to the Axis bean
 * serializer and deserializer. Java properties and XML elements are linked only by the field names
 * in that block, so renaming a property means changing its ElementDesc too.
 */
package com.alvilin.webapi;

/**
 * What sendTask needs to send a new task: subject, narrative, due date, priority and the user or
 * role to send it to, optionally within a process instance.
 */
public class SendTaskInfo implements java.io.Serializable {

    private String subject;

    private String narrative;

    /**
     * Stored by reference, so later changes the caller makes to this Calendar show up in the
     * object.
     */
    private java.util.Calendar dueDate;

    /**
     * Long rather than long so an unset id stays null and its element can be left out of the XML.
     */
    private Long priorityId;

    /**
     * userId and roleId are independent here; the bean holds any mix of them, both null included,
     * and nothing in this class chooses between them.
     */
    private Long userId;

    private Long roleId;

    /**
     * May stay null, and its element is optional in the descriptor below.
     */
    private Long processInstanceId;

    public SendTaskInfo() {
    }

    /**
     * Copies each argument into its field as given, without checks, so nulls pass straight
     * through.
     */
    public SendTaskInfo(
           String subject,
           String narrative,
           java.util.Calendar dueDate,
           Long priorityId,
           Long userId,
           Long roleId,
           Long processInstanceId) {
        this.subject = subject;
        this.narrative = narrative;
        this.dueDate = dueDate;
        this.priorityId = priorityId;
        this.userId = userId;
        this.roleId = roleId;
        this.processInstanceId = processInstanceId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public java.util.Calendar getDueDate() {
        return dueDate;
    }

    public void setDueDate(java.util.Calendar dueDate) {
        this.dueDate = dueDate;
    }

    public Long getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(Long priorityId) {
        this.priorityId = priorityId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SendTaskInfo.class, true);

    static {
        // Each ElementDesc links a bean property name to a capitalised XML element in the service
        // namespace and to a schema type; the field name must match the getter and setter pair for
        // the bean serializer to reach the value.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SendTaskInfo"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("subject");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Subject"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 lets the element be left out and nillable lets it be sent as nil; all seven
        // elements repeat these two settings, so any property may be absent.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("narrative");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Narrative"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dueDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DueDate"));
        // The schema dateTime type maps to the java.util.Calendar field.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("priorityId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "PriorityId"));
        // The schema long type maps to the Long wrapper, which is why a null id can travel as nil.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "UserId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("roleId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "RoleId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processInstanceId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstanceId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Returns the same static descriptor that the serializer and deserializer below receive.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Passes the descriptor built above, which supplies the element name and type for each
        // property.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Rebuilds a SendTaskInfo from XML with the same descriptor, so both directions share one
        // mapping.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
