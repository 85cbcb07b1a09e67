/*
 * Bundles a user and that user's preferences into one reply, as an Axis bean built from the one
 * static typeDesc. getUserConfiguration in the service fills it with the current user and turns
 * the user's attributes into name and text-value pairs.
 */
package com.alvilin.webapi;

/**
 * The configuration of the current user: the user and the user's preferences as named values.
 */
public class UserConfiguration implements java.io.Serializable {

    /**
     * A nested bean, written with the User XML type's mapping; may be null.
     */
    private User user;

    /**
     * Each preference is a Variable whose value getUserConfiguration sets to the attribute's text.
     */
    private Variable[] preferences;

    public UserConfiguration() {
    }

    public UserConfiguration(
           User user,
           Variable[] preferences) {
        this.user = user;
        this.preferences = preferences;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Variable[] getPreferences() {
        return preferences;
    }

    public void setPreferences(Variable[] preferences) {
        this.preferences = preferences;
    }

    /**
     * Indexed access into the current array: it throws if the array is null or i is out of range,
     * and it never grows it.
     */
    public Variable getPreferences(int i) {
        return this.preferences[i];
    }

    public void setPreferences(int i, Variable _value) {
        this.preferences[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserConfiguration.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "UserConfiguration"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("user");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "User"));
        // The element name and the XML type are both User; the first names the field's element,
        // the second the schema type.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "User"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preferences");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Preferences"));
        // Repeated Preferences elements of the Variable type, each with a name and an untyped
        // value.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Variable"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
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
        // A new serializer per call, all sharing typeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
