/*
 * Holds a snapshot ID and an environment variable reference as a Filter. Unlike most filters here,
 * both fields have setters, so a caller may replace either value after construction.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Filter to find the values of an environment variable in a snapshot.
 */
public class FindEnvironmentVariableValueFilter implements Filter {
   
    private ID<POType.Snapshot> snapshotId = null;

	public ID<POType.Snapshot> getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
		this.snapshotId = snapshotId;
	}

	public Reference<POType.EnvironmentVariable> getEnvVarRef() {
		return envVarRef;
	}

	public void setEnvVarRef(Reference<POType.EnvironmentVariable> envVarRef) {
		this.envVarRef = envVarRef;
	}

	/**
	 * Declared after the accessors that read it; field order has no effect on behavior here.
	 */
	private Reference<POType.EnvironmentVariable> envVarRef = null;
    

    /**
     * Assigns both values directly with no null checks, overwriting the null initializers.
     */
    public FindEnvironmentVariableValueFilter(ID<POType.Snapshot> snapshotId, Reference<POType.EnvironmentVariable> envVarRef) {
        super();
        this.snapshotId = snapshotId;
        this.envVarRef = envVarRef;
    }

    @Override
    public String toString() {
        // Prints both fields, separated by a space.
        return "FindEnvironmentVariableValueFilter(snapshotId=" + snapshotId + " envVarRef=" + envVarRef + ")";
    }

}
