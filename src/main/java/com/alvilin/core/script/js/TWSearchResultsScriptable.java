/*
 * Hands a full search result to scripts: the column metadata and the rows, each exposed as a
 * read-only array property. Scripts cannot construct it, so Java code either builds it from two
 * lists or fills an empty one through the setters.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class TWSearchResultsScriptable extends AbstractTypeAwareScriptableObject
{

    List<TWSearchColumnMetaDataScriptable>  columns  = null;
    List<TWSearchResultRowScriptable>       rows     = null;

    private static final String CLASS_NAME = "TWSearchResults";

    public TWSearchResultsScriptable()
    {
        super();
        // The no-argument form starts both properties from empty lists rather than null.
        this.columns = new ArrayList<TWSearchColumnMetaDataScriptable>();
        this.rows = new ArrayList<TWSearchResultRowScriptable>();
    }

    /**
     * Both lists are kept by reference, not copied, and the rows are not checked against the
     * columns.
     */
    public TWSearchResultsScriptable(List<TWSearchColumnMetaDataScriptable> columns,
                              List<TWSearchResultRowScriptable> rows)
    {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public String getClassName()
    {
        return CLASS_NAME;
    }

    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        String errorMessage = MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME);
        // Scripts cannot create this type with new; the error text is the message looked up under
        // this key, given the class name.
        throw Context.reportRuntimeError(errorMessage);
    }

    public List<TWSearchColumnMetaDataScriptable> getColumns()
    {
        return columns;
    }

    public void setColumns(List<TWSearchColumnMetaDataScriptable> columns) 
    {
        this.columns = columns;
    }

    public List<TWSearchResultRowScriptable> getRows()
    {
        return rows;
    }

    public void setRows(List<TWSearchResultRowScriptable> rows)
    {
        this.rows = rows;
    }

    @SuppressWarnings("unused")
	public NativeArray jsGet_columns()
    {
        return JSHelper.collectionToJSArray(columns, this);
    }

    @SuppressWarnings("unused")
	public NativeArray jsGet_rows()
    {
        return JSHelper.collectionToJSArray(rows, this);
    }
}
