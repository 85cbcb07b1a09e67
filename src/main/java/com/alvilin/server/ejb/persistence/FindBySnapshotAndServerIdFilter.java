/*
 * Filter pairing a server ID with a snapshot ID; the constructor takes the server ID first, the
 * reverse of the field order, so check argument order.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindBySnapshotAndServerIdFilter implements Filter
{
	private ID<POType.Snapshot> snapshotId;
	private ID<POType.Server> serverId;

    public FindBySnapshotAndServerIdFilter
    	(final ID<POType.Server> serverId, final ID<POType.Snapshot> snapshotId)
    {
    	this.serverId = serverId;
    	this.snapshotId = snapshotId;
   	}

	public ID<POType.Server> getServerId()
	{
		return serverId;
	}

	public ID<POType.Snapshot> getSnapshotId()
	{
		return snapshotId;
	}
}
