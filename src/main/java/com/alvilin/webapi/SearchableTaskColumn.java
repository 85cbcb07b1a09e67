/*
 * Holds the fourteen task column values as shared singleton instances, each registered by its
 * string in a static map when its constant is created. Lookups by string go through fromValue, and
 * fromString simply delegates to it. readResolve keeps Java deserialization from producing a
 * second instance of a value. The static Axis hooks give the enum serializer and deserializer the
 * class and its XML type, so SOAP messages carry each column as its plain string value.
 */
package com.alvilin.webapi;

import java.util.HashMap;

/**
 * Type-safe enumeration of searchable task columns; each constant registers itself in
 * _table_ under its string value.
 */
public class SearchableTaskColumn implements java.io.Serializable {

    private String _value_;

    /**
     * Initialized before the constants because each constructor call puts into it; declaring a
     * constant above this field would fail on a null map.
     */
    private static HashMap _table_ = new HashMap<String, SearchableTaskColumn>();

    public static final String _Id = "Id";

    public static final String _Activity = "Activity";

    public static final String _AssignedToRole = "AssignedToRole";

    public static final String _AssignedToUser = "AssignedToUser";

    public static final String _ClosedBy = "ClosedBy";

    public static final String _ClosedDate = "ClosedDate";

    public static final String _DueDate = "DueDate";

    public static final String _Priority = "Priority";

    public static final String _ReadDate = "ReadDate";

    public static final String _ReceivedDate = "ReceivedDate";

    public static final String _SentDate = "SentDate";

    public static final String _Status = "Status";

    public static final String _Subject = "Subject";

    public static final String _ReceivedFrom = "ReceivedFrom";


    /**
     * Registers by value; a second instance with the same value would replace the first in the
     * table, and fromValue would then return the newer one.
     */
    protected SearchableTaskColumn(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final SearchableTaskColumn Id = new SearchableTaskColumn(_Id);

    public static final SearchableTaskColumn Activity = new SearchableTaskColumn(_Activity);

    public static final SearchableTaskColumn AssignedToRole = new SearchableTaskColumn(_AssignedToRole);

    public static final SearchableTaskColumn AssignedToUser = new SearchableTaskColumn(_AssignedToUser);

    public static final SearchableTaskColumn ClosedBy = new SearchableTaskColumn(_ClosedBy);

    public static final SearchableTaskColumn ClosedDate = new SearchableTaskColumn(_ClosedDate);

    public static final SearchableTaskColumn DueDate = new SearchableTaskColumn(_DueDate);

    public static final SearchableTaskColumn Priority = new SearchableTaskColumn(_Priority);

    public static final SearchableTaskColumn ReadDate = new SearchableTaskColumn(_ReadDate);

    public static final SearchableTaskColumn ReceivedDate = new SearchableTaskColumn(_ReceivedDate);

    public static final SearchableTaskColumn SentDate = new SearchableTaskColumn(_SentDate);

    public static final SearchableTaskColumn Status = new SearchableTaskColumn(_Status);

    public static final SearchableTaskColumn Subject = new SearchableTaskColumn(_Subject);

    public static final SearchableTaskColumn ReceivedFrom = new SearchableTaskColumn(_ReceivedFrom);

    public String getValue() {
        return _value_;
    }

    public static SearchableTaskColumn fromValue(String value)
        throws IllegalArgumentException {
        // fromValue("DueDate") returns the DueDate constant, while "dueDate" differs in case,
        // finds nothing and throws IllegalArgumentException.
        SearchableTaskColumn enumeration = (SearchableTaskColumn)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    public static SearchableTaskColumn fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Identity comparison works because fromValue and readResolve route every value to one
     * instance; hashCode stays consistent since equal objects are the same object.
     */
    public boolean equals(Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

    /**
     * Runs after Java deserialization and swaps the fresh copy for the registered constant; a
     * value missing from the table makes it throw IllegalArgumentException.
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
        SearchableTaskColumn.class);

    static {
        // Binds the class to its XML type name in the service namespace so Axis can match schema
        // elements to it.
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "SearchableTaskColumn"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
