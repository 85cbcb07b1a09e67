package com.alvilin.client.persistence.common.mixin;

import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.jdom.Element;

/**
 * A PO that can write itself into an export package.
 */
public interface ExportablePO {
    /**
     * Writes the PO's content under parentElement instead of returning a new element.
     */
    public void export(Element parentElement, ExportImportContext context) throws ExportImportException;
}
