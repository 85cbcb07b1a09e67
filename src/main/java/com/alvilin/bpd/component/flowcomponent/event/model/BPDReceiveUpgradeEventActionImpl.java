package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Concrete receive-upgrade event action; it adds change-filtered setting of sendUpgradeBpdId, its
 * dependency update and diagram lookup to the generated base.
 */
public class BPDReceiveUpgradeEventActionImpl extends BPDReceiveUpgradeEventActionImplAG implements BPDEventActionInterface, Cloneable, Serializable
{
	/**
	 * Pull in the logger
	 */
	private static final Logger log = Logger.getLogger(BPDReceiveUpgradeEventActionImpl.class);
	
	/**
	 * BPDReceiveUpgradeEventActionImpl constructor.
	 *
	 * @param bpmnId the id of this object
	 * @param bpdEventImplArg the owning event action
	 */
	public BPDReceiveUpgradeEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl bpdEventImplArg)
	{
		super(bpmnId, bpdEventImplArg);
	}	

	/**
	 * Set sendUpgradeBpdId and fire a property change event
	 * unless the old value equals the new one
	 * @param sendUpgradeBpdId a Reference<POType.BPD>
	 */
	public void setSendUpgradeBpdId(Reference<POType.BPD> sendUpgradeBpdId)
	{
		Reference<POType.BPD> oldSendUpgradeBpdId = getSendUpgradeBpdId();
		// The field is assigned before the comparison, so listeners always see the new value
		// stored, whether or not an event fires.
		this.sendUpgradeBpdId = sendUpgradeBpdId;
		// An event fires whenever the old value is null, even if the new one is null too, and
		// otherwise only when the two differ by equals(). For example, null to null fires, but R
		// to an equal R does not.
		if (oldSendUpgradeBpdId == null || !oldSendUpgradeBpdId.equals(sendUpgradeBpdId))
		{
			firePropertyChange("sendUpgradeBpdId", oldSendUpgradeBpdId, sendUpgradeBpdId);
		}
	}

	/**
	 * Update dependency sendUpgradeBpdId
	 * @param newId
	 * @return boolean - always true because we always overwrite the old value with the new one
	 */
	protected boolean updateDependencySendUpgradeBpdId(Reference<POType.BPD> newId)
	{
		// The replacement is stored without a change event, and the method reports a change even
		// when newId equals the current value.
		sendUpgradeBpdId = newId;
		return true;
	}

	/**
	 * Get the diagram of the action this belongs to.
	 *
	 * @return The diagram.
	 */
	public BpmnBusinessProcessDiagram getDiagram()
	{
		// This delegates to the owning action, so it needs the action to be set when called.
		return getAction().getDiagram();
	}
}
