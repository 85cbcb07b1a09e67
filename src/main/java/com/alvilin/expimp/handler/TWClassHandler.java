/*
 * Imports class objects from JDOM elements through the shared export handler base. create builds a
 * new class under the given name, optionally with a fresh GUID, takes its id from the "classId"
 * child and saves it. overlay loads an existing class by id, applies the element over it and saves
 * it. Any failure in either path is rethrown as an ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class TWClassHandler extends SimpleExportHandler<POType.TWClass, TWClass> {

    public TWClassHandler() throws ExportImportException {
        super(TWClassFactory.getInstance().getAdapter(), POType.TWClass);
    }

    @Override
    public ID<POType.TWClass> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            TWClass twClass = TWClassFactory.getInstance().createTWClass(false);
            // The caller's element is changed in place so that the overlay below gives the object
            // newName; an element without a "name" attribute fails here and is wrapped by the
            // catch.
            element.getAttribute("name").setValue(newName);
            twClass.overlay(element, getExportImportContext());
            // The GUID is set after overlay, so a generated one is the final value whatever
            // overlay applied.
            if (generateNewGUIDs) {
                twClass.setGuid(GUID.generateGUID());
            }
            twClass.setId(ExportImportUtil.getID(POType.TWClass, element, "classId"));
            TWClassFactory.getInstance().save(getVersioningContext(), twClass);
            return twClass.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void overlay(ID<POType.TWClass> dbId, Element element) throws ExportImportException {
        try {
            TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            twClass.overlay(element, getExportImportContext());
            TWClassFactory.getInstance().save(getVersioningContext(), twClass);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

}
