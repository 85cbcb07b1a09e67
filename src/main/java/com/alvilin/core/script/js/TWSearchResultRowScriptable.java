/*
 * Carries the values of one search result row to scripts as a read-only values array. Scripts
 * cannot create rows; they are built from Java, for example to fill the rows list of
 * TWSearchResultsScriptable.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class TWSearchResultRowScriptable extends AbstractTypeAwareScriptableObject
{
    private List<Object> values = null;

    private static final String CLASS_NAME = "TWSearchResultRow";

    public TWSearchResultRowScriptable()
    {
        super();
        values= new ArrayList<Object>();
    }

    public TWSearchResultRowScriptable(List<Object> values)
    {
        // Stores the caller's list itself, so the row shares it; setValues likewise replaces the
        // list reference.
        this.values = values;
    }

    @Override
    public String getClassName()
    {
        return CLASS_NAME;
    }

    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        String errorMessage = MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME);
        // Rejects new TWSearchResultRow() from scripts with the message looked up under this key.
        throw Context.reportRuntimeError(errorMessage);
    }

    public List<Object> getValues()
    {
        return values;
    }

    public void setValues(List<Object> values)
    {
        this.values = values;
    }

    @SuppressWarnings("unused")
	public NativeArray jsGet_values()
    {
        return JSHelper.collectionToJSArray(values, this);
    }
}
