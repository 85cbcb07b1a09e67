/*
 * Exposes the column metadata of a search to scripts as a read-only columns array. Scripts cannot
 * create it, so it is built from Java with a list of column descriptions.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class TWSearchMetaDataScriptable extends AbstractTypeAwareScriptableObject
{
    List<TWSearchColumnMetaDataScriptable>  columns  = null;

    private static final String CLASS_NAME = "TWSearchMetaData";

    public TWSearchMetaDataScriptable()
    {
        super();
        columns = new ArrayList<TWSearchColumnMetaDataScriptable>();
    }

    public TWSearchMetaDataScriptable(List<TWSearchColumnMetaDataScriptable> columns)
    {
        // Keeps the given list itself, not a copy, so later changes to that list show up in the
        // columns property.
        this.columns = columns;
    }

    @Override
    public String getClassName()
    {
        return CLASS_NAME;
    }

    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        String errorMessage = MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME);
        throw Context.reportRuntimeError(errorMessage);
    }

    @SuppressWarnings("unused")
	public NativeArray jsGet_columns()
    {
        return JSHelper.collectionToJSArray(columns, this);
    }
}
