/*
 * Carries a scoreboard name, a snapshot name and a data string, all three declared as optional,
 * nillable text elements. Unlike the beans with a numeric id, every property here may be null
 * after deserialization. One type description built at class load maps the fields to
 * ScoreboardName, SnapshotName and Data, and both factory methods reuse it for every serializer
 * and deserializer they create.
 */
package com.alvilin.webapi;

/**
 * The data of a scoreboard for a snapshot.
 */
public class ScoreboardData implements java.io.Serializable {

    /**
     * Identifies the scoreboard by name rather than by a numeric id.
     */
    private String scoreboardName;

    private String snapshotName;

    /**
     * Treated as opaque text, because this class neither parses nor checks its content.
     */
    private String data;

    public ScoreboardData() {
    }

    /**
     * Stores the three strings as given, and any of them may be null.
     */
    public ScoreboardData(
           String scoreboardName,
           String snapshotName,
           String data) {
        this.scoreboardName = scoreboardName;
        this.snapshotName = snapshotName;
        this.data = data;
    }

    public String getScoreboardName() {
        return scoreboardName;
    }

    public void setScoreboardName(String scoreboardName) {
        this.scoreboardName = scoreboardName;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ScoreboardData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ScoreboardData"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("scoreboardName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "ScoreboardName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Every element of this type is optional, so even an empty ScoreboardData element gives a
        // bean whose three fields are all null.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("snapshotName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SnapshotName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("data");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Data"));
        // Data is mapped as plain xsd:string, so any structure inside it travels as text.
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
        // Creates a new serializer per call over the shared description.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        // Creates a new deserializer per call, which sets whichever of the three elements are
        // present.
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
