/*
 * Wraps the list of SearchColumnMetaData entries that describe which columns a search can use, and
 * maps it to SOAP XML through Apache Axis. Besides whole-array access, it offers indexed getters
 * and setters that read and write slots of the same array.
 */
package com.alvilin.webapi;

/**
 * The columns available to searches.
 */
public class SearchMetaData implements java.io.Serializable {

    /**
     * May be null, as after the no-argument constructor or when no Columns element arrives; the
     * indexed accessors then throw NullPointerException.
     */
    private SearchColumnMetaData[] columns;

    public SearchMetaData() {
    }

    public SearchMetaData(
           SearchColumnMetaData[] columns) {
        this.columns = columns;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this object.
     */
    public SearchColumnMetaData[] getColumns() {
        return columns;
    }

    public void setColumns(SearchColumnMetaData[] columns) {
        this.columns = columns;
    }

    public SearchColumnMetaData getColumns(int i) {
        return this.columns[i];
    }

    /**
     * Writes into the existing array and never grows it: with 3 columns, index 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setColumns(int i, SearchColumnMetaData _value) {
        this.columns[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchMetaData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchMetaData"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("columns");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Columns"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumnMetaData"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // Unbounded maxOccurs makes the array travel as repeated Columns elements, one per entry,
        // rather than inside a wrapper element.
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
