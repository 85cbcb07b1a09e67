/*
 * Carries one item offered to the current user as a serializable bean, plus a static Apache Axis
 * descriptor that maps its five fields to XML elements. The static block builds that descriptor
 * once. getSerializer and getDeserializer pass it to new bean serializers, which read and write
 * the fields through the accessors, so each descriptor field name must match a property name.
 * favoriteId and startable are primitives described as required elements, and the three strings as
 * optional, nillable ones.
 */
package com.alvilin.webapi;

/**
 * An item exposed to the current user; favoriteId identifies it for startExposedItem, type is an
 * ExposedItemType value.
 */
public class ExposedItem implements java.io.Serializable {

    /**
     * Primitive, so it holds 0 until set; the descriptor makes it a required element.
     */
    private long favoriteId;

    private String name;

    /**
     * Held as plain text, not as an ExposedItemType; ExposedItemType.fromValue turns it into a
     * constant and throws IllegalArgumentException for any text outside the five values.
     */
    private String type;

    /**
     * Primitive boolean, false by default and written as a required xsd:boolean; its getter uses
     * the is prefix, which bean introspection accepts for boolean properties.
     */
    private boolean startable;

    private String participantDisplayName;

    /**
     * BeanDeserializer needs this constructor to create the bean before filling it; favoriteId
     * starts at 0, startable at false and the strings at null.
     */
    public ExposedItem() {
    }

    public ExposedItem(
           long favoriteId,
           String name,
           String type,
           boolean startable,
           String participantDisplayName) {
        this.favoriteId = favoriteId;
        this.name = name;
        this.type = type;
        this.startable = startable;
        this.participantDisplayName = participantDisplayName;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStartable() {
        return startable;
    }

    public void setStartable(boolean startable) {
        this.startable = startable;
    }

    public String getParticipantDisplayName() {
        return participantDisplayName;
    }

    public void setParticipantDisplayName(String participantDisplayName) {
        this.participantDisplayName = participantDisplayName;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ExposedItem.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ExposedItem"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("favoriteId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "FavoriteId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("type");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Type"));
        // Described as plain xsd:string, not as the ExposedItemType schema type, so the XML
        // carries the value text and the serializer applies no enumeration check.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("startable");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Startable"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        // Non-nillable and, without setMinOccurs(0), required, which matches a primitive field
        // that has no null state.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("participantDisplayName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ParticipantDisplayName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * mechType is ignored; each call builds a new serializer that shares the one descriptor.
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
