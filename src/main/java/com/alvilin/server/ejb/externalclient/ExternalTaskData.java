package com.alvilin.server.ejb.externalclient;

import java.io.Serializable;
import java.util.Map;

import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * What an external client needs to work on a task of an external activity: the token of the
 * process that created it, the external activity and the input variables. Stored serialized with
 * the task (see ExternalTaskDataDAO).
 */
public class ExternalTaskData implements Serializable
{
    /**
     * Instances are stored serialized with the task, so changing this value stops older stored
     * data from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private BPDToken bpdToken;
    private Reference<POType.ExternalActivity> reference;
    /**
     * Raw Map: its keys and values must all be serializable, or serializing this object fails when
     * the task data is saved.
     */
    private Map variables;

    public BPDToken getBpdToken()
    {
        return bpdToken;
    }

    public void setBpdToken(BPDToken bpdToken)
    {
        this.bpdToken = bpdToken;
    }

    public Reference<POType.ExternalActivity> getReference()
    {
        return reference;
    }

    public void setReference(Reference<POType.ExternalActivity> reference)
    {
        this.reference = reference;
    }

    /**
     * The input variables by name.
     */
    public Map getVariables()
    {
        return variables;
    }

    public void setVariables(Map variables)
    {
        this.variables = variables;
    }
}
