/*
 * Holds a tip flag and a branch ID as a Filter; both are final and set once.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindFavoriteByTipFilter implements Filter {
    private final boolean isTip;
    private final ID<POType.Branch> branchId;

    public FindFavoriteByTipFilter(boolean isTip, ID<POType.Branch> branchId) {
        this.isTip = isTip;
        this.branchId = branchId;
    }

    public boolean isTip() {
        return isTip;
    }

    @Override
    public String toString() {
        // Only the flag is printed; the branch ID is left out of the text.
        return "FindFavoriteByTipFilter(isTip=" + isTip + ")";
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }
}
