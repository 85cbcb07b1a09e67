package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Where and how to report the outcome of a started process: the address of the callback endpoint
 * and the correlation data to send back with the reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallbackType", propOrder = {
    "address",
    "correlationData"
})
public class CallbackType {

    // Required by the schema, but the setter accepts null; set it before sending.
    @XmlElement(required = true)
    protected String address;
    // Held as the abstract base; the concrete subtype is written with its xsi:type and read back
    // as that subtype.
    protected CorrelationDataType correlationData;

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public CorrelationDataType getCorrelationData() {
        return correlationData;
    }

    public void setCorrelationData(CorrelationDataType value) {
        this.correlationData = value;
    }

    @Override
    public String toString() {
        return "CallbackType(address=" + address + ", correlationData=" + correlationData + ")";
    }
}
