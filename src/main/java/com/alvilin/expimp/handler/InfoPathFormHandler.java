/*
 * Turns exported XML elements into new or updated InfoPathForm records. Each result is saved
 * through the factory in the handler's versioning context, and all exceptions are wrapped as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.InfoPathFormFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class InfoPathFormHandler extends SimpleExportHandler<POType.InfoPathForm,InfoPathForm>{
	public InfoPathFormHandler() throws ExportImportException {
		super(InfoPathFormFactory.getInstance().getAdapter(),POType.InfoPathForm);
	}

	/**
	 * newName is written into the element's name attribute before the overlay, so the element
	 * passed in is changed. The ID comes from infoPathFormId and is returned after the save.
	 */
	@Override
	public ID<POType.InfoPathForm> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			InfoPathForm infoPathForm = InfoPathFormFactory.getInstance().createInfoPathForm(false);
			element.getAttribute("name").setValue(newName);
			infoPathForm.overlay(element, getExportImportContext());
			// The fresh GUID is set after the overlay and before the save, so it is the one
			// stored.
			if (generateNewGUIDs) {
                infoPathForm.setGuid(GUID.generateGUID());
            }
            infoPathForm.setId(ExportImportUtil.getID(POType.InfoPathForm, element, "infoPathFormId"));
			InfoPathFormFactory.getInstance().save(getVersioningContext(), infoPathForm);
			return infoPathForm.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Loads the form by dbId, applies the element directly, then saves. No children are cleared
	 * beforehand.
	 */
	@Override
    public void overlay(ID<POType.InfoPathForm> dbId, Element element) throws ExportImportException {
		try {
			InfoPathForm infoPathForm = InfoPathFormFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			infoPathForm.overlay(element, getExportImportContext());
			InfoPathFormFactory.getInstance().save(getVersioningContext(), infoPathForm);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
}
