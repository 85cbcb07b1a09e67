/*
 * Creates or updates IC records from exported XML. An update first removes every input and output
 * property of the stored IC, then applies the element and saves. Any exception is rethrown as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.client.persistence.ICInputProperty;
import com.alvilin.client.persistence.ICOutputProperty;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Iterator;

import org.jdom.Element;

public class ICHandler extends SimpleExportHandler<POType.IC,IC>{
	public ICHandler() throws ExportImportException {
		super(ICFactory.getInstance().getAdapter(),POType.IC);
	}

	/**
	 * Renames the element to newName, overlays it on a new IC, optionally replaces the GUID, and
	 * takes the ID from the element under iCId. The saved IC's ID is returned.
	 */
	@Override
	public ID<POType.IC> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			IC ic = ICFactory.getInstance().createIC();
			element.getAttribute("name").setValue(newName);
			ic.overlay(element, getExportImportContext());
			if (generateNewGUIDs) {
                ic.setGuid(GUID.generateGUID());
            }
            ic.setId(ExportImportUtil.getID(POType.IC, element, "iCId"));
			ICFactory.getInstance().save(getVersioningContext(), ic);
			return ic.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Both property lists are emptied before ic.overlay runs, so no stored property outlives the
	 * update unless the overlay sets it again.
	 */
	@Override
    public void overlay(ID<POType.IC> dbId, Element element) throws ExportImportException {
		try {
			IC ic = ICFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			// Removal uses iterators from makeIteratorOverCopy rather than the property lists
			// themselves. Input properties are cleared first, then output properties.
			Iterator it = ExportImportUtil.makeIteratorOverCopy(ic.getInputProperties());
            while (it.hasNext()) {
                ICInputProperty inputProperty = (ICInputProperty) it.next();
                inputProperty.remove();
            }
            it = ExportImportUtil.makeIteratorOverCopy(ic.getOutputProperties());
            while (it.hasNext()) {
                ICOutputProperty outputProperty = (ICOutputProperty) it.next();
                outputProperty.remove();
            }
            ic.overlay(element, getExportImportContext());
			ICFactory.getInstance().save(getVersioningContext(), ic);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}	
}
