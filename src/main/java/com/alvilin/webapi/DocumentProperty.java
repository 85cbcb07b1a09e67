/*
 * Holds one name/value pair of strings and gives Apache Axis a static descriptor that maps both to
 * optional, nillable xsd:string elements, Name and Value. getSerializer and getDeserializer wrap
 * that shared descriptor in bean serializers that work through the accessors.
 */
package com.alvilin.webapi;

/**
 * A name/value property of a document.
 */
public class DocumentProperty implements java.io.Serializable {

    private String name;

    private String value;

    /**
     * BeanDeserializer needs this constructor to create the bean empty before it calls setName and
     * setValue; both fields start null.
     */
    public DocumentProperty() {
    }

    public DocumentProperty(
           String name,
           String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DocumentProperty.class, true);

    static {
        // Uses the same XML type name that Document's descriptor gives its Properties elements, so
        // those elements are read into instances of this class.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DocumentProperty"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("value");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Value"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * mechType is not used; each call returns a new serializer bound to the shared descriptor.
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
