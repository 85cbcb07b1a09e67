/*
 * Carries one synchronization result back to the client as an Axis bean: the saved search it
 * answers, the tasks the client lacks and the ids the client should drop. The serializer and the
 * deserializer work from the one static typeDesc built in the static block, which pairs each field
 * with its capitalized XML element. The nested NewTasks elements carry the Task XML type, so each
 * task is written as a full structure.
 */
package com.alvilin.webapi;

/**
 * The changes to a client's task list for a saved search: tasks new to the client and the ids of
 * tasks it should remove.
 */
public class TaskListSyncOutput implements java.io.Serializable {

    /**
     * Echoes the saved search id of the matching input, so a client can pair each result with its
     * request.
     */
    private long savedSearchId;

    /**
     * Filled by synchronizeTaskLists from ids that are in the search but not in the client's list.
     * Tasks that can no longer be found are left out, so it may hold fewer entries than there were
     * new ids.
     */
    private Task[] newTasks;

    /**
     * Ids the client sent that the search no longer returns. synchronizeTaskLists always sets it,
     * possibly to an empty array.
     */
    private long[] removedTaskIds;

    public TaskListSyncOutput() {
    }

    public TaskListSyncOutput(
           long savedSearchId,
           Task[] newTasks,
           long[] removedTaskIds) {
        this.savedSearchId = savedSearchId;
        this.newTasks = newTasks;
        this.removedTaskIds = removedTaskIds;
    }

    public long getSavedSearchId() {
        return savedSearchId;
    }

    public void setSavedSearchId(long savedSearchId) {
        this.savedSearchId = savedSearchId;
    }

    public Task[] getNewTasks() {
        return newTasks;
    }

    public void setNewTasks(Task[] newTasks) {
        this.newTasks = newTasks;
    }

    /**
     * Indexed access into the current array: it throws if the array is null or i is out of range,
     * and the setter does not grow the array.
     */
    public Task getNewTasks(int i) {
        return this.newTasks[i];
    }

    public void setNewTasks(int i, Task _value) {
        this.newTasks[i] = _value;
    }

    public long[] getRemovedTaskIds() {
        return removedTaskIds;
    }

    public void setRemovedTaskIds(long[] removedTaskIds) {
        this.removedTaskIds = removedTaskIds;
    }

    public long getRemovedTaskIds(int i) {
        return this.removedTaskIds[i];
    }

    public void setRemovedTaskIds(int i, long _value) {
        this.removedTaskIds[i] = _value;
    }

    // Type metadata

    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TaskListSyncOutput.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "TaskListSyncOutput"));
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("savedSearchId");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "SavedSearchId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("newTasks");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "NewTasks"));
        // Typed with the webapi Task XML type, so each element is a structure and not a simple
        // value.
        elemField.setXmlType(new javax.xml.namespace.QName("http://webapi.alvilin.com", "Task"));
        // With minOccurs 0 and unbounded repetition, the array is written as zero or more NewTasks
        // elements.
        elemField.setMinOccurs(0);
        elemField.setNillable(true);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("removedTaskIds");
        elemField.setXmlName(new javax.xml.namespace.QName("http://webapi.alvilin.com", "RemovedTaskIds"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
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
        // A new serializer on each call, all driven by the same static typeDesc.
        return new org.apache.axis.encoding.ser.BeanSerializer(_javaType, _xmlType, typeDesc);
    }

    public static org.apache.axis.encoding.Deserializer getDeserializer(
        String mechType,
        Class _javaType,
        javax.xml.namespace.QName _xmlType) {
        return new org.apache.axis.encoding.ser.BeanDeserializer(_javaType, _xmlType, typeDesc);
    }
}
