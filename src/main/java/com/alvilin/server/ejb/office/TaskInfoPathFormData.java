/*
 * Serializable holder pairing a BPD token with an InfoPath form ID and an untyped data source,
 * filled and read through plain getters and setters.
 */
package com.alvilin.server.ejb.office;

import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

public class TaskInfoPathFormData implements Serializable
{
    private BPDToken bpdToken;
    private ID<POType.InfoPathForm> infoPathFormId;
    /**
     * Typed as Object, so a value that is not Serializable makes serialization of the whole holder
     * fail.
     */
    private Object dataSource;

    public BPDToken getBpdToken()
    {
        return bpdToken;
    }

    public void setBpdToken(BPDToken bpdToken)
    {
        this.bpdToken = bpdToken;
    }

    public ID<POType.InfoPathForm> getInfoPathFormId()
    {
        return infoPathFormId;
    }

    public void setInfoPathFormId(ID<POType.InfoPathForm> id)
    {
        this.infoPathFormId = id;
    }

    public Object getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(Object dataSource)
    {
        this.dataSource = dataSource;        
    }

}
