/*
 * Creates or updates ExternalActivity records from exported XML elements. Each record is saved
 * through the factory in the handler's versioning context, and any exception is turned into
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class ExternalActivityHandler extends SimpleExportHandler<POType.ExternalActivity,ExternalActivity> {
	public ExternalActivityHandler() throws ExportImportException {
		super(ExternalActivityFactory.getInstance().getAdapter(),POType.ExternalActivity);
	}

	/**
	 * Renames the element in place and applies it to a new activity. It then optionally swaps in a
	 * fresh GUID and sets the ID read under externalActivityId before saving and returning that
	 * ID.
	 */
	@Override
    public ID<POType.ExternalActivity> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			ExternalActivity ea = ExternalActivityFactory.getInstance().createExternalActivity(false);
			element.getAttribute("name").setValue(newName);
			ea.overlay(element, getExportImportContext());
			// setGuid runs after the overlay and before the save, so a generated GUID is the value
			// stored.
			if (generateNewGUIDs) {
			    ea.setGuid(GUID.generateGUID());
			}
            ea.setId(ExportImportUtil.getID(POType.ExternalActivity, element, "externalActivityId"));
			ExternalActivityFactory.getInstance().save(getVersioningContext(), ea);
			return ea.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
	
	/**
	 * Loads the stored activity by dbId and overlays the element straight onto it. Nothing is
	 * removed first, unlike the handlers that clear child lists.
	 */
	@Override
    public void overlay(ID<POType.ExternalActivity> dbId, Element element) throws ExportImportException {
		try {
			ExternalActivity ea = ExternalActivityFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			ea.overlay(element, getExportImportContext());
			ExternalActivityFactory.getInstance().save(getVersioningContext(), ea);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}	
	
}
