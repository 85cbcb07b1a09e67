/*
 * Binds the IC type and its factory to the versioned library handler base, and is registered in
 * the library handler registry under that type; everything else the library needs comes from the
 * base class.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Implementation of LibraryHandler 
 */
public class IDLibraryHandler extends VersionedLibraryHandler<POType.IC, IC>  {
    private static final Category logger = Logger.getLogger(IDLibraryHandler.class);

    @Override
    protected AbstractLibraryPOFactory<POType.IC, IC> getFactory() {
        return ICFactory.getInstance();
    }

    @Override
    public POType.IC getPOType() {
        return POType.IC;
    }
}
