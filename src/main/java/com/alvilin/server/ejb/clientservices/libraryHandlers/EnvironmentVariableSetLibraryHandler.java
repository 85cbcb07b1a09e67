/*
 * Binds the EnvironmentVariableSet type and its factory instance to the versioned library handler
 * base, which does the remaining library work; tree element building is not overridden here, so
 * the base class behavior applies.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.common.POType;

public class EnvironmentVariableSetLibraryHandler extends VersionedLibraryHandler<POType.EnvironmentVariableSet, EnvironmentVariableSet> {


    @Override
    protected AbstractLibraryPOFactory<POType.EnvironmentVariableSet, EnvironmentVariableSet> getFactory() {
        return EnvironmentVariableSetFactory.getInstance();
    }

    @Override
    public POType.EnvironmentVariableSet getPOType() {
        return POType.EnvironmentVariableSet;
    }

}
