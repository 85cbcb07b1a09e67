/*
 * Gives the inherited name-uniqueness check a fresh TWProcessDAO, created again each time validate
 * runs.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessDAO;

public class TWProcessServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new TWProcessDAO();
    }
}
