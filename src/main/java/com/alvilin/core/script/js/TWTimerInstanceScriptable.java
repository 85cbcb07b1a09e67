/*
 * Holds a timer's id string and exposes it to Rhino scripts as the TWTimerInstance property id,
 * which has only a getter. Scripts cannot construct instances, so the id is always set from Java.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class TWTimerInstanceScriptable extends AbstractTypeAwareScriptableObject {

    private static final String CLASS_NAME = "TWTimerInstance";

    private String id;

    public TWTimerInstanceScriptable()
    {
    }

    public TWTimerInstanceScriptable(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return CLASS_NAME;
    }

    /**
     * Always throws, so new TWTimerInstance() in a script fails with a cached message naming the
     * class.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                "core.script.js.new_instance_disallowed", CLASS_NAME));
    }

    public String jsGet_id() {
        return id;
    }
}
