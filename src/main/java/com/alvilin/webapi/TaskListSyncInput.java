/*
 * Holds one task-list synchronization request as an Axis bean: a saved search id and the task ids
 * the client already has. The serializer and the deserializer both work from the one static
 * typeDesc, which pairs each Java field with its capitalized XML element and its schema type.
 */
package com.alvilin.webapi;

/**
 * Asks to synchronize a client's task list for a saved search: the ids of the tasks the client
 * already holds.
 */
public class TaskListSyncInput implements java.io.Serializable {

    /**
     * A primitive, so it is 0 until set. Its element is declared not nillable.
     */
    private long savedSearchId;

    /**
     * May be null or empty; synchronizeTaskLists treats a null array as a client that holds no
     * tasks.
     */
    private long[] taskIds;

    public TaskListSyncInput() {
    }

    public TaskListSyncInput(
           long savedSearchId,
           long[] taskIds) {
        this.savedSearchId = savedSearchId;
        this.taskIds = taskIds;
    }

    public long getSavedSearchId() {
        return savedSearchId;
    }

    public void setSavedSearchId(long savedSearchId) {
        this.savedSearchId = savedSearchId;
    }

    public long[] getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(long[] taskIds) {
        this.taskIds = taskIds;
    }

    /**
     * Indexed access into the current array. It throws if the array is null or i is outside it,
     * and the setter never grows the array.
     */
    public long getTaskIds(int i) {
        return this.taskIds[i];
    }

    public void setTaskIds(int i, long _value) {
        this.taskIds[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TaskListSyncInput.class, true);

    static {
        // The XML names are capitalized and the field names are not; BeanSerializer pairs them
        // through these descriptors.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TaskListSyncInput"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("savedSearchId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SavedSearchId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("taskIds");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TaskIds"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        // Optional, nillable and unbounded: the ids travel as repeated TaskIds elements of
        // xsd:long, one per id, rather than as one wrapped array.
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
        // Each call builds a new serializer, and all of them share the static typeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
