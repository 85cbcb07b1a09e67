/*
 * Binds the HistoricalScenario type and its factory to the versioned library handler base, so the
 * library handler registry can serve this type; tree elements and all other library operations use
 * the base class behavior.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.HistoricalScenarioFactory;
import com.alvilin.client.persistence.common.POType;

public class HistoricalScenarioLibraryHandler extends VersionedLibraryHandler<POType.HistoricalScenario, HistoricalScenario> {
    public HistoricalScenarioLibraryHandler() {
    }

    @Override
    protected AbstractLibraryPOFactory<POType.HistoricalScenario, HistoricalScenario> getFactory() {
        return HistoricalScenarioFactory.getInstance();
    }

    @Override
    public POType.HistoricalScenario getPOType() {
        return POType.HistoricalScenario;
    }

}
