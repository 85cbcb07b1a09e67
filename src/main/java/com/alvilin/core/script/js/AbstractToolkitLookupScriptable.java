/*
 * Routes JavaScript property reads through up to two namespace steps before delegating to the
 * subclass. For example, with `toolkit.X.y`, reading "toolkit" sets toolkit mode, "X" becomes the
 * toolkit name, and "y" goes to lookup. Both prefix steps return this same object. Because the
 * mode and name are stored on the instance, the result depends on the order of reads.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.core.Registry;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class AbstractToolkitLookupScriptable extends ScriptableObject {
   
    private static final String TOOLKIT_NS_NAME = "toolkit";

    protected static final ContextDependenciesLookup contextDependenciesLookup =
        Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

    private boolean isToolkit;
    private String toolkitName;

    public void setToolkit(boolean isToolkit) {
        this.isToolkit = isToolkit;
    }
    
    public boolean isToolkit() {
        return isToolkit;
    }

    public void setToolkitName(String toolkitName) {
        this.toolkitName = toolkitName;
    }

    public String getToolkitName() {
        return toolkitName;
    }

    /**
     * @inheritDoc
     */
    public Object get(String name, Scriptable start) {
        // Once a toolkit name is set, every later read, including another "toolkit", reaches
        // lookup.
        if (!isToolkit && TOOLKIT_NS_NAME.equals(name)) {
            isToolkit = true;
            return this;
        } else if (isToolkit && toolkitName == null) {
            isToolkit = true;
            toolkitName = name;
            return this;
        } else {
            return lookup(name, start);
        }
    }
    
    /**
     * Reads this object's own properties without the toolkit routing.
     */
    protected Object getInternal(String name, Scriptable start) {
        return super.get(name, start);
    }
    
    protected abstract Object lookup(String name, Scriptable start);
    
    /**
     * @inheritDoc
     */
    public int getAttributes(String name) {
        // Every named and indexed property reports READONLY.
        return READONLY;
    }

    /**
     * @inheritDoc
     */
    public int getAttributes(int index) {
        return READONLY;
    }
}
