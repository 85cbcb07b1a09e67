/*
 * Exposes one EPV to scripts as the object behind tw.epv.name. Reading a property looks up the EPV
 * variable of that name and returns a fresh variable wrapper carrying the assign date.
 * BPDTWEpvNamespaceScriptable.get creates each instance and calls setEpv and setAssignDate before
 * handing it out, and get and has both need the EPV set. Names that are not variables fall back to
 * properties stored on the object or its prototype, and only function objects can be stored.
 */
package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.util.MessageCache;

import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class BPDTWEpvScriptable extends ScriptableObject {
    private static final Logger log = Logger.getLogger(BPDTWEpvScriptable.class);

    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance()
                .getMessage("core.script.js.new_instance_disallowed",
                        "BPDTWEpv"));
    }

    public String getClassName() {
        return "BPDTWEpv";
    }

    private Epv epv;
    private Date assignDate;

    public Object get(String name, Scriptable start) {
        if (log.isDebugEnabled()) {
            log.debug("get(...) name = " + name);
        }
        EpvVar epvVar = getEpvVar(name);
        if (epvVar == null) {
            // Not a variable: try properties stored via put, then the prototype chain, so
            // functions defined on the object or its class stay reachable.
            Object stored = super.get(name, start);
            if (stored == NOT_FOUND && getPrototype() != null)
                stored = ScriptableObject.getProperty(getPrototype(), name);
            if (stored != NOT_FOUND)
                return stored;
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                    "bpd.runtime.engine.js.BPDTWEpvScriptable.variable_not_found", name, new Object[]{epv.getName()}));
        }
        // A new wrapper is made on every read, so two reads of the same name give distinct
        // objects.
        BPDTWEpvVariableScriptable epvVariableScriptable = JSHelper
                .newClass(BPDTWEpvVariableScriptable.class, start);
        epvVariableScriptable.setEpvVar(epvVar);
        epvVariableScriptable.setAssignDate(assignDate);
        return epvVariableScriptable;
    }

    /**
     * Reports only EPV variables; stored functions and prototype properties are not counted,
     * though get still returns them.
     */
    public boolean has(String name, Scriptable start) {
        return getEpvVar(name) != null;
    }

    /**
     * Linear scan; with duplicate names the first match in the EPV's own order wins.
     */
    private EpvVar getEpvVar(String name) {
        for (Iterator iter = epv.getEpvVars().iterator(); iter.hasNext();) {
            EpvVar epvVar = (EpvVar) iter.next();
            if (name.equals(epvVar.getVarName())) {
                return epvVar;
            }
        }
        return null;
    }

    // only functions may be set on this object; any other assignment fails.
    public void put(String name, Scriptable start, Object value) {
        if (log.isDebugEnabled()) {
            log.debug("put(" + name + ", ...," + value + ")");
        }
        if (value instanceof FunctionObject) {
            super.put(name, start, value);
        }
        else {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.BPDTWEpvScriptable.cannot_assign"));
        }
    }

    void setEpv(Epv epv) {
        this.epv = epv;
    }

    void setAssignDate(Date assignDate) {
        this.assignDate = assignDate;
    }
}
