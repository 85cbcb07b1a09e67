package com.alvilin.server.ejb.clientservices;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/** Simple class to provide a useful summary of a PO and its Snapshot.
 * @param <T> the type of PO to summarize
 */
public class POSnapshotSummary<T extends POType.WithUUID<T>>
	implements Serializable
{
    /** summary of a PO across snapshots
     * @param poId the ID of the actual PO of the POSnapshotSummary
     * @param poName the name of the actual PO of the POSnapshotSummary
     * @param snapshotId the ID of the Snapshot of the POSnapshotSummary
     * @param snapshotName the name of snapshot of the POSnapshotSummary
     */
    public POSnapshotSummary( ID<T> poId, String poName, ID<POType.Snapshot> snapshotId, String snapshotName )
	{
		// The PO and snapshot fields are set once here.
		id = poId;
		name = poName;
		this.snapshotId = snapshotId;
		this.snapshotName = snapshotName;
	}
	/**
	 * Fixed serialVersionUID. Changing it breaks deserialization of instances sent between client
	 * and server builds.
	 */
	private static final long serialVersionUID = 6386973674505173352L;

	/**
	 * Exposes the serialization version, probably so callers can check stream compatibility.
	 */
	public static long getSerialVersionUID()
	{ return serialVersionUID; }

	/**
	 * Final, so the PO identity cannot change after construction.
	 */
	private final ID<T> id;

	/** get the ID of the actual PO of the POSnapshotSummary
	 * @return the ID of the actual PO of the POSnapshotSummary
	 */
	public ID<T> getId()
	{ return id; }

	/**
	 * Final, like the id.
	 */
	private final String name;

	/** get the name of the actual PO of the POSnapshotSummary
	 * @return the name of the actual PO of the POSnapshotSummary
	 */
	public String getName()
	{ return name; }

	/**
	 * Not final and has no setter, so in practice it changes only through serialization.
	 */
	private ID<POType.Snapshot> snapshotId;

	/** get the ID of the Snapshot of the POSnapshotSummary
	 * @return the ID of the Snapshot of the POSnapshotSummary
	 */
	public ID<POType.Snapshot> getSnapshotId()
	{ return snapshotId; }

	/**
	 * Same as snapshotId: not final and has no setter.
	 */
	private String snapshotName;

	/** get the name of snapshot of the POSnapshotSummary
	 * @return the name of snapshot of the POSnapshotSummary
	 */
	public String getSnapshotName()
	{ return snapshotName; }

}
