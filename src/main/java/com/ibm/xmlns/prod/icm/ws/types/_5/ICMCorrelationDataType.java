package com.ibm.xmlns.prod.icm.ws.types._5;

import com.ibm.xmlns.prod.bpm.ws.types._7_5.CorrelationDataType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Correlation data of the case manager: the case and task GUIDs and the object store that holds
 * the case. Sent with a start request and returned unchanged in the callback.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ICMCorrelationDataType", propOrder = {
    "caseGUID",
    "taskGUID",
    "objectStoreName"
})
public class ICMCorrelationDataType extends CorrelationDataType {

    // All three are required and not nillable, yet nothing here checks for null; a null field is
    // left out of the written XML.
    @XmlElement(required = true)
    protected String caseGUID;
    @XmlElement(required = true)
    protected String taskGUID;
    @XmlElement(required = true)
    protected String objectStoreName;

    public String getCaseGUID() {
        return caseGUID;
    }

    public void setCaseGUID(String value) {
        this.caseGUID = value;
    }

    public String getTaskGUID() {
        return taskGUID;
    }

    public void setTaskGUID(String value) {
        this.taskGUID = value;
    }

    public String getObjectStoreName() {
        return objectStoreName;
    }

    public void setObjectStoreName(String value) {
        this.objectStoreName = value;
    }

    @Override
    public String toString() {
        // Prints all three values in full, so logging this shows the case, task and object store.
        return "ICMCorrelationDataType(caseGUID=" + caseGUID + ", taskGUID=" + taskGUID + ", objectStoreName=" + objectStoreName + ")";
    }
}
