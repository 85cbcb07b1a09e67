/*
 * Returns the outcome of a search as column descriptions, result rows and a total count, mapped to
 * and from SOAP XML through Apache Axis. Each SearchResultRow lines its values up with the columns
 * array by position, so row.getValues(i) belongs to getColumns(i). The arrays are exposed as the
 * stored references, and the indexed accessors write into them in place. The shared TypeDesc is
 * built once in the static block and handed to every serializer and deserializer.
 */
package com.alvilin.webapi;

/**
 * The results of a search: the columns, the rows and the total number of rows the search matched.
 */
public class SearchResults implements java.io.Serializable {

    /**
     * Changing the order of this array without reordering each row's values pairs values with the
     * wrong columns.
     */
    private SearchColumnMetaData[] columns;

    private SearchResultRow[] rows;

    /**
     * Counted separately from rows: nothing here sets it from rows.length, so, for example, 20
     * rows with a total of 250 are sent as they are.
     */
    private long totalRowCount;

    public SearchResults() {
    }

    public SearchResults(
           SearchColumnMetaData[] columns,
           SearchResultRow[] rows,
           long totalRowCount) {
        this.columns = columns;
        this.rows = rows;
        this.totalRowCount = totalRowCount;
    }

    public SearchColumnMetaData[] getColumns() {
        return columns;
    }

    public void setColumns(SearchColumnMetaData[] columns) {
        this.columns = columns;
    }

    public SearchColumnMetaData getColumns(int i) {
        return this.columns[i];
    }

    public void setColumns(int i, SearchColumnMetaData _value) {
        this.columns[i] = _value;
    }

    public SearchResultRow[] getRows() {
        return rows;
    }

    public void setRows(SearchResultRow[] rows) {
        this.rows = rows;
    }

    public SearchResultRow getRows(int i) {
        return this.rows[i];
    }

    /**
     * Replaces a row in place; the array is not grown, so the index must be below rows.length.
     */
    public void setRows(int i, SearchResultRow _value) {
        this.rows[i] = _value;
    }

    public long getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(long totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchResults.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchResults"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("columns");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Columns"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumnMetaData"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // Both arrays travel as repeated elements, one per entry, with no wrapper element.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rows");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Rows"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchResultRow"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("totalRowCount");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TotalRowCount"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // The primitive long can't be null, so the element is neither nillable nor optional and is
        // always written, as 0 when it was never set.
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
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
