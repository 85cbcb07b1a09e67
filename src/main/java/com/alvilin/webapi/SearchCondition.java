/*
 * Represents one filter of a search, joining a SearchColumn, an operator name and a comparison
 * value, and lets Apache Axis write it to and read it from SOAP XML. The column is written as a
 * nested SearchColumn element, so that type's own TypeDesc governs the inner elements. The
 * operator is held as a string rather than a SearchOperator; SearchOperator.fromValue turns it
 * into a constant and throws IllegalArgumentException for any text outside the six defined names.
 */
package com.alvilin.webapi;

/**
 * A condition of a search: the column, the operator (a SearchOperator value) and the value to
 * compare with.
 */
public class SearchCondition implements java.io.Serializable {

    private SearchColumn column;

    private String operator;

    /**
     * Declared as Object and mapped to xsd:anyType, so the runtime class of the value decides how
     * it is written; for example, a Long goes out typed as a long.
     */
    private Object value;

    /**
     * Required by the Axis bean deserializer, which instantiates the bean first and sets each
     * field afterwards.
     */
    public SearchCondition() {
    }

    public SearchCondition(
           SearchColumn column,
           String operator,
           Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    public SearchColumn getColumn() {
        return column;
    }

    public void setColumn(SearchColumn column) {
        this.column = column;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchCondition.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchCondition"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("column");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Column"));
        // Refers to the XML type that SearchColumn registers, so reading a condition also needs
        // SearchColumn's deserializer in the type mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SearchColumn"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("operator");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Operator"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("value");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Value"));
        // anyType lets the element carry a string, a number, a date or another mapped type,
        // identified by its xsi:type attribute.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyType"));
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
