/*
 * Carries one permission answer of the web API: a process instance id and a task id, either of
 * which may be null, an action name, and whether that action is permitted. It is a JavaBean with a
 * no-argument constructor and setters, so Apache Axis can build and fill it. The static type
 * description maps each bean property to a capitalised element of the ActionPermission XML type in
 * the webapi namespace. Axis obtains that description, and the bean serializer and deserializer,
 * through the static getters.
 */
package com.alvilin.webapi;

/**
 * Whether the current user may perform an action on a process instance or a task.
 */
public class ActionPermission implements java.io.Serializable {

    /**
     * A boxed Long, so the id can be absent or nil on the wire, matching minOccurs 0 and nillable
     * below.
     */
    private Long processInstanceId;

    private Long taskId;

    private String action;

    /**
     * A primitive, so it is false when never set. Its element is declared not nillable.
     */
    private boolean permitted;

    public ActionPermission() {
    }

    public ActionPermission(
           Long processInstanceId,
           Long taskId,
           String action,
           boolean permitted) {
        this.processInstanceId = processInstanceId;
        this.taskId = taskId;
        this.action = action;
        this.permitted = permitted;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ActionPermission.class, true);

    static {
        // Each field name must match a bean property name, because BeanSerializer reads and writes
        // values through the getters and setters. The XML element names are the capitalised forms
        // of those names.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ActionPermission"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processInstanceId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstanceId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // minOccurs 0 together with nillable true lets the element be omitted or sent as nil, and
        // either one maps to null.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("taskId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TaskId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("action");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Action"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("permitted");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Permitted"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        // Unlike the three fields above, no minOccurs is set here, and nil is refused because a
        // primitive boolean cannot hold null.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Each call builds a new serializer over the shared typeDesc, for the Java type and XML type
     * that Axis passes in. getDeserializer does the same for reading.
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
