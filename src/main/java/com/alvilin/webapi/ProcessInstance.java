/*
 * Represents one instance of a process: its id, name, status text, the owning Process bean,
 * snapshot and process app names, and three timestamps. The static block registers all nine
 * properties with the Axis bean serializer. Strings map to xsd:string, the timestamps to
 * xsd:dateTime, and the process property to the service's own Process type, so that nested element
 * follows Process's description. The serializer and deserializer factories share that single
 * description.
 */
package com.alvilin.webapi;

/**
 * A process instance; status is a ProcessInstanceStatus value.
 */
public class ProcessInstance implements java.io.Serializable {

    /**
     * Defaults to 0 on a bean from the no-argument constructor.
     */
    private long id;

    private String name;

    /**
     * Held as a plain string, not as a ProcessInstanceStatus, and nothing here checks it.
     * ProcessInstanceStatus.fromValue turns a known value such as "Active" into its constant and
     * throws IllegalArgumentException for any other text.
     */
    private String status;

    /**
     * Nested bean that may be null, and it is serialized as a Process element laid out by
     * Process's own type description.
     */
    private Process process;

    private String snapshot;

    private String processApp;

    /**
     * The three Calendar fields are kept by reference by both the constructor and the setters. A
     * caller that changes a Calendar after passing it in therefore also changes this bean.
     */
    private java.util.Calendar dueDate;

    private java.util.Calendar createDate;

    private java.util.Calendar modifyDate;

    public ProcessInstance() {
    }

    /**
     * Takes its arguments in field order and stores the Process and Calendar arguments by
     * reference, without copying them.
     */
    public ProcessInstance(
           long id,
           String name,
           String status,
           Process process,
           String snapshot,
           String processApp,
           java.util.Calendar dueDate,
           java.util.Calendar createDate,
           java.util.Calendar modifyDate) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.process = process;
        this.snapshot = snapshot;
        this.processApp = processApp;
        this.dueDate = dueDate;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string, including null or a value outside ProcessInstanceStatus.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getProcessApp() {
        return processApp;
    }

    public void setProcessApp(String processApp) {
        this.processApp = processApp;
    }

    /**
     * Returns the stored Calendar itself, so editing the returned object alters the bean.
     */
    public java.util.Calendar getDueDate() {
        return dueDate;
    }

    public void setDueDate(java.util.Calendar dueDate) {
        this.dueDate = dueDate;
    }

    public java.util.Calendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Calendar createDate) {
        this.createDate = createDate;
    }

    public java.util.Calendar getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(java.util.Calendar modifyDate) {
        this.modifyDate = modifyDate;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ProcessInstance.class, true);

    static {
        // The description is filled once per class load, before the factory methods below can hand
        // it out.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstance"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // Id is the one non-nillable element, since a primitive long cannot be nil.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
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
        elemField.setFieldName("process");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Process"));
        // The XML type here is the service's Process type rather than an XML Schema type, so the
        // nested element carries Process's own fields instead of a simple value.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Process"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("snapshot");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Snapshot"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processApp");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessApp"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dueDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DueDate"));
        // An xsd:dateTime element maps to a java.util.Calendar. A null due date may be written as
        // nil or left out, because the element is declared both nillable and optional.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("createDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "CreateDate"));
        // Same optional, nillable dateTime mapping as the due date.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ModifyDate"));
        // Same optional, nillable dateTime mapping as the other two timestamps.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Returns a new serializer per call built on the shared nine-field description.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Returns a new deserializer per call, which sets each of the nine properties it finds in
        // the XML.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
