/*
 * Imports and updates SLAs from export XML elements. create makes a new SLA carrying newName, with
 * an optional fresh GUID and an ID taken from the element's slaId attribute. overlay applies an
 * element to an SLA found by database ID. Each saves through SLAFactory and wraps any failure as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SLAFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class SLAHandler extends SimpleExportHandler<POType.SLA, SLA> {
    public SLAHandler() throws ExportImportException {
        super(SLAFactory.getInstance().getAdapter(), POType.SLA);
    }

    @Override
    public ID<POType.SLA> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            SLA sla = SLAFactory.getInstance().createSLA(false);
            // The caller's element is renamed in place so the overlay reads newName. Without a
            // name attribute this throws, and the catch wraps it.
            element.getAttribute("name").setValue(newName);
            sla.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                sla.setGuid(GUID.generateGUID());
            }
            sla.setId(ExportImportUtil.getID(POType.SLA, element, "slaId"));
            SLAFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) sla);
            return sla.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.SLA> dbId, Element element) throws ExportImportException {
        try {
            // No child objects are cleared first; the element is applied straight onto the loaded
            // SLA.
            SLA sla = SLAFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            sla.overlay(element, getExportImportContext());
            SLAFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) sla);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
