/*
 * Passes every RepresentationManagerServicesDelegate call straight through to a core object of the
 * same interface, which it looks up by name in the Registry on each call. Arguments, including the
 * table lists, go on unchanged and in order. String results come back as returned and exceptions
 * propagate. No state is held between calls, so a preview call and the matching prepare call for
 * the same tables are separate lookups.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.core.Registry;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import java.util.List;

/**
 * Calls RepresentationManagerServicesCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class RepresentationManagerServicesDelegateDefault implements RepresentationManagerServicesDelegate
{
    /**
     * Name under which the Registry is asked for the core; getCore depends on it matching the name
     * the core is registered under.
     */
    private static final String CORE_NAME = "RepresentationManagerServicesCore";

    public RepresentationManagerServicesDelegateDefault()
    {
    }

    /**
     * Does a fresh lookup for each forwarded call and keeps no reference; it is protected so a
     * subclass can redirect calls to another core.
     */
    protected RepresentationManagerServicesDelegate getCore()
    {
        return Registry.getInstance().getEjbCore(CORE_NAME, RepresentationManagerServicesDelegate.class);
    }

    public void processPendingActions(String synchronizationId) throws AlraNoException
    {
        getCore().processPendingActions(synchronizationId);
    }

    public String createBatchScriptForPendingActions() throws AlraNoException
    {
        return getCore().createBatchScriptForPendingActions();
    }

    public String previewUpgradeActions(List<Table> tables) throws AlraNoException
    {
        return getCore().previewUpgradeActions(tables);
    }

    public void prepareUpgradeActions(List<Table> tables) throws AlraNoException
    {
        getCore().prepareUpgradeActions(tables);
    }

    public String previewConsolidateActions(List<Table> tables) throws AlraNoException
    {
        return getCore().previewConsolidateActions(tables);
    }

    public void prepareConsolidateActions(List<Table> tables) throws AlraNoException
    {
        getCore().prepareConsolidateActions(tables);
    }

    public String previewCleanActions(List<Table> tables) throws AlraNoException
    {
        return getCore().previewCleanActions(tables);
    }

    public void prepareCleanActions(List<Table> tables) throws AlraNoException
    {
        getCore().prepareCleanActions(tables);
    }

}
