package com.alvilin.server.ejb.workflow;

import com.alvilin.core.util.MessageCache;

import java.io.Serializable;

/**
 * Full description of a service workflow instance. Contains instance data tree, i.e. execution context,
 * execution stack, execution jobs, variables, local namespaces.
 */
public class ServiceInstanceDescriptor implements Serializable 
{
    private ServiceInstanceNodeDescriptor rootNode;

    public ServiceInstanceDescriptor()
    {
        // The root node is always an execution context node whose parent is this descriptor;
        // getInstanceDescriptor relies on this to stop its walk.
        rootNode = new ServiceInstanceNodeDescriptor(this, MessageCache.getInstance().getMessage("server.ejb.workflow.ServiceInstanceDescriptor.executionContextLabel"), ServiceInstanceNodeDescriptor.TYPE_EXECUTION_CONTEXT, null);
    }

    public ServiceInstanceNodeDescriptor getRootNode() 
    {
        return rootNode;
    }
}
