/*
 * Filter pairing an object ID with a principal ID; both use the raw ID type, so IDs of any PO type
 * are accepted without compile-time checks.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;

public class FindByObjectIdAndPrincipalIdFilter implements Filter
{
    private ID objectId;
    private ID principalId;

    public FindByObjectIdAndPrincipalIdFilter(ID objectId, ID principalId)
    {
        this.objectId = objectId;
        this.principalId = principalId;
    }

    public ID getObjectId()
    {
        return objectId;
    }
    
    public ID getPrincipalId() {
        return principalId;
    }

    public String toString()
    {
        return "FindByObjectIdAndUserIdFilter(objectId="+objectId+",principalId="+principalId+')';
    }
}
