/*
 * Filter holding one branch ID, fixed at construction and read through getBranchId; toString
 * prints the class name and that ID for logging.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter used to select by branch ID.
 */
public class FindByBranchIdFilter implements Filter
{
    private ID<POType.Branch> branchId;

    public FindByBranchIdFilter(ID<POType.Branch> branchId)
    {
        this.branchId = branchId;
    }

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public String toString()
    {
        return "FindByBranchIdFilter(branchId="+branchId+')';
    }
}
