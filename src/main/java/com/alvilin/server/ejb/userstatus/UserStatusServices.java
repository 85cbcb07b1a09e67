package com.alvilin.server.ejb.userstatus;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Services for tracking the clients currently using AlraNo.
 */
public interface UserStatusServices extends EJBObject
{
    /**
     * Report the activity status of one client on a branch.
     *
     * @return a pair of event sequences for the updated branch activity
     */
    Pair<EventSequence, EventSequence> setClientActivityStatus(String clientUUID, ID<POType.Branch> branchId, boolean tip, Set<ID> viewingOnlyItems, Set<ID> editingItems) throws RemoteException, AlraNoException;

    /**
     * Returns the current activity summary of all clients on the given branch.
     */
    BranchActivitySummary getBranchActivitySummary(ID<POType.Branch> branchId) throws RemoteException, AlraNoException;

}
