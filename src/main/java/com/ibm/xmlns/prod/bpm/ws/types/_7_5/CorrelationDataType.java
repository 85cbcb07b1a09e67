package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import com.ibm.xmlns.prod.icm.ws.types._5.ICMCorrelationDataType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base of the correlation data a caller hands in with a callback and gets back in the
 * reply. Concrete kinds extend it and travel with their xsi:type; the subtypes are listed here so
 * that every JAXB context that knows this type can read and write them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrelationDataType")
@XmlSeeAlso({
    // Every new concrete correlation type must be listed here too, or contexts built from this
    // package cannot read or write it.
    ICMCorrelationDataType.class
})
public abstract class CorrelationDataType {
}
