/*
 * Gives JAXB a registry for this package: one no-argument creator per message type, plus two
 * element declarations that wrap the name and value children of Variable as JAXBElements. A
 * Variable is filled by passing each part through those two creators and handing the result to its
 * setters. The other types are plain objects that need no wrapping. Because the class carries
 * @XmlRegistry, a JAXB context built on this package reads the element declarations from it.
 */
package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the message types of this package and declares the optional, nillable elements of
 * Variable, which travel as JAXBElements.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace is empty because the name and value children of Variable are unqualified, so
     * these QNames match them only when they have no namespace.
     */
    private final static QName _VariableName_QNAME = new QName("", "name");
    private final static QName _VariableValue_QNAME = new QName("", "value");

    public ObjectFactory() {
    }

    public Process createProcess() {
        return new Process();
    }

    public ProcessInstance createProcessInstance() {
        return new ProcessInstance();
    }

    public Variable createVariable() {
        return new Variable();
    }

    public ArrayOfVariable createArrayOfVariable() {
        return new ArrayOfVariable();
    }

    public ArrayOfBoolean createArrayOfBoolean() {
        return new ArrayOfBoolean();
    }

    public ArrayOfDouble createArrayOfDouble() {
        return new ArrayOfDouble();
    }

    public ArrayOfInteger createArrayOfInteger() {
        return new ArrayOfInteger();
    }

    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    public ArrayOfDateTime createArrayOfDateTime() {
        return new ArrayOfDateTime();
    }

    public CallbackType createCallbackType() {
        return new CallbackType();
    }

    public StartProcessWithCallback createStartProcessWithCallback() {
        return new StartProcessWithCallback();
    }

    public StartProcessWithCallbackResponse createStartProcessWithCallbackResponse() {
        return new StartProcessWithCallbackResponse();
    }

    public StartProcessCallback createStartProcessCallback() {
        return new StartProcessCallback();
    }

    /**
     * The scope limits this declaration to name children inside a Variable. For example,
     * createVariableName("amount") yields a JAXBElement holding "amount", which Variable.setName
     * accepts.
     */
    @XmlElementDecl(namespace = "", name = "name", scope = Variable.class)
    public JAXBElement<String> createVariableName(String value) {
        return new JAXBElement<String>(_VariableName_QNAME, String.class, Variable.class, value);
    }

    /**
     * The declared type is Object, so the marshalled value carries an xsi:type for whatever it
     * holds, such as an Integer or an ArrayOfString.
     */
    @XmlElementDecl(namespace = "", name = "value", scope = Variable.class)
    public JAXBElement<Object> createVariableValue(Object value) {
        return new JAXBElement<Object>(_VariableValue_QNAME, Object.class, Variable.class, value);
    }
}
