/*
 * A fixed set of searchable process-instance column names, built as a class with one shared
 * instance per name rather than as a Java enum. Each constant registers itself in a static lookup
 * table when it is constructed. fromValue and readResolve read that table to return the registered
 * instance, and Axis uses getSerializer, getDeserializer and getTypeDesc to map the class to its
 * XML type.
 */
package com.alvilin.webapi;

import java.util.HashMap;

public class SearchableProcessInstanceColumn implements java.io.Serializable {

    private String _value_;

    /**
     * This field must stay declared above the constants. Static fields initialize in source order,
     * so if the constants came first, the constructor would call put on a null table.
     */
    private static HashMap _table_ = new HashMap<String, SearchableProcessInstanceColumn>();

    public static final String _Id = "Id";

    public static final String _Name = "Name";

    public static final String _DueDate = "DueDate";

    public static final String _Status = "Status";

    public static final String _Snapshot = "Snapshot";

    public static final String _ProcessApp = "ProcessApp";

    public static final String _CreateDate = "CreateDate";

    public static final String _ModifyDate = "ModifyDate";


    /**
     * Registers the new instance under its value. A second instance built with an existing value
     * would replace the earlier entry in the table.
     */
    protected SearchableProcessInstanceColumn(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final SearchableProcessInstanceColumn Id = new SearchableProcessInstanceColumn(
        _Id);

    public static final SearchableProcessInstanceColumn Name = new SearchableProcessInstanceColumn(
        _Name);

    public static final SearchableProcessInstanceColumn DueDate = new SearchableProcessInstanceColumn(
        _DueDate);

    public static final SearchableProcessInstanceColumn Status = new SearchableProcessInstanceColumn(
        _Status);

    public static final SearchableProcessInstanceColumn Snapshot = new SearchableProcessInstanceColumn(
        _Snapshot);

    public static final SearchableProcessInstanceColumn ProcessApp = new SearchableProcessInstanceColumn(
        _ProcessApp);

    public static final SearchableProcessInstanceColumn CreateDate = new SearchableProcessInstanceColumn(
        _CreateDate);

    public static final SearchableProcessInstanceColumn ModifyDate = new SearchableProcessInstanceColumn(
        _ModifyDate);

    public String getValue() {
        return _value_;
    }

    /**
     * Unknown or null values throw IllegalArgumentException. The lookup is case sensitive:
     * "Status" returns Status, but "status" throws.
     */
    public static SearchableProcessInstanceColumn fromValue(String value)
        throws IllegalArgumentException {
        SearchableProcessInstanceColumn enumeration = (SearchableProcessInstanceColumn)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static SearchableProcessInstanceColumn fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Identity comparison relies on fromValue and readResolve handing out the registered instance
     * for each value.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    /**
     * Hashes the value string, so identical instances hash alike.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Replaces a deserialized copy with the registered instance of the same value, so
     * identity-based equals still works after serialization. A value not in the table throws
     * IllegalArgumentException.
     */
    public Object readResolve() throws java.io.ObjectStreamException {
        return fromValue(_value_);
    }

    /**
     * Axis obtains its enum serializer and deserializer through these static factories, both built
     * from the Java class and XML type it passes in.
     */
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
        SearchableProcessInstanceColumn.class);

    static {
        // Binds the class to the SearchableProcessInstanceColumn XML type, in the same namespace
        // as the QNames in ClientInfoHelper.
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "SearchableProcessInstanceColumn"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
