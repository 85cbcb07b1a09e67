package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

import java.util.List;

/**
 * Gateway BPMN object
 */
public interface BpmnGateway
{
	/** XOR Data Gateway */
	public static final int XOR_DATA_GATEWAY_TYPE = 1;
	/** XOR Event Gateway */
	public static final int XOR_EVENT_GATEWAY_TYPE = 2;
	/** OR Gateway */
	public static final int OR_GATEWAY_TYPE = 3;
	/** Complex Gateway */
	public static final int COMPLEX_GATEWAY_TYPE = 4;
	/** AND Gateway */
	public static final int AND_GATEWAY_TYPE = 5;

	/**
	 * @param gatewayType
	 * @throws BpmnException if an unknown error occurs
	 */
	@SuppressWarnings("RedundantThrows")
	public void setGatewayType(int gatewayType) throws BpmnException;

	/**
	 * @return the gateway type
	 */
	public int getGatewayType();

	/**
	 * Get a Gate by Id
	 * @param id Gate BPM Id
	 */
	public BpmnGate getGate(BpmnObjectId id);

	/**
	 * Get all gate
	 */
	public List getGates();

	/** The incoming condition as defined in BPMN */
	public String getIncomingCondition();
	/** The outgoing condition as defined in BPMN */
	public String getOutgoingCondition();

	/**
	 * @param incomingCondition
	 * @throws BpmnException if an unknown error occurs
	 */
	@SuppressWarnings("RedundantThrows")
	public void setIncomingCondition(String incomingCondition) throws BpmnException;

	/**
	 * @param outgoingCondition
	 * @throws BpmnException if an unknown error occurs
	 */
	@SuppressWarnings("RedundantThrows")
	public void setOutgoingCondition(String outgoingCondition) throws BpmnException;

}
