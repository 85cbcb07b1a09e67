/*
 * Imports web service definitions, creating a new one from an element or overwriting an existing
 * one found by database ID. overlay removes every operation of the stored service before applying
 * the element, so none of the old operations are kept.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class WebServiceHandler extends SimpleExportHandler<POType.WebService, WebService> {
    public WebServiceHandler() throws ExportImportException {
        super(WebServiceFactory.getInstance().getAdapter(), POType.WebService);
    }

    @Override
    public ID<POType.WebService> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            WebService webService = WebServiceFactory.getInstance().createWebService(false);
            // Renaming the element before the overlay makes newName the name that is saved; a
            // missing name attribute throws and is wrapped as an ExportImportException.
            element.getAttribute("name").setValue(newName);
            webService.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
            	// Applied after the overlay so the fresh GUID is the one saved.
            	webService.setGuid(GUID.generateGUID());
            }
            // The ID comes from the element's webServiceId value.
            webService.setId(ExportImportUtil.getID(POType.WebService, element, "webServiceId"));
            WebServiceFactory.getInstance().save(getVersioningContext(), webService);

            return webService.getId();
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.WebService> dbId, Element element) throws ExportImportException {
        try {
            WebService webService = WebServiceFactory.getInstance().findByPrimaryKey(this.getVersioningContext(), dbId, false);
            // Iterating over an ArrayList copy keeps operation.remove() from changing the
            // collection being walked.
            Iterator iterator = new ArrayList<WebServiceOperation>(webService.getOperations()).iterator();
            while (iterator.hasNext()) {
                WebServiceOperation operation = (WebServiceOperation) iterator.next();
                operation.remove();
            }
            webService.overlay(element, getExportImportContext());
            WebServiceFactory.getInstance().save(this.getVersioningContext(), webService);
        }
        catch (Exception e) {
            // Any exception, checked or not, is wrapped as an ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }
}
