/*
 * Holds the three strings that pick out a column of a search and maps them to and from SOAP XML
 * through Apache Axis. The static block fills one shared TypeDesc when the class loads, and
 * getSerializer and getDeserializer both build Axis bean (de)serializers from it, so an element
 * name set there is the name used in both directions. SearchCondition and SearchOrdering both
 * embed this type as their column.
 */
package com.alvilin.webapi;

/**
 * A column of a search: its type (a SearchableType value), its name and an optional display name.
 */
public class SearchColumn implements java.io.Serializable {

    /**
     * Kept as plain text rather than an enumeration, so any string is stored and sent without a
     * check.
     */
    private String type;

    private String name;

    private String displayName;

    /**
     * Needed by BeanDeserializer, which creates the bean empty and then fills it through the
     * setters.
     */
    public SearchColumn() {
    }

    public SearchColumn(
           String type,
           String name,
           String displayName) {
        this.type = type;
        this.name = name;
        this.displayName = displayName;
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

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchColumn.class, true);

    static {
        // Each field below is optional (minOccurs 0) and may be sent as a nil element, so all
        // three can come back null after deserializing.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumn"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        // setFieldName must match the bean property behind getType and setType, while setXmlName
        // gives the capitalised element name used in XML; renaming only one side breaks the
        // mapping.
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
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Returns a new serializer on each call, and every one of them shares the same static
        // typeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
