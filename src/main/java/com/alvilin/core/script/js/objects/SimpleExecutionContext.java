/*
 * Holds a root versioning context, a dependency path and a local versioning context fixed at
 * construction and returns them unchanged; the local context serves as the current one.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.script.js.JSExecutionContext;

public class SimpleExecutionContext implements JSExecutionContext {
	private VersioningContext rootContext;
	private DependencyPath dependencyPathFromRoot;
	private VersioningContext localContext;
	
	public SimpleExecutionContext(VersioningContext root, DependencyPath dependencyPath, VersioningContext local) {
		this.rootContext = root;
		this.dependencyPathFromRoot = dependencyPath;
		this.localContext = local;
	}
	
	@Override
	public VersioningContext getCurrentVersioningContext() {
		return this.localContext;
	}

	@Override
	public DependencyPath getDependencyPathFromRoot() {
		return this.dependencyPathFromRoot;
	}

	@Override
	public VersioningContext getRootVersioningContext() {
		return this.rootContext;
	}

	/**
	 * Always returns null, as does getTask, so callers must handle a context that has no BPD
	 * instance and no task.
	 */
	@Override
	public BPDInstanceId getBPDInstanceId() {
		return null;
	}
    @Override
    public Task getTask() throws WorkflowManagerException {
        return null;
    }

}
