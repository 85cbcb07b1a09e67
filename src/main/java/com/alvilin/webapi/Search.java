/*
 * Describes one search request: a grouping type string and three arrays of columns, conditions and
 * orderings. Each array can be replaced whole or read and written slot by slot through indexed
 * accessors, which work directly on the stored array. The type description declares each array as
 * an unbounded, optional, nillable element typed by the service's own SearchColumn,
 * SearchCondition and SearchOrdering types. Those types' own descriptions handle the nested
 * content.
 */
package com.alvilin.webapi;

/**
 * A search: what the results are organized by ("ProcessInstance" or "Task"), the columns to
 * return, the conditions to meet and the ordering.
 */
public class Search implements java.io.Serializable {

    /**
     * Not checked against the two values named in the class comment, so any string, or null, is
     * stored.
     */
    private String organizedByType;

    /**
     * The three arrays may be null, and the setters and constructor keep them by reference rather
     * than copying them.
     */
    private SearchColumn[] columns;

    private SearchCondition[] conditions;

    private SearchOrdering[] orderBy;

    public Search() {
    }

    /**
     * Stores the type string and the three array references exactly as passed.
     */
    public Search(
           String organizedByType,
           SearchColumn[] columns,
           SearchCondition[] conditions,
           SearchOrdering[] orderBy) {
        this.organizedByType = organizedByType;
        this.columns = columns;
        this.conditions = conditions;
        this.orderBy = orderBy;
    }

    public String getOrganizedByType() {
        return organizedByType;
    }

    public void setOrganizedByType(String organizedByType) {
        this.organizedByType = organizedByType;
    }

    public SearchColumn[] getColumns() {
        return columns;
    }

    public void setColumns(SearchColumn[] columns) {
        this.columns = columns;
    }

    /**
     * Reads the live array directly. An index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException; for example,
     * with three columns, getColumns(3) fails.
     */
    public SearchColumn getColumns(int i) {
        return this.columns[i];
    }

    /**
     * Replaces one slot in place and cannot grow the array. To add a column, pass a longer array
     * to setColumns.
     */
    public void setColumns(int i, SearchColumn _value) {
        this.columns[i] = _value;
    }

    public SearchCondition[] getConditions() {
        return conditions;
    }

    public void setConditions(SearchCondition[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Same bounds and null rules as getColumns(int), applied to the conditions array.
     */
    public SearchCondition getConditions(int i) {
        return this.conditions[i];
    }

    /**
     * Overwrites one condition in place, with the same bounds and null rules as the other indexed
     * setters.
     */
    public void setConditions(int i, SearchCondition _value) {
        this.conditions[i] = _value;
    }

    public SearchOrdering[] getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(SearchOrdering[] orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Same bounds and null rules as the other indexed getters, applied to orderBy.
     */
    public SearchOrdering getOrderBy(int i) {
        return this.orderBy[i];
    }

    /**
     * Overwrites one ordering in place, so the array length is fixed by the last setOrderBy call.
     */
    public void setOrderBy(int i, SearchOrdering _value) {
        this.orderBy[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Search.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Search"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("organizedByType");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "OrganizedByType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("columns");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Columns"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumn"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // Unbounded maxOccurs lets the column array appear as any number of repeated Columns
        // elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("conditions");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Conditions"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchCondition"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // The conditions array gets the same repeated-element, optional and nillable mapping.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("orderBy");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "OrderBy"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchOrdering"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        // The orderBy array gets the same mapping, so its element order carries the order of the
        // orderings.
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
        // Creates a new serializer per call, which writes the type string and each array according
        // to this description.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Creates a new deserializer per call, which rebuilds the arrays from the repeated
        // elements it reads.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
