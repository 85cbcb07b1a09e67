/*
 * Exposes a script object whose Web and Server properties read as the strings "web" and "server",
 * while every other name falls back to ordinary ScriptableObject lookup. Scripts cannot create
 * instances of it, because the constructor hook always raises a runtime error.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWManagedFileTypesScriptable extends ScriptableObject {

    //---------------------------------------------------------
    //internal enumification of the available managed file types
    public enum FileTypes {
        WEB,
        SERVER
    }

    /**
     * Serves both as the script class name and as the argument to the disallowed-construction
     * message.
     */
    private static final String CLASS_NAME = "TWManagedFileTypes";

    /* (non-Javadoc)
     * @see org.mozilla.javascript.Scriptable#getClassName()
     */
    public String getClassName() {
        return CLASS_NAME;
    }

    public static Scriptable jsConstructor(Context cx, Object[] args,
                                           Function ctorObj, boolean inNewExpr) {
        // Throws the localized error rather than returning, so any new expression on this class
        // fails in the script.
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                "core.script.js.new_instance_disallowed",
                CLASS_NAME));
    }

    // maps the script-visible names to the managed file type values
    @Override
    public Object get(String name, Scriptable start) {

        if ("Web".equals(name)) {
            return "web";
        }

        if ("Server".equals(name)) {
            return "server";
        }
        return super.get(name, start);
    }


}
