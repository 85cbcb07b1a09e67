/*
 * Script object for an ad hoc starting point that holds an id and a name. Scripts can read both
 * values and call startNew, which routes a token for the parent process instance's BPD instance
 * using this id. Scripts cannot create it with new. Java code builds it and either takes a
 * versioning context or picks up the current thread's one.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.delegate.RoutingAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class TWAdhocStartingPointScriptable extends AbstractTypeAwareScriptableObject
{
    private static final String JS_CLASS_NAME = "TWAdhocStartingPoint";

    private String id;
    private String name;
    private VersioningContext versioningContext;

    public TWAdhocStartingPointScriptable()
    {
        super();
        // Captures the versioning context of the thread that builds the object, at creation time.
        versioningContext = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
    }
    
    public TWAdhocStartingPointScriptable(String id, String name, VersioningContext vc)
    {
        super();
        this.id = id;
        this.name = name;
        this.versioningContext = vc;
    }

    public static Scriptable jsConstructor(
            Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        // Every script 'new' ends here with a runtime error naming the class, so instances come
        // only from the Java constructors.
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", JS_CLASS_NAME));
    }
    
    @Override
    public String getClassName()
    {
        return JS_CLASS_NAME;
    }

    public String jsGet_id()
    {
        return id;
    }

    public String jsGet_name()
    {
        return name;
    }

    public TWProcessInstanceScriptable jsGet_processInstance()
    {
        // Assumes the parent scope is a process instance; any other parent makes this cast throw
        // ClassCastException, and startNew fails with it.
        return (TWProcessInstanceScriptable)getParentScope();
    }

    public void jsFunction_startNew() throws AlraNoException
    {
        // 15 is the routing action that starts a new starting point
        RoutingAPIFacadeDelegateFactory.getInstance().newInstance().routeToken(15,
                jsGet_processInstance().getBPDInstanceId(), id, /*info=*/null);
    }

}
