/*
 * Imports the environment variable set that the versioning context finds. create reuses the found
 * set, or makes a new one with the ID from envVarSetId when none is found, then overlays the
 * element, renames the set, optionally gives it a fresh GUID and saves it. overlay applies the
 * element to the set found the same way and saves it.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class EnvironmentVariableSetHandler extends SimpleExportHandler<POType.EnvironmentVariableSet, EnvironmentVariableSet>
{

    public EnvironmentVariableSetHandler()
    {
        super(EnvironmentVariableSetFactory.getInstance().getAdapter(), POType.EnvironmentVariableSet);
    }

    @Override
    public ID<POType.EnvironmentVariableSet> create(Element element, final String newName, final boolean generateNewGUIDs)
            throws ExportImportException
    {
        try
        {
            ID<POType.EnvironmentVariableSet> returnID;
            EnvironmentVariableSet environmentVariables = EnvironmentVariableSetFactory.getInstance().find(getVersioningContext());

            // The imported ID is applied only to a newly created set; an existing set keeps its
            // own ID, and that ID is what create returns.
            if (environmentVariables == null)
            {
                environmentVariables = EnvironmentVariableSetFactory.getInstance().create();
                environmentVariables.setId(ExportImportUtil.getID(POType.EnvironmentVariableSet, element, "envVarSetId"));
            }

            environmentVariables.overlay(element, getExportImportContext());
            // The name is set after the overlay, so newName replaces any name taken from the
            // element, even when newName is null.
            environmentVariables.setName(newName);
            if (generateNewGUIDs)
                environmentVariables.setGuid(GUID.generateGUID());

            EnvironmentVariableSetFactory.getInstance().save(getVersioningContext(), environmentVariables);
            returnID = environmentVariables.getId();

            return returnID;
        }
        catch (AlraNoException e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.EnvironmentVariableSet> dbId, Element element) throws ExportImportException
    {
        try
        {
            // The set is looked up through the versioning context, so dbId is not used here.
            final EnvironmentVariableSet envVars = EnvironmentVariableSetFactory.getInstance().find(getVersioningContext());
            envVars.overlay(element, getExportImportContext());
            EnvironmentVariableSetFactory.getInstance().save(getVersioningContext(), envVars);
        }
        catch (AlraNoException e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
