/*
 * Tracks which clients are active on which branch and broadcasts a change event whenever a
 * branch's set of active clients changes. Two in-memory maps are shared by all calls:
 * clientInfoMap holds each client's current branch and last ping time, and branchActivityMap holds
 * one mutable summary per branch. A status ping detaches the client from any previous branch,
 * records the new branch, then merges the client's summary into that branch while purging stale
 * entries; reads run the same purge. Every removal, insertion and event for a summary happens
 * while holding that summary's monitor.
 */
package com.alvilin.server.ejb.userstatus;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.delegate.UserStatusServicesDelegate;
import com.alvilin.client.event.BranchActivitySummaryChangeEvent;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.CoreBean;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.TransactionType;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.userstatus.UserStatusServicesBean")
public class UserStatusServicesCore implements UserStatusServicesDelegate
{
    private final EventAdapter eventAdapter =
            Registry.getInstance().getObject(RegistryConstants.EVENT_ADAPTER);

    private final ConcurrentHashMap<ID<POType.Branch>, BranchActivitySummary> branchActivityMap =
            CollectionsFactory.newConcurrentHashMap();

    private final ConcurrentHashMap<String,ClientInfo> clientInfoMap =
            CollectionsFactory.newConcurrentHashMap();

    /**
     * Clients whose last ping is older than this many milliseconds (60000, one minute) are purged
     * from a branch's summary.
     */
    private static final long PURGE_TIMEOUT = 60 * 1000;

    @TransactionType(propagation = Propagation.REQUIRED)
    public Pair<EventSequence, EventSequence> setClientActivityStatus(
            final String clientUUID, final ID<POType.Branch> branchId,
            final boolean tip, final Set<ID> editing, final Set<ID> viewingOnly)
            throws AlraNoException
    {
        final int period = ProcessServerInstrumentations.aeStatusPingPeriod.begin();
        try
        {
            // Removing the entry here and putting a fresh one below resets the ping time; when the
            // client moved branch or sent a null branch, it is also dropped from the old branch
            // summary with a removal event.
            final ClientInfo info = clientInfoMap.remove(clientUUID);
            if (info != null && (branchId == null || !info.getCurrentBranchId().equals(branchId)))
            {
                // Client is no longer on the branch, so remove from its
                // branch activity status
                BranchActivitySummary branchStatus = getOrCreateBranchActivityStatus(info.getCurrentBranchId());
                synchronized (branchStatus)
                {
                    if (branchStatus.removeClient(clientUUID) != null)
                    {
                        // client existed and was removed, so fire event
                        sendEvent(new BranchActivitySummaryChangeEvent(
                                branchStatus.incrementEventSequence(), branchStatus.getBranchId(), null,
                                Collections.singleton(clientUUID)));
                    }
                }
            }
            // A null branch means the client has left every branch, so nothing is recorded and no
            // sequences are returned.
            if (branchId == null) {
                return null;
            }
            clientInfoMap.put(clientUUID, new ClientInfo(branchId));
            BranchActivitySummary branchSummary = getOrCreateBranchActivityStatus(branchId);
            ClientActivitySummary clientSummary =
                    new ClientActivitySummary(clientUUID, EjbServerUtils.getCurrentUserId(),
                            tip, viewingOnly, editing);
            updateBranchActivitySummary(branchSummary, clientSummary);
            ThunderdomeMarker.todo("THU-2154");
            // The first element is the branch tip's event sequence from versioned storage, and the
            // second is this branch summary's activity sequence after the update.
            EventSequence librarySequence = VersionedAccess.get().getTipEventSequence(branchId);
            return new Pair<EventSequence,EventSequence>(
                    librarySequence, branchSummary.getEventSequence());
        }
        finally
        {
            ProcessServerInstrumentations.aeStatusPingPeriod.end(period);
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public BranchActivitySummary getBranchActivitySummary(final ID<POType.Branch> branchId)
            throws AlraNoException
    {
        // Creates an empty summary for an unknown branch, so the result is never null; the purge
        // below runs without adding a client.
        BranchActivitySummary branchSummary = getOrCreateBranchActivityStatus(branchId);
        updateBranchActivitySummary(branchSummary, null);
        return branchSummary;
    }

    private void updateBranchActivitySummary(BranchActivitySummary branchSummary,
            ClientActivitySummary newClientSummary) throws AlraNoException
    {
        synchronized (branchSummary)
        {
            // Example: with the clock at 62000 ms the cutoff is 2000, so a client whose last ping
            // was at 1000 is treated as dead.
            final long pingCutOff = System.currentTimeMillis() - PURGE_TIMEOUT;
            ClientActivitySummary oldClientSummary = null;
            if (newClientSummary != null) {
                // Captured before the purge so that a change can be detected by comparing it with
                // the new summary.
                oldClientSummary = branchSummary.getClientActivity(newClientSummary.getClientUUID());
            }
            // Purge clients who haven't pinged in a while, or are active on different branches
            Set<String> deadClients = Collections.<String>emptySet();
            for (ClientActivitySummary summary : branchSummary.getAllClientActivities())
            {
                ClientInfo info = clientInfoMap.get(summary.getClientUUID());
                // A client is dead if it has no ClientInfo, pinged before the cutoff, or is
                // recorded on a different branch.
                if (info == null || info.getLastPingTime() < pingCutOff ||
                    !branchSummary.getBranchId().equals(info.getCurrentBranchId()))
                {
                    if (deadClients.isEmpty()) {
                        deadClients = CollectionsFactory.newHashSet();
                    }
                    deadClients.add(summary.getClientUUID());
                }
            }
            for (String deadClientUUID : deadClients) {
                branchSummary.removeClient(deadClientUUID);
            }
            // Update activity with new client info
            if (newClientSummary != null)
            {
                branchSummary.putClientActivity(newClientSummary.getClientUUID(), newClientSummary);
                // The pinging client is not reported as removed, since it was just re-added.
                deadClients.remove(newClientSummary.getClientUUID());
            }
            // If there has been a change in client status
            if (!deadClients.isEmpty() || newClientSummary != null && !newClientSummary.equals(oldClientSummary))
            {
                sendEvent(new BranchActivitySummaryChangeEvent(branchSummary.incrementEventSequence(),
                        branchSummary.getBranchId(), newClientSummary, deadClients));
            }
        }
    }


    private BranchActivitySummary getOrCreateBranchActivityStatus(ID<POType.Branch> branchId)
    {
        BranchActivitySummary rc = branchActivityMap.get(branchId);
        if (rc == null)
        {
            // Publish atomically; keep the existing instance if another thread added one first
            BranchActivitySummary newStatus =
                    BranchActivitySummary.createMutableInstanceForBranch(branchId);
            // putIfAbsent returns the instance another thread published first, in which case the
            // freshly built one is discarded.
            rc = branchActivityMap.putIfAbsent(branchId, newStatus);
            if (rc == null) {
                rc = newStatus;
            }
        }
        return rc;
    }

    private void sendEvent(BranchActivitySummaryChangeEvent event)
            throws AlraNoException
    {
        eventAdapter.sendEvent(event);
    }

    private static class ClientInfo
    {
        private final ID<POType.Branch> currentBranchId;
        private final long lastPingTime;

        public ClientInfo(ID<POType.Branch> currentBranchId)
        {
            this.currentBranchId = currentBranchId;
            // Construction time serves as the ping time, so a new ClientInfo is created on every
            // ping rather than updated.
            this.lastPingTime = System.currentTimeMillis();
        }

        public ID<POType.Branch> getCurrentBranchId()
        {
            return currentBranchId;
        }

        public long getLastPingTime()
        {
            return lastPingTime;
        }
    }
}
