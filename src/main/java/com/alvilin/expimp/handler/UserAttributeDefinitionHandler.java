/*
 * Imports user attribute definitions: create builds a new definition from an element under a given
 * name, and overlay rewrites an existing one found by its database ID, both saving through the
 * factory in the handler's versioning context.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

/**
 * Exporter that knows about {@link UserAttributeDefinition}
 */
public class UserAttributeDefinitionHandler extends SimpleExportHandler<POType.UserAttributeDefinition, UserAttributeDefinition>{

    public UserAttributeDefinitionHandler() throws ExportImportException {
        super(UserAttributeDefinitionFactory.getInstance().getAdapter(), POType.UserAttributeDefinition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ID<POType.UserAttributeDefinition> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            UserAttributeDefinition variable = UserAttributeDefinitionFactory.getInstance().createUserAttributeDefinition(false);
            // The name attribute is replaced before the overlay, so the definition takes newName
            // rather than the exported name; an element without a name attribute fails here and is
            // rethrown as an ExportImportException.
            element.getAttribute("name").setValue(newName);
            variable.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
            	// Set after the overlay, so a copy gets a fresh GUID that the overlay cannot
            	// replace.
            	variable.setGuid(GUID.generateGUID());
            }
            // The database ID comes from the element's userAttributeId value rather than from the
            // newly created object.
            variable.setId(ExportImportUtil.getID(POType.UserAttributeDefinition, element, "userAttributeId"));
            UserAttributeDefinitionFactory.getInstance().save(
                    this.getVersioningContext(), variable);
            return variable.getId();
        }

        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void overlay(ID<POType.UserAttributeDefinition> dbId, Element element) throws ExportImportException{
        try {

           // Looks up the stored definition by dbId; unlike the UCA and web service handlers, no
           // child records are cleared before overlaying.
           UserAttributeDefinition  variable =
                    UserAttributeDefinitionFactory.getInstance().findByPrimaryKey(this.getVersioningContext(), dbId, false);
                variable.overlay(element, getExportImportContext());

            UserAttributeDefinitionFactory.getInstance().save(
                    this.getVersioningContext(), variable);
        }

        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
