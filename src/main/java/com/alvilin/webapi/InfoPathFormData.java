/*
 * Bundles form template data as a serializable bean: a version string, the root element name, the
 * position of the root schema, and string arrays of schema XML and schema URIs. It also carries an
 * Apache Axis descriptor for that data. The static block builds the descriptor once, and
 * getSerializer and getDeserializer hand it to new bean serializers that work through the
 * accessors. Both arrays are written as repeated elements, one per entry.
 */
package com.alvilin.webapi;

/**
 * InfoPath form data: template version, root schema element, the index of the root schema among
 * the schemas and the schemas' XML and URIs.
 */
public class InfoPathFormData implements java.io.Serializable {

    private String templateVersion;

    private String rootSchemaElement;

    /**
     * Primitive int, 0 by default and a required element. Nothing here compares it with the array
     * lengths, so getSchemaXmls(rootSchemaDocumentIndex) throws ArrayIndexOutOfBoundsException
     * when it is out of range, for example 2 with a two-entry array.
     */
    private int rootSchemaDocumentIndex;

    /**
     * Each entry is written as its own SchemaXmls string element; the entries keep their array
     * order.
     */
    private String[] schemaXmls;

    private String[] schemaUris;

    /**
     * BeanDeserializer creates the bean here and then sets each property; the arrays start null
     * and the index at 0.
     */
    public InfoPathFormData() {
    }

    /**
     * Keeps both arrays by reference, so later changes the caller makes to them show through this
     * object.
     */
    public InfoPathFormData(
           String templateVersion,
           String rootSchemaElement,
           int rootSchemaDocumentIndex,
           String[] schemaXmls,
           String[] schemaUris) {
        this.templateVersion = templateVersion;
        this.rootSchemaElement = rootSchemaElement;
        this.rootSchemaDocumentIndex = rootSchemaDocumentIndex;
        this.schemaXmls = schemaXmls;
        this.schemaUris = schemaUris;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getRootSchemaElement() {
        return rootSchemaElement;
    }

    public void setRootSchemaElement(String rootSchemaElement) {
        this.rootSchemaElement = rootSchemaElement;
    }

    public int getRootSchemaDocumentIndex() {
        return rootSchemaDocumentIndex;
    }

    public void setRootSchemaDocumentIndex(int rootSchemaDocumentIndex) {
        this.rootSchemaDocumentIndex = rootSchemaDocumentIndex;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSchemaXmls() {
        return schemaXmls;
    }

    public void setSchemaXmls(String[] schemaXmls) {
        this.schemaXmls = schemaXmls;
    }

    /**
     * Reads one entry; throws NullPointerException while schemaXmls is null and
     * ArrayIndexOutOfBoundsException for an index outside 0 to length-1.
     */
    public String getSchemaXmls(int i) {
        return this.schemaXmls[i];
    }

    /**
     * Only overwrites an existing slot; to change the number of schemas, replace the whole array
     * with setSchemaXmls(String[]).
     */
    public void setSchemaXmls(int i, String _value) {
        this.schemaXmls[i] = _value;
    }

    public String[] getSchemaUris() {
        return schemaUris;
    }

    public void setSchemaUris(String[] schemaUris) {
        this.schemaUris = schemaUris;
    }

    /**
     * Follows the same rules as getSchemaXmls(int), applied to schemaUris.
     */
    public String getSchemaUris(int i) {
        return this.schemaUris[i];
    }

    public void setSchemaUris(int i, String _value) {
        this.schemaUris[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(InfoPathFormData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "InfoPathFormData"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("templateVersion");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TemplateVersion"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rootSchemaElement");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "RootSchemaElement"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rootSchemaDocumentIndex");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "RootSchemaDocumentIndex"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        // Non-nillable and required like the other primitive fields, since an int cannot hold
        // null.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("schemaXmls");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SchemaXmls"));
        // Typed by its element, xsd:string, not by an array type; setMaxOccursUnbounded below
        // turns the field into repeated elements.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("schemaUris");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SchemaUris"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    /**
     * mechType is ignored; each call creates a new deserializer that shares the one descriptor.
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
