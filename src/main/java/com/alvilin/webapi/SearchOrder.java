/*
 * Defines the two sort directions a search ordering can take, in the same registered-constant
 * style as SearchOperator and with the same Axis mapping. The constants register in _table_ as the
 * class initializes. fromValue, fromString and readResolve then resolve any string or deserialized
 * copy to one of those two instances, which keeps the identity-based equals correct.
 */
package com.alvilin.webapi;

import java.util.HashMap;

/**
 * Type-safe enumeration of the sort directions of a search ordering; each constant registers itself
 * in _table_ under its string value.
 */
public class SearchOrder implements java.io.Serializable {

    private String _value_;

    /**
     * Declared above the constants so it exists when their constructors add themselves; if it were
     * moved below them, the first put would hit null.
     */
    private static HashMap _table_ = new HashMap<String, SearchOrder>();

    public static final String _ASCENDING = "ASCENDING";

    public static final String _DESCENDING = "DESCENDING";


    protected SearchOrder(String value) {
        this._value_ = value;
        _table_.put(this._value_, this);
    }

    public static final SearchOrder ASCENDING = new SearchOrder(_ASCENDING);

    public static final SearchOrder DESCENDING = new SearchOrder(_DESCENDING);

    public String getValue() {
        return _value_;
    }

    public static SearchOrder fromValue(String value)
        throws IllegalArgumentException {
        // Case matters: "ascending" or null has no entry and causes an IllegalArgumentException.
        SearchOrder enumeration = (SearchOrder)_table_.get(value);
        if (enumeration == null)
            throw new IllegalArgumentException();
        return enumeration;
    }

    /**
     * Delegates to fromValue, so both methods accept exactly ASCENDING and DESCENDING.
     */
    public static SearchOrder fromString(String value)
        throws IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _value_;
    }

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
        SearchOrder.class);

    static {
        // Only the XML type name is set, since an enumeration has no fields to describe.
        typeDesc.setXmlType(new javax.xml.namespace.QName(
            "http://webapi.alvilin.com",
            "SearchOrder"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
