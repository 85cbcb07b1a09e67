package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of string values, used as the value of a Variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfString", propOrder = {
    "string"
})
public class ArrayOfString {

    @XmlElement(name = "string", nillable = true)
    protected List<String> string;

    /**
     * The live list, created on first use; add to it to fill the array.
     */
    public List<String> getString() {
        // Returns the same list on every call, and changes to it are what gets written; a fresh
        // instance yields an empty list, not null.
        if (string == null) {
            string = new ArrayList<String>();
        }
        return this.string;
    }
}
