/*
 * Carries one process instance in the start reply and in the callback. The fields are plain state
 * set and read through the accessors, and only toString combines them. Dates stay in XML form and
 * can be turned into java.util.Date with Utils.asDate.
 */
package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A process instance as the API reports it: id, name, status, the snapshot and business process
 * definition it runs (external string forms) and its creation and due dates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessInstance", propOrder = {
    "id",
    "name",
    "status",
    "snapshotId",
    "reference",
    "creationDate",
    "dueDate"
})
public class ProcessInstance {

    // The id is primitive, so it is always written, and it stays 0 when the element is absent.
    // WebAPIConstants.FAILED_PROCESS_INSTANCE_ID (-1) marks an instance that was never created.
    protected long id;
    // The name is nillable, so a null name is written as an element with xsi:nil="true" instead of
    // being left out. The same holds for the snapshot, reference and date fields below.
    @XmlElement(nillable = true)
    protected String name;
    // The status is required but not nillable, so a null status is left out rather than written as
    // nil. The statuses the API reports are named by the PROCESS_INSTANCE_STATUS constants of
    // WebAPIConstants.
    @XmlElement(required = true)
    protected String status;
    @XmlElement(nillable = true)
    protected String snapshotId;
    @XmlElement(nillable = true)
    protected String reference;
    @XmlElement(nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creationDate;
    @XmlElement(nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dueDate;

    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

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

    public XMLGregorianCalendar getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(XMLGregorianCalendar value) {
        this.creationDate = value;
    }

    public XMLGregorianCalendar getDueDate() {
        return dueDate;
    }

    public void setDueDate(XMLGregorianCalendar value) {
        this.dueDate = value;
    }

    // Shows only id, name and status, so the snapshot, reference and dates do not appear where an
    // instance is printed.
    @Override
    public String toString() {
        return "ProcessInstance(id=" + id + ", name=" + name + ", status=" + status + ")";
    }
}
