/*
 * Singleton factory for unversioned Deployment objects. create and createDeployment both return a
 * new, unsaved Deployment. The two finders query psDelegate with no versioning context and a
 * filter on the snapshot id, or on the snapshot and server ids together.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindBySnapshotAndServerIdFilter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;

import java.util.List;

public class DeploymentFactory extends AbstractUnversionedPOFactory<POType.Deployment, Deployment> {
    
    /**
     * Built at class load; the private constructor keeps this the only instance handed out by
     * getInstance.
     */
    static DeploymentFactory factory = new DeploymentFactory();

    @Override
    protected POType.Deployment getPOType() {
        return POType.Deployment;
    }

    private DeploymentFactory() {}

    public static DeploymentFactory getInstance() {
        return factory;
    }

    public Deployment create() {
        return createDeployment();
    }

    public Deployment createDeployment() {
        return new Deployment();
    }

    public List<Deployment> findBySnapshotId(ID<POType.Snapshot> snapshotId) throws AlraNoException {
        // VersioningContext.none() is used because deployments are not versioned.
        return psDelegate.findByFilter(VersioningContext.none(), POType.Deployment, new FindBySnapshotIdFilter(snapshotId));
    }

    // filters based on snapshotId and serverId
    public List<Deployment> findBySnapshotIdServerid(ID<POType.Snapshot> snapshotId, ID<POType.Server> serverId)
        throws AlraNoException {
        // The filter takes the server id first and then the snapshot id, the reverse of this
        // method's parameter order.
        return psDelegate.findByFilter(VersioningContext.none(), POType.Deployment, new FindBySnapshotAndServerIdFilter(serverId,
            snapshotId));
    }
}
