/*
 * Asks the service to start the named Process with the given input variables and to report to the
 * Callback address. The direct reply is a StartProcessWithCallbackResponse.
 */
package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the StartProcessWithCallback operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "process",
    "inputs",
    "callback"
})
@XmlRootElement(name = "StartProcessWithCallback")
public class StartProcessWithCallback {

    // Only Process is required; inputs and Callback may be null and are then omitted. When a
    // Callback is present, its address is required.
    @XmlElement(name = "Process", namespace = "", required = true)
    protected Process process;
    @XmlElement(name = "inputs", namespace = "")
    protected ArrayOfVariable inputs;
    @XmlElement(name = "Callback", namespace = "")
    protected CallbackType callback;

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process value) {
        this.process = value;
    }

    public ArrayOfVariable getInputs() {
        return inputs;
    }

    public void setInputs(ArrayOfVariable value) {
        this.inputs = value;
    }

    public CallbackType getCallback() {
        return callback;
    }

    public void setCallback(CallbackType value) {
        this.callback = value;
    }
}
