/*
 * Filter holding one branch ID, fixed at construction; it has the same shape as
 * FindByBranchIdFilter, and only the class and its toString label differ.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindByRepositoryBranchIdFilter implements Filter
{
	 /**
	 * It is the repository branch id
	 */
	private ID<POType.Branch> branchId;

	    public FindByRepositoryBranchIdFilter(ID<POType.Branch> branchId)
	    {
	        this.branchId = branchId;
	    }

	    public ID<POType.Branch> getBranchId()
	    {
	        return branchId;
	    }

	    public String toString()
	    {
	        return "FindByRepositoryBranchIdFilter(branchId="+branchId+')';
	    }

}
