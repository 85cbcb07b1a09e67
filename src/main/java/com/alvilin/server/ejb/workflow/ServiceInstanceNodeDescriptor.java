/*
 * Node in the tree that describes a service instance for inspection. ServiceInstanceDescriptor
 * builds the root with itself as parent, and deeper nodes are added through createChild, which
 * links each child back to the node it was made from. getInstanceDescriptor follows those parent
 * links up to the descriptor, and the process reference and item ID are attached afterwards
 * through setters.
 */
package com.alvilin.server.ejb.workflow;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.List;

/**
 * Node of instance data tree.
 */
public class ServiceInstanceNodeDescriptor implements Serializable 
{
    /**
     * Possible values for type; no constant uses 5.
     */
    public static final int TYPE_EXECUTION_CONTEXT = 1;
    public static final int TYPE_EXECUTION_STACK = 2;
    public static final int TYPE_EXECUTION_JOB = 3;
    public static final int TYPE_LOCAL_NAMESPACE = 4;
    public static final int TYPE_VARIABLE = 6;

    private final String name;
    private final int type;
    private final Object id;
    /**
     * Either the owning ServiceInstanceDescriptor, for the root, or the parent node, hence typed
     * Object.
     */
    private final Object parent;
    private List<ServiceInstanceNodeDescriptor> children;
    private Reference<POType.TWProcess> processRef;
    private ID<POType.ProcessItem> processItemId;

    ServiceInstanceNodeDescriptor(ServiceInstanceDescriptor parent, String name, int type, Object id) 
    {
        this.name = name;
        this.type = type;
        this.id = id;
        this.parent = parent;
    }

    ServiceInstanceNodeDescriptor(ServiceInstanceNodeDescriptor parent, String name, int type, Object id) 
    {
        this.name = name;
        this.type = type;
        this.id = id;
        this.parent = parent;
    }

    public ServiceInstanceNodeDescriptor createChild(String name, int type, Object id) 
    {
        return createChild(-1, name, type, id);
    }

    /**
     * An index of -1 appends; any other index goes to List.add, which inserts there and shifts
     * later children, so with two children index 0 puts the new one first and index 3 throws
     * IndexOutOfBoundsException.
     */
    public ServiceInstanceNodeDescriptor createChild(int index, String name, int type, Object id) 
    {
        ServiceInstanceNodeDescriptor child = new ServiceInstanceNodeDescriptor(this, name, type, id);
        if (children == null)
            children = CollectionsFactory.newArrayList();

        if (index == -1)
            children.add(child);
        else
            children.add(index, child);

        return child;
    }

    /**
     * Stays null until the first createChild call, so callers must handle a leaf returning null
     * rather than an empty list.
     */
    public List<ServiceInstanceNodeDescriptor> getChildren() 
    {
        return children;
    }

    public Object getId() 
    {
        return id;
    }

    public String getName() 
    {
        return name;
    }

    public Object getParent() 
    {
        return parent;
    }

    public ServiceInstanceDescriptor getInstanceDescriptor()
    {
        ServiceInstanceNodeDescriptor node = this;

        // Climbs one parent at a time until the parent is the descriptor itself; for the root this
        // loop does not run at all.
        while (!(node.getParent() instanceof ServiceInstanceDescriptor))
            node = (ServiceInstanceNodeDescriptor) node.getParent();

        return (ServiceInstanceDescriptor) node.getParent();
    }

    public int getType()
    {
        return type;
    }

    public Reference<POType.TWProcess> getProcessRef()
    {
        return processRef;
    }

    public void setProcessRef(Reference<POType.TWProcess> processRef)
    {
        this.processRef = processRef;
    }

    public ID<POType.ProcessItem> getProcessItemId()
    {
        return processItemId;
    }

    public void setProcessItemId(ID<POType.ProcessItem> processItemId)
    {
        this.processItemId = processItemId;
    }
}
