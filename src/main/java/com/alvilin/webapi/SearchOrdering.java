/*
 * Pairs a SearchColumn with a SearchOrder to state how the results of a search are sorted, and
 * lets Apache Axis map the pair to and from SOAP XML. The column is written through SearchColumn's
 * bean mapping and the direction through SearchOrder's enumeration mapping, so both types must be
 * registered before a message holding an ordering can be read or written. Either part may be null,
 * because both elements are optional and nillable.
 */
package com.alvilin.webapi;

/**
 * Sorts search results by a column in the given direction.
 */
public class SearchOrdering implements java.io.Serializable {

    private SearchColumn column;

    /**
     * Typed as SearchOrder, unlike the operator string in SearchCondition, so it holds a constant
     * rather than arbitrary text.
     */
    private SearchOrder order;

    public SearchOrdering() {
    }

    public SearchOrdering(
           SearchColumn column,
           SearchOrder order) {
        this.column = column;
        this.order = order;
    }

    public SearchColumn getColumn() {
        return column;
    }

    public void setColumn(SearchColumn column) {
        this.column = column;
    }

    public SearchOrder getOrder() {
        return order;
    }

    public void setOrder(SearchOrder order) {
        this.order = order;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchOrdering.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchOrdering"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("column");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Column"));
        // Names SearchColumn's registered XML type, so the nested element is written and read by
        // that class's bean mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumn"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("order");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Order"));
        // Names SearchOrder's XML type, whose enum deserializer turns the element text back into a
        // constant.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchOrder"));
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
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
