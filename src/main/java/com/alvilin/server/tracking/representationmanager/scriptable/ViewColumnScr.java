/*
 * Exposes one view column, a field name and its alias, to templates as "TrackingGroupViewColumn".
 * The quoted variants go through QuoteUtil's reserved-word check. Both values are set by
 * initialize, which ViewScr calls once per column pair.
 */
package com.alvilin.server.tracking.representationmanager.scriptable;

import org.mozilla.javascript.ScriptableObject;

public class ViewColumnScr extends ScriptableObject
{

    private String field;
    private String alias;

    public String getClassName()
    {
        return "TrackingGroupViewColumn";
    }

    public void initialize(String field, String alias)
    {
        this.field = field;
        this.alias = alias;
    }

    public String jsGet_field()
    {
        return field;
    }

    public String jsGet_quotedField()
    {
        return QuoteUtil.quoteIdentifier(jsGet_field());
    }

    public String jsGet_alias()
    {
        return alias;
    }

    public String jsGet_quotedAlias()
    {
        return QuoteUtil.quoteIdentifier(jsGet_alias());
    }
}
