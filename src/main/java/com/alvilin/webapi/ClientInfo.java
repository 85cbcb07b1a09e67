/*
 * Holds client details as an Axis JavaBean: time zone and locale strings, whether the client
 * accepts a time zone, a version string, and an optional flag about extra XML. The static type
 * description maps each property to a capitalised element of the ClientInfo XML type in the webapi
 * namespace. Every element except AcceptsTimeZone may be omitted or sent as nil. Axis reads and
 * fills the bean through its getters and setters, and gets the description and serializers through
 * the static getters.
 */
package com.alvilin.webapi;

/**
 * Client information sent in the ClientInfo SOAP header: the client's time zone as a fixed UTC
 * offset ("+HH:MM"), its locale string, whether it accepts time zones, the WebAPI version it
 * speaks and whether it safely ignores extra XML.
 */
public class ClientInfo implements java.io.Serializable {

    /**
     * Kept as a plain string, and this class checks no format on it.
     */
    private String timeZone;

    private String locale;

    /**
     * A primitive boolean, so it is false unless set. It is the only property whose element is
     * declared non-nillable.
     */
    private boolean acceptsTimeZone;

    private String version;

    /**
     * A boxed Boolean, so it has three states: true, false, or null when nothing was sent.
     */
    private Boolean safelyIgnoresExtraXml;

    public ClientInfo() {
    }

    /**
     * Sets all five properties at once. Axis builds the bean through the no-argument constructor
     * and the setters instead.
     */
    public ClientInfo(
           String timeZone,
           String locale,
           boolean acceptsTimeZone,
           String version,
           Boolean safelyIgnoresExtraXml) {
        this.timeZone = timeZone;
        this.locale = locale;
        this.acceptsTimeZone = acceptsTimeZone;
        this.version = version;
        this.safelyIgnoresExtraXml = safelyIgnoresExtraXml;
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

    /**
     * The is-prefix fits the primitive boolean, and the property it defines, acceptsTimeZone, is
     * the field name the type description below refers to.
     */
    public boolean isAcceptsTimeZone() {
        return acceptsTimeZone;
    }

    public void setAcceptsTimeZone(boolean acceptsTimeZone) {
        this.acceptsTimeZone = acceptsTimeZone;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Uses get rather than is, because the JavaBeans is-prefix applies only to primitive boolean.
     */
    public Boolean getSafelyIgnoresExtraXml() {
        return safelyIgnoresExtraXml;
    }

    public void setSafelyIgnoresExtraXml(Boolean safelyIgnoresExtraXml) {
        this.safelyIgnoresExtraXml = safelyIgnoresExtraXml;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ClientInfo.class, true);

    static {
        // Registers the ClientInfo XML type in the webapi namespace. Each ElementDesc that follows
        // ties one bean property to its element name, schema type and occurrence rules.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ClientInfo"));
        org.apache.axis.description.ElementDesc elemField;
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
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("acceptsTimeZone");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "AcceptsTimeZone"));
        // Uses the same schema boolean type as SafelyIgnoresExtraXml. Only nillability and the
        // optional minOccurs differ, following the primitive versus boxed fields.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Version"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("safelyIgnoresExtraXml");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SafelyIgnoresExtraXml"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Each call builds a new bean serializer bound to the shared typeDesc, for the types Axis
     * passes in. getDeserializer mirrors it for reading.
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
