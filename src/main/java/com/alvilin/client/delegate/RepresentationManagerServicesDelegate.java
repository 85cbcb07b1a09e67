/*
 * Declares operations on pending and table actions. The upgrade, consolidate and clean kinds each
 * come as a preview method returning a String and a prepare method returning nothing, both taking
 * the same list of tables. Pending actions can be processed under a synchronization id or written
 * out as a batch script.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.tracking.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import java.util.List;

/**
 * Client-side face of the RepresentationManagerServices service; RepresentationManagerServicesCore is its in-process implementation.
 */
public interface RepresentationManagerServicesDelegate extends AbstractDelegate
{
    void processPendingActions(String synchronizationId) throws AlraNoException;

    String createBatchScriptForPendingActions() throws AlraNoException;

    String previewUpgradeActions(List<Table> tables) throws AlraNoException;

    void prepareUpgradeActions(List<Table> tables) throws AlraNoException;

    String previewConsolidateActions(List<Table> tables) throws AlraNoException;

    void prepareConsolidateActions(List<Table> tables) throws AlraNoException;

    String previewCleanActions(List<Table> tables) throws AlraNoException;

    void prepareCleanActions(List<Table> tables) throws AlraNoException;

}
