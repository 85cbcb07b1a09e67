/*
 * Lists the four kinds of searchable data, Process, ProcessInstance, Task and BusinessData, as
 * singleton instances keyed by string in a static map. The constructor registers each constant.
 * fromValue and fromString turn a string back into the constant and reject anything unknown.
 * readResolve and identity equality keep one instance per value. The Axis enum serializer and
 * deserializer, built from the static hooks, write and read the values as plain strings under the
 * SearchableType XML type.
 */
package com.alvilin.webapi;

import java.util.HashMap;

/**
 * Type-safe enumeration of the kinds of searchable columns; the values are the column types a
 * SearchColumn carries.
 */
public class SearchableType implements java.io.Serializable {

    private String _value_;

    private static HashMap _table_ = new HashMap<String, SearchableType>();

    public static final String _Process = "Process";

    public static final String _ProcessInstance = "ProcessInstance";

    public static final String _Task = "Task";

    public static final String _BusinessData = "BusinessData";


    /**
     * Registration in _table_ happens here, so any value not created through this constructor
     * cannot be found by fromValue.
     */
    protected SearchableType(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final SearchableType Process = new SearchableType(_Process);

    public static final SearchableType ProcessInstance = new SearchableType(_ProcessInstance);

    public static final SearchableType Task = new SearchableType(_Task);

    public static final SearchableType BusinessData = new SearchableType(_BusinessData);

    public String getValue() {
        return _value_;
    }

    public static SearchableType fromValue(String value)
        throws IllegalArgumentException {
        SearchableType enumeration = (SearchableType)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static SearchableType fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        // Hashes the value string, so Task hashes as "Task".hashCode(); a subclass that overrides
        // toString would change the hash as well.
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Replaces a deserialized copy with the registered constant so that identity equality still
     * holds; an unregistered value throws IllegalArgumentException.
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
        SearchableType.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "SearchableType"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
