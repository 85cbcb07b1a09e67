/*
 * Holds one process-instance document as a serializable bean and describes how Apache Axis maps it
 * to XML. The static block runs once at class load and builds a single TypeDesc that names the XML
 * type and adds one element per field. getSerializer and getDeserializer hand that shared
 * descriptor to new BeanSerializer and BeanDeserializer instances. Those read and write the fields
 * through the getters and setters. Each descriptor field name must match a bean property name, so
 * renaming a field or accessor without changing the descriptor breaks the XML mapping.
 */
package com.alvilin.webapi;

/**
 * A document attached to a process instance: a file with its data or a URL, with properties,
 * version information and the user who last modified it. hideInPortal is "T" or "F".
 */
public class Document implements java.io.Serializable {

    /**
     * Primitive, so it defaults to 0, and the descriptor makes it a required, non-nillable
     * xsd:long; an unset id is sent as 0, not left out.
     */
    private long id;

    /**
     * Boxed so that null can stand for no parent; the descriptor makes the ParentId element
     * optional and nillable to match.
     */
    private Long parentId;

    /**
     * Boxed Integer for the same reason as parentId: null is allowed and matches an absent or nil
     * Version element.
     */
    private Integer version;

    /**
     * Required like id; a new Document carries 0 here until it is set.
     */
    private long processInstanceId;

    private String name;

    private DocumentType type;

    private String uri;

    private String contentType;

    /**
     * Raw content bytes, written as xsd:base64Binary; null is allowed, since the descriptor makes
     * the element optional and nillable.
     */
    private byte[] data;

    /**
     * Each entry is written as its own repeated Properties element, because the descriptor marks
     * this field unbounded.
     */
    private DocumentProperty[] properties;

    private User modifiedBy;

    private java.util.Calendar modificationDate;

    private String hideInPortal;

    /**
     * Leaves the primitive fields at 0 and the rest null; BeanDeserializer needs a public
     * no-argument constructor to create the bean before it calls the setters.
     */
    public Document() {
    }

    /**
     * Stores each argument as given; the data and properties arrays are kept by reference, so
     * later changes to the caller's arrays show through this object.
     */
    public Document(
           long id,
           Long parentId,
           Integer version,
           long processInstanceId,
           String name,
           DocumentType type,
           String uri,
           String contentType,
           byte[] data,
           DocumentProperty[] properties,
           User modifiedBy,
           java.util.Calendar modificationDate,
           String hideInPortal) {
        this.id = id;
        this.parentId = parentId;
        this.version = version;
        this.processInstanceId = processInstanceId;
        this.name = name;
        this.type = type;
        this.uri = uri;
        this.contentType = contentType;
        this.data = data;
        this.properties = properties;
        this.modifiedBy = modifiedBy;
        this.modificationDate = modificationDate;
        this.hideInPortal = hideInPortal;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DocumentType getType() {
        return type;
    }

    public void setType(DocumentType type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the stored array itself, so writing into it changes this document's content.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public DocumentProperty[] getProperties() {
        return properties;
    }

    public void setProperties(DocumentProperty[] properties) {
        this.properties = properties;
    }

    /**
     * Reads one entry of properties; throws NullPointerException while the array is null and
     * ArrayIndexOutOfBoundsException for an index outside 0 to length-1.
     */
    public DocumentProperty getProperties(int i) {
        return this.properties[i];
    }

    /**
     * Only overwrites an existing slot and cannot grow the array: an index equal to the length
     * throws, and so does a null array.
     */
    public void setProperties(int i, DocumentProperty _value) {
        this.properties[i] = _value;
    }

    public User getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(User modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public java.util.Calendar getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(java.util.Calendar modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getHideInPortal() {
        return hideInPortal;
    }

    public void setHideInPortal(String hideInPortal) {
        this.hideInPortal = hideInPortal;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Document.class, true);

    static {
        // Sets the qualified XML type name under which this class is converted; DocumentProperty,
        // DocumentType and User are referred to below by names in the same namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Document"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        // The field name is the Java bean property and the XML name is the element, differing only
        // in the capital first letter, for example id and Id.
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // Primitive fields are marked non-nillable and, with no setMinOccurs(0), stay required
        // elements.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("parentId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ParentId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // minOccurs 0 together with nillable lets ParentId be left out or sent as nil, and either
        // way parentId stays null.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Version"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processInstanceId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstanceId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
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
        elemField.setFieldName("type");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Type"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DocumentType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("uri");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Uri"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("contentType");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ContentType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("data");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Data"));
        // xsd:base64Binary makes Axis encode the byte array as one Base64 text value instead of an
        // element per byte.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "base64Binary"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("properties");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Properties"));
        // The XML type is the element type, DocumentProperty, not an array type; with
        // setMaxOccursUnbounded below, this yields a sequence of repeated elements.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DocumentProperty"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifiedBy");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ModifiedBy"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "User"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modificationDate");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ModificationDate"));
        // xsd:dateTime corresponds to java.util.Calendar, which matches the field type.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("hideInPortal");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "HideInPortal"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Returns the one descriptor built in the static block; every serializer and deserializer
     * shares it, so a change to it would affect all later conversions.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Ignores mechType and builds a new BeanSerializer on each call, passing the Java and XML
     * types it was given together with the shared descriptor.
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    /**
     * Mirrors getSerializer with a new BeanDeserializer per call; that deserializer creates a
     * Document through the no-argument constructor and fills it through the setters.
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
