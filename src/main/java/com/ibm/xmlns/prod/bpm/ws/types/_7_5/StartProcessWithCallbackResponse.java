/*
 * Carries the direct reply to a start request. A start that created no instance is reported as a
 * placeholder instance whose id is FAILED_PROCESS_INSTANCE_ID (-1).
 */
package com.ibm.xmlns.prod.bpm.ws.types._7_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper of the StartProcessWithCallback operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "startProcessResult"
})
@XmlRootElement(name = "StartProcessWithCallbackResponse")
public class StartProcessWithCallbackResponse {

    // The result is not required, so a null result is left out of the response element.
    @XmlElement(name = "StartProcessResult", namespace = "")
    protected ProcessInstance startProcessResult;

    public ProcessInstance getStartProcessResult() {
        return startProcessResult;
    }

    public void setStartProcessResult(ProcessInstance value) {
        this.startProcessResult = value;
    }
}
