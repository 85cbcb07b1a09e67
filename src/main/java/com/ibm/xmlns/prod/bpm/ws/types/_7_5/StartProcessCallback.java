/*
 * Pairs with StartProcessWithCallback: the correlation data a caller put into its CallbackType
 * comes back in this message. That lets the receiver match the callback to the request it made.
 */
package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the one-way StartProcessCallback operation: the process instance, its output
 * variables and the correlation data the caller supplied when it started the process.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "startProcessCallbackResult",
    "outputs",
    "correlationData"
})
@XmlRootElement(name = "StartProcessCallback")
public class StartProcessCallback {

    // None of the three elements is required, so a null field is simply omitted from the message.
    @XmlElement(name = "StartProcessCallbackResult", namespace = "")
    protected ProcessInstance startProcessCallbackResult;
    @XmlElement(name = "outputs", namespace = "")
    protected ArrayOfVariable outputs;
    // Declared as the abstract base. The concrete object, such as ICMCorrelationDataType, is
    // written with its xsi:type and read back as that subtype through the base's @XmlSeeAlso list.
    @XmlElement(name = "CorrelationData", namespace = "")
    protected CorrelationDataType correlationData;

    public ProcessInstance getStartProcessCallbackResult() {
        return startProcessCallbackResult;
    }

    public void setStartProcessCallbackResult(ProcessInstance value) {
        this.startProcessCallbackResult = value;
    }

    public ArrayOfVariable getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayOfVariable value) {
        this.outputs = value;
    }

    public CorrelationDataType getCorrelationData() {
        return correlationData;
    }

    public void setCorrelationData(CorrelationDataType value) {
        this.correlationData = value;
    }
}
