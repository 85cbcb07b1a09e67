/*
 * Filter holding one object ID of raw type, so an ID of any PO type fits; toString prints it for
 * logging.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;

/**
 * Filter used to select by ID.
 */
public class FindByObjectIdFilter implements Filter
{
    private ID objectId;

    public FindByObjectIdFilter(ID objectId)
    {
        this.objectId = objectId;
    }
    
    public ID getObjectId()
    {
        return objectId;
    }

    public String toString()
    {
        return "FindByObjectIdFilter(objectId="+objectId+')';
    }
}
