/*
 * Generic filter carrying a Reference plus an optional branch ID, snapshot ID and tip flag; all
 * four are set once in the constructor and exposed only through getters.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public class AbstractFindByReferenceFilter<T extends Reference<? extends POType>> implements Filter
{

	private static final long serialVersionUID = 1L;

	private T ref;
    private ID<POType.Branch> branchId;
    private ID<POType.Snapshot> snapshotId;
    private boolean tip;
    
    public AbstractFindByReferenceFilter(T ref)
    {
    	// Reference-only form: branch and snapshot IDs become null and tip becomes false.
    	this(ref, null, null, false);
    }
    
    public AbstractFindByReferenceFilter(T ref, final ID<POType.Branch> branchId, final ID<POType.Snapshot> snapshotId, final boolean tip)
    {
    	this.ref = ref;
        this.branchId = branchId;
        this.snapshotId = snapshotId;
        this.tip = tip;
    }

    public T getReference()
    {
        return ref;
    }
    
    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }
    
    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }
    
    public boolean isTip()
    {
        return tip;
    }

	@Override
	public String toString()
	{
		// Uses the runtime class name, so subclasses print their own name; branch, snapshot and
		// tip are left out of the text.
		return this.getClass().getName() + "(ref=" + ref + ")";
	}
    
}
