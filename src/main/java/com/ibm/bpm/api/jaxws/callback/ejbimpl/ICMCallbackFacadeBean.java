/*
 * Sends a one-way SOAP callback reporting how a process instance ended (completed, did not start
 * or terminated) to an endpoint address given on each call. Each public handler maps the instance
 * into a ProcessInstance carrying the matching status and then hands it to replyTo. Only the
 * completed path also maps output variables. replyTo builds a fresh service client from the
 * bundled WSDL, points it at the given address, attaches correlation data built from the case
 * GUID, task GUID and object store name, and invokes the callback. Checked failures reach callers
 * wrapped in RuntimeException.
 */
package com.ibm.bpm.api.jaxws.callback.ejbimpl;

import com.ibm.bpm.api.util.BPDMappingUtils;
import com.ibm.bpm.api.util.WebAPIConstants;
import com.ibm.bpm.ffdc.FFDCFilter;
import com.ibm.bpm.wle.api.InstanceDoesNotExistException;
import com.ibm.bpm.wle.api.UnexpectedFailureException;
import com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMCBAPIPortType;
import com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMCBAPIService;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;
import com.ibm.xmlns.prod.icm.ws.types._5.ICMCorrelationDataType;
import com.ibm.xmlns.prod.icm.ws.types._5.ObjectFactory;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.core.AlraNoException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * Stateless bean: the container may serve each call from any pooled instance, so all per-call data
 * arrives as parameters and the class keeps only static fields.
 */
@Stateless()
public class ICMCallbackFacadeBean { 

	public static final String COPYRIGHT = "\n\n" + "(C) Copyright IBM Corporation 2011." + "\n\n";

	private static final long serialVersionUID = 1L;
	/**
	 * Passed with the WSDL URL in replyTo; it must name the service declared in that WSDL, and it
	 * matches the name used by the client's no-argument constructor.
	 */
	private static final QName QNAME = new QName("http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1", "BPMCBAPIService");
	private static final String CLASSNAME = ICMCallbackFacadeBean.class.getName();
	private static final Logger logger = Logger.getLogger(CLASSNAME);;

	/**
	 * bpdInstanceId is dereferenced without a null check, so a null id ends in
	 * NullPointerException before any reply is sent, unlike handleReplyBpdDidNotStart.
	 */
	public void handleReplyBpdCompleted(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext, String address, String caseGUID, String taskGUID, String objectStoreName) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASSNAME, "handleReplyBpdCompleted", new Object[] { bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName });
		}

		try {
			// Get the Process Instance Data			
			ProcessInstance processInstance = BPDMappingUtils.mapProcessInstance(
					bpdInstanceId.getData(), bpdExecutionContext, WebAPIConstants.PROCESS_INSTANCE_STATUS_COMPLETED);			
			// Outputs are sent only from this completed path; the other two handlers pass null.
			ArrayOfVariable outputs = BPDMappingUtils.mapOutputVariables(bpdInstanceId.getData(), bpdExecutionContext);

			replyTo(address, caseGUID, taskGUID, objectStoreName, processInstance, outputs);		
		} catch (InstanceDoesNotExistException e) {
			// Only the missing-instance case is recorded through FFDCFilter with the id and
			// context; failures from replyTo were already recorded inside replyTo before arriving
			// here as UnexpectedFailureException.
			FFDCFilter.processException(e, CLASSNAME + ".handleReplyBpdCompleted", "58", this, new Object[] { bpdInstanceId, bpdExecutionContext });
			throw new RuntimeException(e);
		} catch (AlraNoException e) {
			throw new RuntimeException(e);
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		} catch(UnexpectedFailureException e) {
			throw new RuntimeException(e);
		}

		// The exit trace is written only when the reply succeeds; any exception leaves without it.
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CLASSNAME, "handleReplyBpdCompleted");
		}
	}

	public void handleReplyBpdDidNotStart(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext, String address, String caseGUID, String taskGUID, String objectStoreName) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASSNAME, "handleReplyBpdDidNotStart", new Object[] { bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName });
		}

		try {	        
			// Get the Process Instance Data
			ProcessInstance processInstance = null;

			// A null id means no instance exists to map, so a placeholder with the failed-instance
			// id and did-not-start status is sent, and bpdExecutionContext is not read.
			if (bpdInstanceId == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, "handleReplyBpdDidNotStart", "Creating an empty ProcessInstance for failure case");
				}

				processInstance = BPDMappingUtils.createProcessInstance(WebAPIConstants.FAILED_PROCESS_INSTANCE_ID, WebAPIConstants.PROCESS_INSTANCE_STATUS_DID_NOT_START);
			} else {
				processInstance = BPDMappingUtils.mapProcessInstance(bpdInstanceId.getData(), bpdExecutionContext, WebAPIConstants.PROCESS_INSTANCE_STATUS_DID_NOT_START);
			}

			replyTo(address, caseGUID, taskGUID, objectStoreName, processInstance, null);		
		} catch (InstanceDoesNotExistException e) {
			FFDCFilter.processException(e, CLASSNAME + ".handleReplyBpdDidNotStart", "90", this, new Object[] { bpdInstanceId, bpdExecutionContext });
			throw new RuntimeException(e);
		} catch (AlraNoException e) {
			throw new RuntimeException(e);
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		} catch(UnexpectedFailureException e) {
			throw new RuntimeException(e);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CLASSNAME, "handleReplyBpdDidNotStart");
		}
	}

	public void handleReplyBpdTerminated(BPDInstanceId bpdInstanceId, BPDExecutionContext bpdExecutionContext, String address, String caseGUID, String taskGUID, String objectStoreName) {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASSNAME, "handleReplyBpdTerminated", new Object[] { bpdInstanceId, bpdExecutionContext, address, caseGUID, taskGUID, objectStoreName });
		}

		try {	        
			// Get the Process Instance Data
			ProcessInstance processInstance = BPDMappingUtils.mapProcessInstance(
					bpdInstanceId.getData(), bpdExecutionContext, WebAPIConstants.PROCESS_INSTANCE_STATUS_TERMINATED);			

			// Terminated replies carry no outputs and, like the completed path, need a non-null
			// id.
			replyTo(address, caseGUID, taskGUID, objectStoreName, processInstance, null);		
		} catch (InstanceDoesNotExistException e) {
			FFDCFilter.processException(e, CLASSNAME + ".handleReplyBpdTerminated", "113", this, new Object[] { bpdInstanceId, bpdExecutionContext });
			throw new RuntimeException(e);
		} catch (AlraNoException e) {
			throw new RuntimeException(e);
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		} catch(UnexpectedFailureException e) {
			throw new RuntimeException(e);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CLASSNAME, "handleReplyBpdTerminated");
		}
	}

	/**
	 * Any failure while building or calling the client surfaces as UnexpectedFailureException,
	 * which each public handler then wraps again in RuntimeException.
	 */
	private void replyTo(String address, String caseGUID, String taskGUID, String objectStoreName, ProcessInstance processInstance,	ArrayOfVariable outputs) throws UnexpectedFailureException {
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASSNAME, "replyTo", new Object[] { processInstance, outputs });
		}

		try {		
			// Create the Web Service Client Target with the dynamic address
			BPMCBAPIService callback = new BPMCBAPIService(getClass().getResource("BPMCB.wsdl"), QNAME);
			
			BPMCBAPIPortType proxy = callback.getBPMCBAPISoapPort();
			BindingProvider bp = (BindingProvider) proxy;

			Map<String, Object> ctxt = bp.getRequestContext();
			// Overrides the endpoint from the WSDL, so each reply goes to the caller-supplied
			// address.
			ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
			
			ICMCorrelationDataType correlationData;
			
			ObjectFactory icmOF = new ObjectFactory();
			// The correlation data lets the receiver match this reply to its case and task.
			correlationData = icmOF.createICMCorrelationDataType();
			correlationData.setCaseGUID(caseGUID);
			correlationData.setTaskGUID(taskGUID);
			correlationData.setObjectStoreName(objectStoreName);
			
			// The operation is declared one-way, so no response is read and a receiver-side
			// failure is not reported back here.
			proxy.startProcessCallback(processInstance, outputs, correlationData);		
		} catch (Exception e) {
			FFDCFilter.processException(e, CLASSNAME + ".replyTo", "155", this, new Object[] { address, caseGUID, taskGUID, objectStoreName, processInstance, outputs });
			throw new UnexpectedFailureException(new Object[0], e);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(CLASSNAME, "replyTo");
		}
	}
}
