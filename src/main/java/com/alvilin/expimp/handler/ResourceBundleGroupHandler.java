/*
 * Imports and updates resource bundle groups from export XML elements. create builds a new group
 * named newName from an element, optionally gives it a fresh GUID, and saves it. overlay loads an
 * existing group and removes every resource bundle it holds, then applies the element and saves,
 * so the bundles in the element replace the old set. All failures are wrapped as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ResourceBundleGroupHandler extends SimpleExportHandler<POType.ResourceBundleGroup, TWResourceBundleGroup> {
    public ResourceBundleGroupHandler() throws ExportImportException {
        super(TWResourceBundleGroupFactory.getInstance().getAdapter(), POType.ResourceBundleGroup);
    }

    @Override
    public ID<POType.ResourceBundleGroup> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            TWResourceBundleGroup rbg = TWResourceBundleGroupFactory.getInstance().createResourceBundleGroup(false, false);
            // Writing newName into the caller's element before the overlay is what names the new
            // group. The element stays changed afterwards.
            element.getAttribute("name").setValue(newName);
            rbg.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                rbg.setGuid(GUID.generateGUID());
            }
            // The ID is read through ExportImportUtil from the resourceBundleGroupId attribute and
            // set last, just before saving.
            rbg.setId(ExportImportUtil.getID(POType.ResourceBundleGroup, element, "resourceBundleGroupId"));
            TWResourceBundleGroupFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) rbg);
            return rbg.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.ResourceBundleGroup> dbId, Element element) throws ExportImportException {
        try {
            TWResourceBundleGroup rbg = TWResourceBundleGroupFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            // The bundle list is copied, so removing bundles cannot change the collection being
            // looped over. An empty group simply goes straight to the overlay.
            List<TWResourceBundle> rbs = new ArrayList<TWResourceBundle>(rbg.getResourceBundles());
            for (TWResourceBundle rb : rbs) {
                rb.remove();
            }
            rbg.overlay(element, getExportImportContext());
            TWResourceBundleGroupFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) rbg);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
