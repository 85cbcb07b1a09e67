/*
 * Pairs a principal user ID with a PO type as a Filter; both are set once and read through
 * getters.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindByUserMembershipAndPOType implements Filter {
    private ID<POType.User> principal;
    private POType type;

    /**
     * Takes a raw ID, so the compiler does not check that the principal refers to a user.
     */
    public FindByUserMembershipAndPOType(ID principal, POType type) {
        this.principal = principal;
        this.type = type;
    }

    public ID getPrincipal() {
        return principal;
    }

    public POType getType() {
        return type;
    }
}
