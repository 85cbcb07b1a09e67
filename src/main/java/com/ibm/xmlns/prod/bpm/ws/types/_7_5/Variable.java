package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A named value. Both elements are optional and nillable, so they are held as JAXBElements; the
 * value is of any type and carries its type in xsi:type (a simple type or one of the ArrayOf
 * types).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Variable", propOrder = {
    "name",
    "value"
})
public class Variable {

    // JAXBElements keep an absent element (field null) apart from one sent as xsi:nil (element
    // with a null value); create them with ObjectFactory.createVariableName and
    // createVariableValue.
    @XmlElementRef(name = "name", namespace = "", type = JAXBElement.class, required = false)
    protected JAXBElement<String> name;
    @XmlElementRef(name = "value", namespace = "", type = JAXBElement.class, required = false)
    protected JAXBElement<Object> value;

    public JAXBElement<String> getName() {
        return name;
    }

    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    public JAXBElement<Object> getValue() {
        return value;
    }

    public void setValue(JAXBElement<Object> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Unwraps both elements; an absent one and a nil one both print as null.
        return "Variable(" + (name != null ? name.getValue() : null) + "=" + (value != null ? value.getValue() : null) + ")";
    }
}
