/*
 * Exposes one tracking-group column to JavaScript templates as a "TrackedField" object. Rhino
 * turns each jsGet_ method into a script property. The name and type properties prefer the pending
 * new value over the current one, the old* properties always give the current value, and the
 * quoted variants pass through QuoteUtil. initialize must run before any property is read.
 */
package com.alvilin.server.tracking.representationmanager.scriptable;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.TrackedField;

import org.mozilla.javascript.ScriptableObject;

public class TrackedFieldScr extends ScriptableObject
{

    private Column column;

    public String getClassName()
    {
        return "TrackedField";
    }

    public void initialize(Column column)
    {
        this.column = column;
    }

    public String jsGet_id()
    {
        return ID.getBigDecimal(column.getId()).toString();
    }

    public String jsGet_name()
    {
        return column.getTrackedFieldName();
    }

    public String jsGet_columnName()
    {
        // Uses the new name when set, else the current one. For example, old "VAL" with new
        // "AMOUNT" gives "AMOUNT".
        return column.getNewColumnName() != null ? column.getNewColumnName() : column.getColumnName();
    }

    public String jsGet_quotedColumnName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_columnName());
    }

    public String jsGet_oldColumnName()
    {
        return column.getColumnName();
    }

    public String jsGet_quotedOldColumnName()
    {
        return QuoteUtil.quoteIdentifier(jsGet_oldColumnName());
    }

    public String jsGet_fieldType()
    {
        // Same preference as the column name, then mapped through TrackedField.getVariableType.
        return TrackedField.getVariableType(column.getNewFieldType() != null ? column.getNewFieldType() : column.getFieldType());
    }

    public String jsGet_oldFieldType()
    {
        return TrackedField.getVariableType(column.getFieldType());
    }

    public boolean jsGet_isDeleted()
    {
        return column.getArchived() != null;
    }

    public boolean hasEuid(String euid)
    {
        // Has no jsFunction_ prefix, so only Java callers such as TrackingGroupScr.findField use
        // it. equals is called on the column's EUID, which therefore must not be null.
        return column.getExternalUniqueId().equals(euid);
    }
}
