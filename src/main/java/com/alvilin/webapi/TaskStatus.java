/*
 * Models task statuses as a closed set of singleton instances that are found by their string
 * value. Each constant's constructor stores the constant in the shared _table_. fromValue and
 * readResolve hand out only those stored instances. Axis's enum serializer and deserializer carry
 * a status as its simple string. Because each value has exactly one instance, equality is
 * identity.
 */
package com.alvilin.webapi;

import java.util.HashMap;

/**
 * Type-safe enumeration of the statuses of a task; each constant registers itself in _table_ under
 * its string value.
 */
public class TaskStatus implements java.io.Serializable {

    private String _value_;

    /**
     * Must stay declared above the constants. Static fields initialize in text order, so the map
     * has to exist before each constant's constructor puts itself in; placed below them, the first
     * constructor would find a null map.
     */
    private static HashMap _table_ = new HashMap<String, TaskStatus>();

    public static final String _New = "New";

    public static final String _Received = "Received";

    public static final String _Replied = "Replied";

    public static final String _Forwarded = "Forwarded";

    public static final String _Sent = "Sent";

    public static final String _Actioned = "Actioned";

    public static final String _Closed = "Closed";

    public static final String _Special = "Special";

    public static final String _Deleted = "Deleted";


    /**
     * Protected, so only this class and its subclasses create statuses. A second instance with an
     * existing value replaces the first one in the table.
     */
    protected TaskStatus(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final TaskStatus New = new TaskStatus(_New);

    public static final TaskStatus Received = new TaskStatus(_Received);

    public static final TaskStatus Replied = new TaskStatus(_Replied);

    public static final TaskStatus Forwarded = new TaskStatus(_Forwarded);

    public static final TaskStatus Sent = new TaskStatus(_Sent);

    public static final TaskStatus Actioned = new TaskStatus(_Actioned);

    public static final TaskStatus Closed = new TaskStatus(_Closed);

    public static final TaskStatus Special = new TaskStatus(_Special);

    public static final TaskStatus Deleted = new TaskStatus(_Deleted);

    public String getValue() {
        return _value_;
    }

    public static TaskStatus fromValue(String value)
        throws IllegalArgumentException {
        // An unknown or null value finds nothing in the map and ends in an
        // IllegalArgumentException with no message.
        TaskStatus enumeration = (TaskStatus)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static TaskStatus fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        // Identity is enough because fromValue and readResolve always return the registered
        // instance.
        return (obj == this);
    }

    public int hashCode() {
        // Hashes the string value, which agrees with identity equality since each value has one
        // instance.
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Java deserialization would otherwise create a fresh copy that fails equals against the
     * constants. This swaps the copy for the registered instance, and an unregistered value makes
     * deserialization fail.
     */
    public Object readResolve() throws java.io.ObjectStreamException {
        return fromValue(_value_);
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Statuses are written as a simple string value, not as a bean, which is why the type
        // metadata below has no element descriptors.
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
        TaskStatus.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "TaskStatus"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
