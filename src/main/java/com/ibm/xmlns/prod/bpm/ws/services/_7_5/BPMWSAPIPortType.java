package com.ibm.xmlns.prod.bpm.ws.services._7_5;

import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.CallbackType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;
import com.ibm.xmlns.prod.icm.ws.types._5.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Defines the abstract web service port type BPMWSAPIPortType, an API
 * that can be called to start a business process and deliver its input parameters.
 * 
 */
@WebService(name="BPMWSAPIPortType",
            targetNamespace="http://www.ibm.com/xmlns/prod/bpm/ws/interfaces/7.5.1")
@XmlSeeAlso({
    // Both ObjectFactory classes are listed so that JAXB knows the ICM correlation data subtype
    // and the BPM types, letting a Callback carry ICMCorrelationDataType.
    ObjectFactory.class,
    com.ibm.xmlns.prod.bpm.ws.types._7_5.ObjectFactory.class
})
public interface BPMWSAPIPortType
{
    /**
     * Starts a business process with the given input parameters. An address for the
     * asynchronous delivery of the response and correlation data can be supplied in the callback.
     * 
     * @param process
     * @param inputs
     * @param callback
     * @return
     * 
     */
    @WebMethod(operationName="StartProcessWithCallback", action="http://www.ibm.com/BPMAPI/StartProcessWithCallback")
    @WebResult(name="StartProcessResult", targetNamespace="")
    @RequestWrapper(localName="StartProcessWithCallback", targetNamespace="http://www.ibm.com/xmlns/prod/bpm/ws/types/7.5.1", className="com.ibm.xmlns.prod.bpm.ws.types._7_5.StartProcessWithCallback")
    @ResponseWrapper(localName="StartProcessWithCallbackResponse", targetNamespace="http://www.ibm.com/xmlns/prod/bpm/ws/types/7.5.1", className="com.ibm.xmlns.prod.bpm.ws.types._7_5.StartProcessWithCallbackResponse")
    public ProcessInstance startProcessWithCallback(
        @WebParam(name="Process", targetNamespace="")
        com.ibm.xmlns.prod.bpm.ws.types._7_5.Process process,
        @WebParam(name="inputs", targetNamespace="")
        ArrayOfVariable inputs,
        @WebParam(name="Callback", targetNamespace="")
        CallbackType callback
    );
}
