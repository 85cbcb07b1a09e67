/*
 * Wraps a tracking group table for templates as a "TrackingGroup" object. initialize builds one
 * TrackedFieldScr per column and keeps two lists: all columns, and only the non-archived ones.
 * Scripts see only the non-archived fields through the fields array, while findField searches all
 * of them, archived included. Table names are split at their first dot into a schema (dot kept)
 * and a short name, preferring the new table name. initialize needs the parent scope already set,
 * because the array takes its scope and prototype from it.
 */
package com.alvilin.server.tracking.representationmanager.scriptable;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.script.js.JSHelper;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class TrackingGroupScr extends ScriptableObject
{

    private Table trackingGroup;
    /**
     * Every column, archived or not, used for EUID lookup.
     */
    private List<TrackedFieldScr> allFieldList;
    /**
     * Columns whose archived value is null. This is the source of the script-visible fields array.
     */
    private List<TrackedFieldScr> currentFieldList;
    private NativeArray fields;

    public String getClassName()
    {
        return "TrackingGroup";
    }

    public void initialize(Table trackingGroup)
    {
        this.trackingGroup = trackingGroup;

        List<Column> columns = trackingGroup.getColumns();
        allFieldList = new ArrayList<>();
        currentFieldList = new ArrayList<>();
        for (Column column : columns)
        {
            // Each field is created with this object as its scope, so its properties resolve in
            // the same script environment.
            TrackedFieldScr field = JSHelper.newClass(TrackedFieldScr.class, this);
            field.initialize(column);
            allFieldList.add(field);
            if (column.getArchived() == null) {
                currentFieldList.add(field);
            }
        }
        fields = new NativeArray(currentFieldList.toArray());
        fields.setParentScope(getParentScope());
        // Gives the array the scope's Array prototype, so scripts can use the standard array
        // methods on fields.
        fields.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), fields.getClassName()));
    }

    public Table getTrackingGroup()
    {
        return trackingGroup;
    }

    public String jsGet_id()
    {
        return ID.getBigDecimal(trackingGroup.getId()).toString();
    }

    public String jsGet_systemId()
    {
        return ID.getBigDecimal(trackingGroup.getSystemId()).toString();
    }

    public String jsGet_name()
    {
        return trackingGroup.getTrackingGroupName();
    }

    public String jsGet_tableName()
    {
        // For example, new name "OWNER.TG_NEW" gives "TG_NEW"; with no new name, "TG_1" stays
        // "TG_1". A null name gives null.
        return getShortName(trackingGroup.getNewTableName() != null ? trackingGroup.getNewTableName() : trackingGroup.getTableName());
    }

    public String jsGet_quotedTableName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_tableName());
    }

    public String jsGet_tableSchema()
    {
        // Returns the part before the first dot with the dot kept, e.g. "OWNER.", or null when
        // there is no dot or no name.
        return getSchema(trackingGroup.getNewTableName() != null ? trackingGroup.getNewTableName() : trackingGroup.getTableName());
    }

    public String jsGet_oldTableName()
    {
        return getShortName(trackingGroup.getTableName());
    }

    public String jsGet_quotedOldTableName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_oldTableName());
    }

    public String jsGet_oldTableSchema()
    {
        return getSchema(trackingGroup.getTableName());
    }

    public boolean jsGet_isFromTrackedValueTable()
    {
        // True when the current table name contains the text anywhere (case-sensitive). A null
        // name gives false.
        return trackingGroup.getTableName() != null ? trackingGroup.getTableName().indexOf("LSW_TRACKED_VALUE") != -1 : false;
    }

    public boolean jsGet_isDeleted()
    {
        return trackingGroup.getArchived() != null;
    }

    private String getSchema(String name)
    {
        if (name == null)
        {
            return null;
        }
        // Only the first dot counts, so "A.B.C" gives schema "A." and short name "B.C".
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

    public String jsFunction_getConstraintName(String constraint)
    {
        // For example, prefix "TG1" with constraint "PK" gives "TG1_PK".
        return trackingGroup.getNewConstrPrefix() + "_" + constraint;
    }

    public NativeArray jsGet_fields()
    {
        return fields;
    }

    public TrackedFieldScr findField(String euid)
    {
        // A linear scan over all fields, including archived ones. The first match is returned, or
        // null when none matches.
        for (int i = 0; i < allFieldList.size(); i++)
        {
            TrackedFieldScr field = allFieldList.get(i);
            if (field.hasEuid(euid))
            {
                return field;
            }
        }

        return null;
    }
}
