/*
 * Exposes three state checks on a persistent object to scripts. Each check calls the subclass's
 * getPO again, so it always reads the object's current state.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.common.AbstractPO;

public abstract class STPersistentObjectScriptable extends TWObjectScriptable
{

    public abstract String getClassName();

    protected abstract AbstractPO getPO();

    public boolean jsFunction_isNew()
    {
        return getPO().isNew();
    }

    public boolean jsFunction_isRemoved()
    {
        // record state 2 marks a removed record
        return getPO().getRecordState()==2;
    }

    public boolean jsFunction_isLocallyModified()
    {
        return getPO().isLocallyModified();
    }

}
