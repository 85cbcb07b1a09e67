package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.bpmn.BpmnException;

/**
 * Gateway BPMN Object
 */
public interface BPDViewGateway extends BPDGateway
{
	/** Name of the property for BPD Gateway Type */
	public static final String PROPERTY_BPD_GATEWAY_TYPE = "bPDGatewayType";

	/**
	* Set BPD Gateway Type. The BPD Gateway Type. 
	* @param bPDGatewayType new value of BPD Gateway Type
	* @throws BpmnException 
	*/
	public abstract void setBPDGatewayType(Integer bPDGatewayType) throws BpmnException;

	/**
	* Get BPD Gateway Type. The BPD Gateway Type.
	* @return value of BPD Gateway Type
	*/
	public abstract Integer getBPDGatewayType();

	/**
	* Set Display gateway name. Determines how the name of the gateway is displayed. 
	* @param nameVisible new value of Display gateway name
	* @throws BpmnException 
	*/
	public abstract void setNameVisible(Boolean nameVisible) throws BpmnException;

	/**
	* Get Display gateway name. Determines how the name of the gateway is displayed.
	* @return value of Display gateway name
	*/
	public abstract Boolean getNameVisible();

}
