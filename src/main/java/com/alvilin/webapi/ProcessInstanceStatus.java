/*
 * Models the six instance statuses as singleton constants. Each constructor call records its
 * instance in a static map keyed by its string value, fromValue looks a string up in that map, and
 * readResolve swaps any Java-deserialized copy for the registered constant. Identity equality
 * therefore works for any instance that comes from these paths. For XML, Axis's enumeration
 * serializer and deserializer handle the value string.
 */
package com.alvilin.webapi;

import java.util.HashMap;

/**
 * Type-safe enumeration of the statuses of a process instance; each constant registers itself in
 * _table_ under its string value.
 */
public class ProcessInstanceStatus implements java.io.Serializable {

    private String _value_;

    /**
     * This field must stay declared above the constants. Static fields initialize in text order,
     * so otherwise the constructor's put would run against a null map.
     */
    private static HashMap _table_ = new HashMap<String, ProcessInstanceStatus>();

    public static final String _Active = "Active";

    public static final String _Suspended = "Suspended";

    public static final String _Completed = "Completed";

    public static final String _Failed = "Failed";

    public static final String _Terminated = "Terminated";

    public static final String _DidNotStart = "DidNotStart";


    /**
     * Registers each new instance under its value. A second instance with an existing value
     * replaces the map entry, and fromValue would then return the newer object.
     */
    protected ProcessInstanceStatus(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final ProcessInstanceStatus Active = new ProcessInstanceStatus(_Active);

    public static final ProcessInstanceStatus Suspended = new ProcessInstanceStatus(_Suspended);

    public static final ProcessInstanceStatus Completed = new ProcessInstanceStatus(_Completed);

    public static final ProcessInstanceStatus Failed = new ProcessInstanceStatus(_Failed);

    public static final ProcessInstanceStatus Terminated = new ProcessInstanceStatus(_Terminated);

    public static final ProcessInstanceStatus DidNotStart = new ProcessInstanceStatus(_DidNotStart);

    public String getValue() {
        return _value_;
    }

    public static ProcessInstanceStatus fromValue(String value)
        throws IllegalArgumentException {
        // The lookup is exact and case-sensitive. For example, "Completed" yields Completed, while
        // "completed" or null finds no entry and raises an IllegalArgumentException with no
        // message.
        ProcessInstanceStatus enumeration = (ProcessInstanceStatus)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    /**
     * Delegates to fromValue, so it accepts and rejects exactly the same strings.
     */
    public static ProcessInstanceStatus fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Compares by identity, which matches value equality because fromValue and readResolve only
     * hand out registered instances.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Hashes the value string, so equal constants always give equal hash codes.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Returns the canonical constant for the deserialized value, so a comparison such as obj ==
     * Active still holds after Java serialization. An unregistered value throws
     * IllegalArgumentException here.
     */
    public Object readResolve() throws java.io.ObjectStreamException {
        return fromValue(_value_);
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.EnumSerializer(_javaType, _xmlType);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.EnumDeserializer(_javaType, _xmlType);
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc = new org.apache.axis.description.TypeDesc(
        ProcessInstanceStatus.class);

    static {
        // Sets only the XML type, because an enumeration has no element fields to describe.
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "ProcessInstanceStatus"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
