package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of double values, used as the value of a Variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDouble", propOrder = {
    "_double"
})
public class ArrayOfDouble {

    @XmlElement(name = "double", nillable = true)
    protected List<Double> _double;

    /**
     * The live list, created on first use; add to it to fill the array.
     */
    public List<Double> getDouble() {
        // With no setter, callers fill the array only through the list returned here, so it is
        // created on first call and never replaced.
        if (_double == null) {
            _double = new ArrayList<Double>();
        }
        return this._double;
    }
}
