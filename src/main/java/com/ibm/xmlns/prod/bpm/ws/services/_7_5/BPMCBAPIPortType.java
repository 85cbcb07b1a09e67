/*
 * JAX-WS endpoint interface for the callback service, declaring one one-way operation. Its request
 * is wrapped in a StartProcessCallback element that carries the process instance, its output
 * variables and the correlation data.
 */
package com.ibm.xmlns.prod.bpm.ws.services._7_5;

import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.CorrelationDataType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ObjectFactory;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;

@WebService(targetNamespace = "http://www.ibm.com/xmlns/prod/bpm/ws/interfaces/7.5.1", name = "BPMCBAPIPortType")
@XmlSeeAlso({ ObjectFactory.class })
public interface BPMCBAPIPortType {

    // With no response message, callers return once the request is sent. replyTo passes an
    // ICMCorrelationDataType as the third argument, so that type must be assignable to
    // CorrelationDataType.
    @Oneway
    @WebMethod(operationName = "StartProcessCallback", action = "http://www.ibm.com/BPMCallback/StartProcessCallback")
    @RequestWrapper(localName = "StartProcessCallback", targetNamespace = "http://www.ibm.com/xmlns/prod/bpm/ws/types/7.5.1", className = "com.ibm.xmlns.prod.bpm.ws.types._7_5.StartProcessCallback")
    public void startProcessCallback(
        @WebParam(name = "StartProcessCallbackResult", targetNamespace = "")
        ProcessInstance startProcessCallbackResult,
        @WebParam(name = "outputs", targetNamespace = "")
        ArrayOfVariable outputs,
        @WebParam(name = "CorrelationData", targetNamespace = "")
        CorrelationDataType correlationData
    );
}
