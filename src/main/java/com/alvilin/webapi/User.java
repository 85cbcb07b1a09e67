/*
 * Carries a user (id, name and the roles the user belongs to) as an Axis bean. Its serializer and
 * deserializer both work from the one static typeDesc, which pairs each field with its capitalized
 * XML element and type. Roles are written as repeated elements of the Role XML type.
 */
package com.alvilin.webapi;

/**
 * A user with the roles the user is a member of.
 */
public class User implements java.io.Serializable {

    /**
     * Primitive and 0 until set; its element is the only one in this bean that is not nillable.
     */
    private long id;

    /**
     * May be null; its element is optional and nillable.
     */
    private String name;

    /**
     * Null or an array of roles; the indexed accessors below reach single entries.
     */
    private Role[] roleMemberships;

    public User() {
    }

    public User(
           long id,
           String name,
           Role[] roleMemberships) {
        this.id = id;
        this.name = name;
        this.roleMemberships = roleMemberships;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Role[] getRoleMemberships() {
        return roleMemberships;
    }

    public void setRoleMemberships(Role[] roleMemberships) {
        this.roleMemberships = roleMemberships;
    }

    /**
     * Indexed access into the current array: it throws if the array is null or i is out of range,
     * and the setter never grows it.
     */
    public Role getRoleMemberships(int i) {
        return this.roleMemberships[i];
    }

    public void setRoleMemberships(int i, Role _value) {
        this.roleMemberships[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(User.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "User"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
        // xsd:string with minOccurs 0 and nillable true, so a null name is allowed on the wire.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("roleMemberships");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "RoleMemberships"));
        // Each role is one RoleMemberships element of the Role XML type. With unbounded occurrence
        // the array is not wrapped in a container element.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Role"));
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
        // A new serializer per call, all driven by the shared typeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
