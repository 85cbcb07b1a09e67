/*
 * Builds or refreshes HistoricalScenario records from exported XML. create makes a new scenario
 * from an element, while overlay applies an element to one already stored by ID. Both save in the
 * handler's versioning context and wrap every exception as ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.HistoricalScenarioFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class HistoricalScenarioHandler extends SimpleExportHandler<POType.HistoricalScenario,HistoricalScenario>{
	public HistoricalScenarioHandler() throws ExportImportException {
		super(HistoricalScenarioFactory.getInstance().getAdapter(),POType.HistoricalScenario);
	}

	/**
	 * The element's name attribute is overwritten with newName before the overlay reads it. The ID
	 * is taken from the element under scenarioId, after any GUID replacement, and is the value
	 * returned once the save succeeds.
	 */
	@Override
	public ID<POType.HistoricalScenario> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			HistoricalScenario scenario = HistoricalScenarioFactory.getInstance().createHistoricalScenario(false);
			element.getAttribute("name").setValue(newName);
			scenario.overlay(element, getExportImportContext());
			// When false, the scenario keeps whatever GUID the overlay left on it.
			if (generateNewGUIDs) {
                scenario.setGuid(GUID.generateGUID());
            }
            scenario.setId(ExportImportUtil.getID(POType.HistoricalScenario, element, "scenarioId"));
			HistoricalScenarioFactory.getInstance().save(getVersioningContext(), scenario);
			return scenario.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Loads by dbId, applies the element without clearing anything first, then saves. A failed
	 * lookup or save surfaces as ExportImportException.
	 */
	@Override
    public void overlay(ID<POType.HistoricalScenario> dbId, Element element) throws ExportImportException {
		try {
			HistoricalScenario scenario = HistoricalScenarioFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			scenario.overlay(element, getExportImportContext());
			HistoricalScenarioFactory.getInstance().save(getVersioningContext(), scenario);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}	
}
