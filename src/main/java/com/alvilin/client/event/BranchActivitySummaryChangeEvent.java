package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.userstatus.ClientActivitySummary;

import java.util.Collection;

/**
 * Event signifying a modification to the status of one or more clients of a branch
 */
public class BranchActivitySummaryChangeEvent extends SequencedEvent {
	private static final long serialVersionUID = -6334166356658685765L;

	private final ID<POType.Branch> branchId;
	private final ClientActivitySummary updatedClient;
	/**
	 * The collection is stored as passed, not copied, so later changes by the caller show through
	 * getRemovedClients and toString.
	 */
	private final Collection<String> removedClients;

	/**
	 * @param branchId       branch for which active clients are tracked
	 * @param updatedClient  recently added/updated client
	 * @param removedClients clients no longer being tracked
	 */
	public BranchActivitySummaryChangeEvent(EventSequence sequence, ID<POType.Branch> branchId,
			ClientActivitySummary updatedClient, Collection<String> removedClients) {
		super(sequence);
		// Nothing here rejects null, and any of the three fields may be null.
		this.branchId = branchId;
		this.updatedClient = updatedClient;
		this.removedClients = removedClients;
	}

	/**
	 * get branch for which active clients are tracked
	 */
	public ID<POType.Branch> getBranchId() {
		return branchId;
	}

	/**
	 * get recently added/updated client
	 */
	public ClientActivitySummary getUpdatedClient() {
		return updatedClient;
	}

	/**
	 * get clients no longer being tracked
	 */
	public Collection<String> getRemovedClients() {
		return removedClients;
	}

	@Override
	public String toString() {
		// Produces, e.g., "BranchSummaryChange( branchId=..., updatedClient=...,
		// removedClients=[...] )"; a null field prints as "null".
		StringBuilder rc = new StringBuilder();
		rc.append("BranchSummaryChange( branchId=");
		rc.append(branchId);
		rc.append(", updatedClient=");
		rc.append(updatedClient);
		rc.append(", removedClients=");
		rc.append(removedClients);
		rc.append(" )");
		return rc.toString();
	}

}
