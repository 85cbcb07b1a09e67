/*
 * Carries a deployment package stream together with its length and the server and snapshot
 * identifiers it belongs to. It builds a file name for the package from the names those
 * identifiers look up. The stream is only held here and is never read or closed.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.ServerFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.io.InputStream;

/**
 * Holds data relative to a deployment package.
 *
 */
public class DeploymentPackageData
{

    // Members
    private InputStream data;
    private long length;
    private ID<POType.Snapshot> snapshotId;
    private ID<POType.Server> serverId;
    /**
     * Null until generateFileName succeeds; after that it caches the name, so the lookups run
     * once.
     */
    private String generatedFileName = null;

    // Constructors
    public DeploymentPackageData(InputStream data_, long length_, ID<POType.Server> serverId_, ID<POType.Snapshot> snapshotId_)
    {
        data = data_;
        length = length_;
        serverId = serverId_;
        snapshotId = snapshotId_;
    }

    // Getters.
    public InputStream getData()
    {
        return data;
    }
    public long getLength()
    {
        return length;
    }
    public ID<POType.Server> getServerId()
    {
        return serverId;
    }
    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }


    /**
     * Generates a filename for the given deployment package from the snapshot and server names.
     */
    public String generateFileName() throws AlraNoException
    {
        if (null != generatedFileName)
            return generatedFileName;
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        Server server = ServerFactory.getInstance().findByPrimaryKey(serverId);
        // Names are joined with no separator: snapshot S1 on server Prod gives S1Prod.zip. If a
        // lookup throws, nothing is cached and the next call retries.
        generatedFileName = snapshot.getName() + server.getName() + ".zip";
        return generatedFileName;
    }

}
