/*
 * Carries server details, namely a version string, a time zone and a locale, as a plain mutable
 * bean. The static block registers all three as optional, nillable string elements under the
 * ServerInfo XML type. The Axis bean serializer and deserializer use that descriptor to convert
 * between the bean and SOAP XML.
 */
package com.alvilin.webapi;

/**
 * Information on the server: its WebAPI version, time zone and locale.
 */
public class ServerInfo implements java.io.Serializable {

    private String version;

    /**
     * Kept as a plain string; nothing here parses or validates it as a time zone or locale
     * identifier.
     */
    private String timeZone;

    private String locale;

    public ServerInfo() {
    }

    /**
     * Assigns the three values as given; nulls are allowed and come out as nil or missing
     * elements.
     */
    public ServerInfo(
           String version,
           String timeZone,
           String locale) {
        this.version = version;
        this.timeZone = timeZone;
        this.locale = locale;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ServerInfo.class, true);

    static {
        // Registers the ServerInfo XML type and then one element per property, with the Java field
        // name linked to a capitalised element name; the field names must match the bean's getters
        // and setters.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ServerInfo"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Version"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 together with nillable true lets a reply omit the element or mark it nil,
        // and the property then reads back as null.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("timeZone");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TimeZone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("locale");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Locale"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public static org.apache.axis.encoding.Serializer getSerializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Builds the serializer around the static descriptor so that element names and types come
        // from the block above.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
