/*
 * Carries a process definition's id, name, system id and snapshot system id, and registers all
 * four with the Axis bean serializer as the elements Id, Name, SystemId and SnapshotSystemId. The
 * static block builds one type description at class load. getSerializer and getDeserializer wrap
 * that description in a new bean serializer or deserializer per call, so the XML names of these
 * properties come only from that block.
 */
package com.alvilin.webapi;

/**
 * A process definition, identified by id or by its system id within a snapshot.
 */
public class Process implements java.io.Serializable {

    /**
     * Defaults to 0 when the bean comes from the no-argument constructor, which a bean
     * deserializer needs in order to create the object before it calls the setters.
     */
    private long id;

    private String name;

    /**
     * Nothing here checks that either id or systemId is set. A bean from the no-argument
     * constructor has id 0 and all three strings null.
     */
    private String systemId;

    private String snapshotSystemId;

    public Process() {
    }

    /**
     * Stores the four values as given, with no null or consistency checks, so the result matches a
     * bean filled through the setters.
     */
    public Process(
           long id,
           String name,
           String systemId,
           String snapshotSystemId) {
        this.id = id;
        this.name = name;
        this.systemId = systemId;
        this.snapshotSystemId = snapshotSystemId;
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

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSnapshotSystemId() {
        return snapshotSystemId;
    }

    public void setSnapshotSystemId(String snapshotSystemId) {
        this.snapshotSystemId = snapshotSystemId;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Process.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Process"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // The long id is the only non-nillable element, because a primitive cannot represent nil.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Each string element is optional and nillable, so a missing or nil element leaves that
        // property null.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("systemId");
        // The field name must match the bean property reached through getSystemId/setSystemId,
        // while the XML name starts with a capital. Renaming only one side breaks the mapping for
        // this element.
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SystemId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("snapshotSystemId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SnapshotSystemId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        // Creates a new serializer per call around the single static description.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Creates a new deserializer per call and fills a Process through its setters.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
