/*
 * Exposes a map of message values as the tw.message namespace, which BPDTWScriptable sets up only
 * when the current tree node has message values. has and get answer purely from that map, wrapping
 * non-Scriptable values for scripts. put stores on the object itself, so a value put here is not
 * seen by has or get.
 */
package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class BPDTWMessageScriptable extends ScriptableObject {
    private static final Logger log = Logger.getLogger(BPDTWMessageScriptable.class);

    public static Scriptable jsConstructor(Context cx, Object[] args,
                                           Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance()
                .getMessage("core.script.js.new_instance_disallowed", "BPDTWMessage"));
    }

    public String getClassName() {
        return "BPDTWMessage";
    }

    private Map messageValues;

    void setMessageValues(Map messageValues) {
        this.messageValues = messageValues;
    }

    public boolean has(String name, Scriptable scriptable) {
        boolean result = messageValues.containsKey(name);
        if(log.isDebugEnabled()) {
            log.debug("has(" + name + ", " + "..." + ") -> " + result);
        }
        return result;
    }

    public Object get(String name, Scriptable start) {
        if (log.isDebugEnabled()) {
            log.debug("get(" + name + ", " + "..." + ")");
        }
        // Uses containsKey rather than a null check, so a name mapped to null still passes and
        // only absent names raise the error.
        if(!messageValues.containsKey(name)) {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                    "bpd.runtime.engine.js.BPDTWMessageScriptable.variable_not_found", name));
        }

        Object value = messageValues.get(name);

        // Scriptable values are returned as stored, without re-parenting to start.
        if (value instanceof Scriptable) {
            return value;
        }
        else if (value instanceof Scriptable) {
            ((Scriptable)value).setParentScope(start);
            ((Scriptable)value).setPrototype( ScriptableObject.getClassPrototype(start, ((Scriptable)value).getClassName()) );
            return value;
        }
        else {
            // Other values go through JSMapperHelperRegistry and must be Serializable, or the cast
            // throws ClassCastException.
            return JSMapperHelperRegistry.toJSScriptable((Serializable) value,start);
        }
    }

    public void put(String name, Scriptable start, Object value) {
        if (log.isDebugEnabled()) {
            log.debug("put(" + name + ", " + "..." + ", " + value + ")");
        }
        super.put(name, start, value);
    }
}
