/*
 * Holds one result row, an optional id plus an array of column values, and maps it to and from
 * SOAP XML through Apache Axis. Position is the only link between a value and its column in the
 * enclosing SearchResults. The static block builds the shared TypeDesc that both factory methods
 * use.
 */
package com.alvilin.webapi;

/**
 * One row of search results; values are in the order of the result columns.
 */
public class SearchResultRow implements java.io.Serializable {

    /** Id of the process instance or task the row stands for; null when not known. */
    private Long id;

    /**
     * Entries may be null and may differ in type, such as a String and a Long in the same row.
     */
    private Object[] values;

    public SearchResultRow() {
    }

    public SearchResultRow(
           Long id,
           Object[] values) {
        this.id = id;
        this.values = values;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    /**
     * Throws NullPointerException when values is null and ArrayIndexOutOfBoundsException for an
     * index outside the array; the setter below also writes only into existing slots.
     */
    public Object getValues(int i) {
        return this.values[i];
    }

    public void setValues(int i, Object _value) {
        this.values[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchResultRow.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchResultRow"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        // A boxed Long maps to a nillable xsd:long, so a missing Id element comes back as null
        // rather than 0.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("values");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Values"));
        // Each value is written with its own runtime type, so one row can mix strings, numbers and
        // dates.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // One Values element for each column: a null value travels as a nil element, so the later
        // values keep their columns.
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

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
