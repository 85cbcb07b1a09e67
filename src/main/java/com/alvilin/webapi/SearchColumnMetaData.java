/*
 * Carries what a client needs to know about one searchable column, including the XML type of its
 * values and whether it may be used in a condition, and maps it to SOAP XML through Apache Axis.
 * It repeats the three string fields of SearchColumn under the same element names and adds
 * valueType and usableInSearchCondition; nothing here converts between the two types.
 * SearchMetaData and SearchResults hold arrays of it. The static block builds one shared TypeDesc
 * at class load, and both the serializer and the deserializer factories use it.
 */
package com.alvilin.webapi;

/**
 * Describes a column that searches can use: type, name, display name, the XML schema type of
 * its values and whether it can appear in a search condition.
 */
public class SearchColumnMetaData implements java.io.Serializable {

    private String type;

    private String name;

    private String displayName;

    /**
     * Holds a type name, not a value: for a numeric column it might name the XML Schema long type.
     */
    private javax.xml.namespace.QName valueType;

    /**
     * A primitive, so a bean built with the no-argument constructor reports false until the setter
     * is called.
     */
    private boolean usableInSearchCondition;

    /**
     * Needed by BeanDeserializer, which builds the bean empty and then calls the setters.
     */
    public SearchColumnMetaData() {
    }

    public SearchColumnMetaData(
           String type,
           String name,
           String displayName,
           javax.xml.namespace.QName valueType,
           boolean usableInSearchCondition) {
        this.type = type;
        this.name = name;
        this.displayName = displayName;
        this.valueType = valueType;
        this.usableInSearchCondition = usableInSearchCondition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public javax.xml.namespace.QName getValueType() {
        return valueType;
    }

    public void setValueType(javax.xml.namespace.QName valueType) {
        this.valueType = valueType;
    }

    public boolean isUsableInSearchCondition() {
        return usableInSearchCondition;
    }

    public void setUsableInSearchCondition(boolean usableInSearchCondition) {
        this.usableInSearchCondition = usableInSearchCondition;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchColumnMetaData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumnMetaData"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("type");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Type"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("displayName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "DisplayName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("valueType");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ValueType"));
        // Serialized as an xsd:QName, with its namespace written as a prefix bound in the XML; a
        // null valueType goes out as a nil element.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "QName"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Unlike the other fields, this one sets neither minOccurs 0 nor nillable, because a
        // primitive boolean can't be null; the element is always written, for example false when
        // the value was never set.
        elemField.setFieldName("usableInSearchCondition");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "UsableInSearchCondition"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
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

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Returns a new deserializer on each call; all of them read element names from the static
        // typeDesc, so the field descriptors must be complete before the first message is parsed,
        // and the static block does that at class load.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
