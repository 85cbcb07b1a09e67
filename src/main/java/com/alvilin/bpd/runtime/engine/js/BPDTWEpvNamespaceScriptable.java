package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Allows access to EPV's from BPD space using the syntax tw.epv.myEpv. If the
 * epv has variables, the vars are accessible using tw.epv.myEpv.myVariable.
 * The accessible epv's are loaded at execution time. If a given EPV is not
 * available at runtime, an error is thrown during execution.
 */
public class BPDTWEpvNamespaceScriptable extends ScriptableObject {
    private static final Logger log = Logger
            .getLogger(BPDTWEpvNamespaceScriptable.class);

    /**
     * Scripts may not construct this namespace directly.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance()
                .getMessage("core.script.js.new_instance_disallowed",
                        "BPDTWEpvNamespace"));
    }

    public String getClassName() {
        return "BPDTWEpvNamespace";
    }

    /**
     * All three fields must be set before has() or get() are called, otherwise they fail with
     * NullPointerException.
     */
    private BPDExecutionContext bpdExecutionContext;
    private VersioningContext validEpvRootContext;
    private Set<Reference<POType.Epv>> validEpvRefs;

    /**
     * Sets the execution context that is used to load any EPV's accessible via
     * this namespace object.
     */
    void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext) {
        this.bpdExecutionContext = bpdExecutionContext;
    }

    /**
     * Set all Epv References that may be accessed via this namespace object.
     */
    void setValidEpvRefs(VersioningContext context, Set<Reference<POType.Epv>> epvRefs) {
        this.validEpvRootContext = context;
        this.validEpvRefs = epvRefs;
    }

    public void put(String name, Scriptable start, Object value) {
        if (log.isDebugEnabled()) {
            log.debug("BEGIN: put(), name = " + name + ", value = " + value);
        }
        super.put(name, start, value);
    }

    public boolean has(String name, Scriptable start) {
        if (log.isDebugEnabled()) {
            log.debug("BEGIN: has(), name = " + name);
        }
        // assigndate always exists; any other name exists only when it resolves to an EPV that is
        // valid for this diagram.
        boolean result = name.equals("assigndate") || getEpv(name) != null;
        if (log.isDebugEnabled()) {
            log.debug("END: has(), result = " + result);
        }
        return result;
    }

    public Object get(String name, Scriptable start) {
        if (log.isDebugEnabled()) {
            log.debug("get(...)");
        }
        // assigndate is not an EPV; it returns the execution context's EPV assign date as a new
        // TWDate on each read.
        if (name.equals("assigndate")) {
            TWDateSCR date = JSHelper.newClass(TWDateSCR.class, start);
            date.setDate(bpdExecutionContext.getEpvAssignDate());
            return date;
        }

        Epv epv = getEpv(name);
        if (epv == null) {
            // Unlike has(), get() throws rather than returning NOT_FOUND for an unknown name.
            throw Context.reportRuntimeError("No EPV called " + name + " is available in this diagram");
        }

        BPDTWEpvScriptable epvScriptable = JSHelper.newClass(BPDTWEpvScriptable.class, start);
        epvScriptable.setEpv(epv);
        // The assign date is handed down so variable values are chosen for that date.
        epvScriptable.setAssignDate(bpdExecutionContext.getEpvAssignDate());
        return epvScriptable;
    }

    /**
     * Searches the versioning context breadth first and returns the first EPV whose name matches
     * and whose reference is in the valid set; an EPV with the same name outside that set is
     * skipped.
     */
    private Epv getEpv(final String epvName) {
        Reference<POType.Epv> ref = ReferenceHelper.breadthFirstSearch(validEpvRootContext, POType.Epv,
                new ReferenceHelper.ElementPredicate<POType.Epv>() {
                    public boolean visit(DependencyPath path, TWTreeElement<POType.Epv> element) {
                        return epvName.equals(element.getName())
                                && validEpvRefs.contains(new Reference<POType.Epv>(path, element.getId()));
                    }
                });

        try {
            // A quiet lookup; a missing ref is left to the factory, and only a AlraNoException
            // becomes a script error.
            return EpvFactory.getInstance().findQuietlyByPrimaryKey(validEpvRootContext, ref);
        }
        catch (AlraNoException e) {
            throw Context.reportRuntimeError("Error retrieving EPV " + epvName);
        }
    }
}
