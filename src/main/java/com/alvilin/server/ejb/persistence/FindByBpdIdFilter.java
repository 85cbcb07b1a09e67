/*
 * Filter holding one BPD ID set at construction; toString embeds that ID, giving log text such as
 * FindByBpdIdFilter(bpdId=...).
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter used to select by BPD ID.
 */
public class FindByBpdIdFilter implements Filter
{
    private ID<POType.BPD> bpdId;

    public FindByBpdIdFilter(ID<POType.BPD> bpdId)
    {
        this.bpdId = bpdId;
    }
    
    public ID<POType.BPD> getBpdId()
    {
        return bpdId;
    }

    public String toString()
    {
        return "FindByBpdIdFilter(bpdId=" + bpdId + ')';
    }
}
