/*
 * Imports connector definitions: create builds a new connector from the element under the
 * requested name, optionally gives it a fresh GUID, takes its ID from connectorId and saves it.
 * overlay loads the stored connector by ID, applies the element to it and saves it again, and both
 * methods convert any exception to ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.ConnectorDefFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class ConnectorHandler extends SimpleExportHandler<POType.Connector, ConnectorDef>
{

    public ConnectorHandler() throws ExportImportException
    {
        super(ConnectorDefFactory.getInstance().getAdapter(), POType.Connector);
    }

    @Override
    public ID<POType.Connector> create(final Element element, final String newName, boolean generateNewGUIDs) throws ExportImportException
    {
        try
        {
            ConnectorDef connector = ConnectorDefFactory.getInstance().createConnector(false);

            // The name attribute is rewritten before the overlay so the connector takes newName;
            // this also changes the caller's element.
            element.getAttribute("name").setValue(newName);
            connector.overlay(element, getExportImportContext());
            // The GUID is replaced after the overlay, so a GUID read from the element is
            // overwritten only when new GUIDs are requested.
            if ( generateNewGUIDs )
                connector.setGuid(GUID.generateGUID());

            connector.setId(ExportImportUtil.getID(POType.Connector, element, "connectorId"));
            ConnectorDefFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) connector);

            return connector.getId();
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(final ID<POType.Connector> dbId, final Element element) throws ExportImportException
    {

        try
        {
            ConnectorDef connector = ConnectorDefFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            connector.overlay(element, getExportImportContext());
            ConnectorDefFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) connector);
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
