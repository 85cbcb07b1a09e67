/*
 * Imports and updates simulation scenarios from export XML elements. create builds a scenario
 * named newName, may replace its GUID with a new one, takes its ID from the element's scenarioId
 * attribute and saves it. overlay applies an element to a scenario loaded by database ID and saves
 * it without clearing anything first. Both wrap every failure as ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.SimulationScenarioFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class SimulationScenarioHandler extends SimpleExportHandler<POType.SimulationScenario, SimulationScenario> {
    public SimulationScenarioHandler() throws ExportImportException {
        super(SimulationScenarioFactory.getInstance().getAdapter(), POType.SimulationScenario);
    }

    @Override
    public ID<POType.SimulationScenario> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            SimulationScenario simulationScenario = SimulationScenarioFactory.getInstance().createSimulationScenario(false);
            // newName is written into the caller's element, which keeps it afterwards, so that the
            // overlay below sees it.
            element.getAttribute("name").setValue(newName);
            simulationScenario.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                // Done after the overlay, so the new GUID takes precedence over anything the
                // overlay set.
                simulationScenario.setGuid(GUID.generateGUID());
            }
            simulationScenario.setId(ExportImportUtil.getID(POType.SimulationScenario, element, "scenarioId"));
            SimulationScenarioFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) simulationScenario);
            // Returns the ID set above, as the scenario holds it after saving.
            return simulationScenario.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.SimulationScenario> dbId, Element element) throws ExportImportException {
        try {
            SimulationScenario simulationScenario = SimulationScenarioFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            simulationScenario.overlay(element, getExportImportContext());
            SimulationScenarioFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) simulationScenario);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
