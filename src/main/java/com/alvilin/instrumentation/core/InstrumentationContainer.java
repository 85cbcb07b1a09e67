package com.alvilin.instrumentation.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the instrumentation tree: a folder or an instrumentation, with its name, its parent
 * and the nodes below it.
 */
public abstract class InstrumentationContainer
{
    private final InstrumentationContainer parent;
    private final String name;
    private final List<InstrumentationContainer> children = new ArrayList<InstrumentationContainer>();

    protected InstrumentationContainer(InstrumentationContainer parent, String name)
    {
        this.parent = parent;
        this.name = name;
        // Every node built with a parent is added to that parent's children here. No method
        // removes it.
        if (parent != null) {
            parent.addChild(this);
        }
    }

    private void addChild(InstrumentationContainer child)
    {
        synchronized (children) {
            children.add(child);
        }
    }

    public String getName()
    {
        return name;
    }

    public InstrumentationContainer getParent()
    {
        return parent;
    }

    public List<InstrumentationContainer> getChildren()
    {
        // Copies under the lock and returns a read-only snapshot, so callers can iterate while
        // other threads add children.
        synchronized (children) {
            return Collections.unmodifiableList(new ArrayList<InstrumentationContainer>(children));
        }
    }

    /**
     * The names from the root down to this node, joined with "/"; the root itself has no name in
     * the path.
     */
    public String getPath()
    {
        // Example: ROOT, then "Monitor", then "Queue" gives "Monitor/Queue". A node without a
        // parent contributes neither its name nor a separator.
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getPath();
        return parentPath.length() == 0 ? name : parentPath + "/" + name;
    }
}
