/*
 * Wraps a View for templates as a "TrackingGroupView" object. initialize turns each (field, alias)
 * pair of the view into a ViewColumnScr and exposes them, in order, as a script array. The getters
 * expose the ids as strings, plus the view type, the name, and the table name split at its first
 * dot. As with TrackingGroupScr, the parent scope must be set before initialize, because the array
 * takes its scope and prototype from it.
 */
package com.alvilin.server.tracking.representationmanager.scriptable;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.script.js.JSHelper;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class ViewScr extends ScriptableObject
{

    private View view;

    private List<ViewColumnScr> columnList;
    private NativeArray columns;

    public String getClassName()
    {
        return "TrackingGroupView";
    }

    public void initialize(View view)
    {
        this.view = view;
        columnList = new ArrayList<>();
        // A null column list gives an empty array rather than an exception.
        if (view.getColumns() != null)
        {
            for (Pair<String, String> field : view.getColumns())
            {
                ViewColumnScr column = JSHelper.newClass(ViewColumnScr.class, this);
                // The pair's first element is the field and its second is the alias. The view's
                // column order is preserved.
                column.initialize(field.getFirst(), field.getSecond());
                columnList.add(column);
            }
        }
        columns = new NativeArray(columnList.toArray());
        columns.setParentScope(getParentScope());
        // Gives the array the scope's Array prototype so templates can use standard array methods
        // on columns.
        columns.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), columns.getClassName()));
    }

    public View getView()
    {
        return view;
    }

    public String jsGet_id()
    {
        // String.valueOf turns a null BigDecimal into the text "null" instead of throwing.
        return String.valueOf(ID.getBigDecimal(view.getId()));
    }

    public String jsGet_systemId()
    {
        return String.valueOf(ID.getBigDecimal(view.getSystemId()));
    }

    public String jsGet_tableId()
    {
        return String.valueOf(ID.getBigDecimal(view.getTableId()));
    }

    public Integer jsGet_viewType()
    {
        // Returned as an Integer, so it may be null if the view has no type.
        return view.getViewType();
    }

    public String jsGet_name()
    {
        return view.getName();
    }

    public String jsGet_quotedName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_name());
    }

    public String jsGet_tableSchema()
    {
        // For example, "OWNER.TG_1" gives "OWNER." with the dot kept, and a name without a dot
        // gives null.
        return getSchema(view.getTableName());
    }

    public String jsGet_tableName()
    {
        // For example, "OWNER.TG_1" gives "TG_1", and a name without a dot is returned unchanged.
        return getShortName(view.getTableName());
    }

    public String jsGet_quotedTableName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_tableName());
    }

    public NativeArray jsGet_columns()
    {
        return columns;
    }

    private String getSchema(String name)
    {
        if (name == null)
        {
            return null;
        }
        int pos = name.indexOf('.');
        if (pos != -1)
        {
            return name.substring(0, pos + 1);
        }
        else
        {
            return null;
        }
    }

    private String getShortName(String name)
    {
        if (name == null)
        {
            return null;
        }
        int pos = name.indexOf('.');
        if (pos != -1)
        {
            return name.substring(pos + 1);
        }
        else
        {
            return name;
        }
    }
}
