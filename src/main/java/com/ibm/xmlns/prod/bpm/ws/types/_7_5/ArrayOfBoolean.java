package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of boolean values, used as the value of a Variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfBoolean", propOrder = {
    "_boolean"
})
public class ArrayOfBoolean {

    @XmlElement(name = "boolean", nillable = true)
    protected List<Boolean> _boolean;

    /**
     * The live list, created on first use; add to it to fill the array.
     */
    public List<Boolean> getBoolean() {
        // An array read with no entries and a new one both give an empty, modifiable list; there
        // is no setter, so fill it through this list.
        if (_boolean == null) {
            _boolean = new ArrayList<Boolean>();
        }
        return this._boolean;
    }
}
