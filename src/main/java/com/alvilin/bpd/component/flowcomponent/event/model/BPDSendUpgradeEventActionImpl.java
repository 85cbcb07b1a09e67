/*
 * Concrete send-upgrade event action that supplies the public setter and the dependency-update
 * hook for receiveUpgradeBpdId, and resolves its diagram through the owning event action.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BPDSendUpgradeEventActionImpl extends BPDSendUpgradeEventActionImplAG implements BPDEventActionInterface,
    Cloneable, Serializable
{
    private static final Logger log = Logger.getLogger(BPDSendUpgradeEventActionImpl.class);

    private List bpdProcessParameterMappings = new ArrayList();
    
    public BPDSendUpgradeEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl bpdEventImplArg)
    {
        super(bpmnId, bpdEventImplArg);
    }

    /**
     * Fires a change only when the old value is null or differs from the new one. Replacing A with
     * A fires nothing, while replacing null with null still fires.
     */
    public void setReceiveUpgradeBpdId(Reference<POType.BPD> receiveUpgradeBpdId)
    {
        Reference<POType.BPD> oldReceiveUpgradeBpdId = getReceiveUpgradeBpdId();
        this.receiveUpgradeBpdId = receiveUpgradeBpdId;
        if (oldReceiveUpgradeBpdId == null || !oldReceiveUpgradeBpdId.equals(receiveUpgradeBpdId))
        {
            firePropertyChange("receiveUpgradeBpdId", oldReceiveUpgradeBpdId, receiveUpgradeBpdId);
        }
    }

    /**
     * Assigns directly without a change event and reports true whenever it is called.
     */
    protected boolean updateDependencyReceiveUpgradeBpdId(Reference<POType.BPD> id)
    {
        this.receiveUpgradeBpdId = id;
        return true;
    }

    public BpmnBusinessProcessDiagram getDiagram()
    {
        return getAction().getDiagram();
    }
}
