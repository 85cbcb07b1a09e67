/*
 * Remote-service contract for reporting a client's activity on a branch and for reading a branch's
 * activity summary. The annotation links it to the UserStatusServices remote interface.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.userstatus.BranchActivitySummary;

import java.util.Set;

@DelegateBean(
        jndiConstant = "EJB_USER_STATUS_SERVICES",
        remoteInterfaceName = "com.alvilin.server.ejb.userstatus.UserStatusServices")
public interface UserStatusServicesDelegate extends AbstractDelegate
{
    /**
     * Takes a client id, a branch, a boolean flag and two raw ID sets, and returns a pair of event
     * sequences as produced by the implementation.
     */
    Pair<EventSequence, EventSequence> setClientActivityStatus(String clientUUID,
                                                               ID<POType.Branch> branchId, boolean tip, Set<ID> editing,
                                                               Set<ID> viewingOnly)
            throws AlraNoException;

    /**
     * Returns the summary object the implementation builds for the given branch.
     */
    BranchActivitySummary getBranchActivitySummary(ID<POType.Branch> branchId)
            throws AlraNoException;
}
