/*
 * Carries a process instance id together with its business data, an array of Variable values, as
 * an Axis JavaBean. The static type description maps the id to a non-nillable long element. It
 * maps the array to a repeated Variables element of the Variable type, so each array entry is
 * written as its own Variables element. Axis reaches the description and the bean serializer and
 * deserializer through the static getters.
 */
package com.alvilin.webapi;

/**
 * The business data of a process instance as named values.
 */
public class BusinessData implements java.io.Serializable {

    /**
     * A primitive long, so it is never null and is zero when never set.
     */
    private long processInstanceId;

    /**
     * May be null, since its element is optional, and then the indexed accessors throw
     * NullPointerException.
     */
    private Variable[] variables;

    public BusinessData() {
    }

    public BusinessData(
           long processInstanceId,
           Variable[] variables) {
        this.processInstanceId = processInstanceId;
        this.variables = variables;
    }

    public long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Variable[] getVariables() {
        return variables;
    }

    public void setVariables(Variable[] variables) {
        this.variables = variables;
    }

    /**
     * Indexed accessors for the array property. They neither grow the array nor check bounds, so
     * an index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
     */
    public Variable getVariables(int i) {
        return this.variables[i];
    }

    public void setVariables(int i, Variable _value) {
        this.variables[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "BusinessData"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("processInstanceId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ProcessInstanceId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("variables");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Variables"));
        // The XML type is the element type Variable, not an array type. With maxOccurs unbounded
        // the array is written as repeated elements, so three variables give three Variables
        // siblings.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Variable"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Each call builds a new bean serializer over the shared typeDesc, for the types Axis passes
     * in. getDeserializer mirrors it for reading.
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
