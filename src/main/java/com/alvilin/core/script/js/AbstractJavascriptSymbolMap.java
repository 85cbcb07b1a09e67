/*
 * Base for symbol maps exposed to scripts: put and delete check a read-only flag, then hand off to
 * the subclass hooks _put and _delete. While the flag is set, both report a script runtime error
 * and the hook is not called. Read-only can only be turned on, since nothing here clears the flag.
 * getAllVarsAsJSArray builds a script array from the subclass's keys(), and getValueFromType
 * adapts stored values before scripts see them.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.SymbolTableObjectScriptable;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;
import java.util.Set;

import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class AbstractJavascriptSymbolMap implements JavascriptSymbolMapInterface {
    protected boolean readOnly = false;

    /**
     * The read-only check runs before _delete, so subclasses never receive deletes on a read-only
     * map.
     */
    public void delete(String name) {
        if (isReadOnly())
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.cannot_remove_property_of_read_only_object"));
        _delete(name);
    }
    
    protected abstract void _delete(String name);

    public abstract Object get(String name, Scriptable start);

    public abstract boolean has(String name, Scriptable start);

    public boolean isReadOnly() {
        return readOnly;
    }
    
    public void put(String name, Scriptable start, Object value) {
        if (isReadOnly()) {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.AbstractTWNamespaceScriptable.cannot_update_property_of_read_only_object"));
        }
        _put(name, start, value);
    }

    protected abstract void _put(String name, Scriptable start, Object val);

    public void setReadOnly() {
    	this.readOnly = true;
    }

    public abstract Element toXML();
    
    /* (non-Javadoc)
     * @see com.alvilin.core.script.js.JavascriptSymbolMapInterface#getAllVarsAsJSArray(org.mozilla.javascript.Scriptable)
     */
    public NativeArray getAllVarsAsJSArray(Scriptable parentScope) {
        // Keys are copied into the array when it is built, so later changes to the map do not show
        // up in the returned array.
        NativeArray array = new NativeArray(keys().toArray());
        array.setParentScope(parentScope);
        // Binding the scope and the class prototype gives the array its normal script array
        // methods in that scope.
        array.setPrototype(ScriptableObject.getClassPrototype(parentScope, array.getClassName()));
        return array;
    }

    protected abstract Set<String> keys();

    /**
     * A null value passes through unchanged and a SymbolTableObjectScriptable is rejected with
     * error 1001. Any other Scriptable is rebound in place to the scope and prototype of from.
     * Every other value must be Serializable or the cast fails, and the registry converts it.
     */
    protected static Object getValueFromType(Object val, Scriptable from) {
        if (val == null)
            return val;

    	if (val instanceof SymbolTableObjectScriptable)
    	    throw Context.reportRuntimeError("(1001) Found SymbolTableObjectScriptable in SymbolTable."); 

        if (val instanceof Scriptable) {
            ((Scriptable) val).setParentScope(from);
            ((Scriptable) val).setPrototype(ScriptableObject.getClassPrototype(from, ((Scriptable) val).getClassName()));
            return val;
        } else
            return JSMapperHelperRegistry.toJSScriptable((Serializable) val, from);
    }

}
