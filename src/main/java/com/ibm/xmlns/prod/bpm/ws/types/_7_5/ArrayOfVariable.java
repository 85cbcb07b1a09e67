package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of variables: the inputs or outputs of a process.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfVariable", propOrder = {
    "variable"
})
public class ArrayOfVariable {

    // Each Variable is one element in list order; a null entry is kept as xsi:nil, so the
    // positions of the inputs or outputs survive.
    @XmlElement(name = "variable", nillable = true)
    protected List<Variable> variable;

    /**
     * The live list, created on first use; add to it to fill the array.
     */
    public List<Variable> getVariable() {
        if (variable == null) {
            variable = new ArrayList<Variable>();
        }
        return this.variable;
    }
}
