/*
 * Filter pairing a branch ID with a snapshot name; the constructor's name argument is stored as
 * snapshotName and read back through getSnapshotName.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Finds by snapshot name and branch ID.
 */
public class FindByNameAndBranchIdFilter implements Filter
{
	private ID<POType.Branch> branchId;
	private String snapshotName;

    public FindByNameAndBranchIdFilter(final ID<POType.Branch> branchId, final String name)
    {
    	this.branchId = branchId;
    	this.snapshotName = name;
   	}

	public ID<POType.Branch> getBranchId()
	{
		return branchId;
	}

	public String getSnapshotName()
	{
		return snapshotName;
	}
}
