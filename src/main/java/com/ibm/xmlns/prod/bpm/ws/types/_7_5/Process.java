package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Names the process to start: the snapshot it runs in and the reference of the business process
 * definition, both in their external string form.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Process", propOrder = {
    "snapshotId",
    "reference"
})
public class Process {

    // Required and nillable: the element is always written, as xsi:nil when the field is null,
    // rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected String snapshotId;
    @XmlElement(required = true, nillable = true)
    protected String reference;

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String value) {
        this.snapshotId = value;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String value) {
        this.reference = value;
    }
}
