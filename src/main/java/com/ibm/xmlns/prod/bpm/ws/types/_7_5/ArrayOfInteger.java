package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of integer values, used as the value of a Variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfInteger", propOrder = {
    "integer"
})
public class ArrayOfInteger {

    // Each entry is written as an integer element in list order; a null entry goes out as xsi:nil
    // rather than being dropped.
    @XmlElement(name = "integer", nillable = true)
    protected List<Integer> integer;

    /**
     * The live list, created on first use; add to it to fill the array.
     */
    public List<Integer> getInteger() {
        if (integer == null) {
            integer = new ArrayList<Integer>();
        }
        return this.integer;
    }
}
