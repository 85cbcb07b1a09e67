/*
 * Supplies gateway models to the flow component framework: each createModel call builds a new
 * BPDGatewayImpl, and setConfig ignores its configuration.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory;
import com.alvilin.core.config.common.BPDFlowComponentModelConfig;

/**
 * BPDGatewayModelFactory
 * 
 */
public class BPDGatewayModelFactory extends BPDFlowComponentModelFactory
{
	/**
	 * The empty body stores nothing, so even a null config is accepted and has no effect on later
	 * models.
	 */
	public void setConfig(BPDFlowComponentModelConfig config) throws BPDComponentException
	{
	}

	/**
	 * @return a new model
	 */
	public BPDFlowComponentModel createModel() throws BPDComponentException
	{
		// A new instance per call keeps created models from sharing state.
		return new BPDGatewayImpl();
	}
}
