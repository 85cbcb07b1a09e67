/*
 * Binds the InfoPathForm type and its factory to the versioned library handler base, so the
 * handler registry can look it up by type; all other library operations come from the base class.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.InfoPathFormFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class InfoPathFormLibraryHandler extends VersionedLibraryHandler<POType.InfoPathForm, InfoPathForm> {
    private static final Category logger = Logger.getLogger(InfoPathFormLibraryHandler.class);

    /**
     * Holds no state; the registry creates one instance and reuses it.
     */
    public InfoPathFormLibraryHandler() {
    }

    @Override
    protected AbstractLibraryPOFactory<POType.InfoPathForm, InfoPathForm> getFactory() {
        return InfoPathFormFactory.getInstance();
    }

    @Override
    public POType.InfoPathForm getPOType() {
        return POType.InfoPathForm;
    }

}
