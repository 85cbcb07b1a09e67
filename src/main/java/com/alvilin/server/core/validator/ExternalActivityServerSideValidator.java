/*
 * Gives the inherited name-uniqueness check a newly created ExternalActivityDAO, constructed again
 * each time validate asks for it.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityDAO;

public class ExternalActivityServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ExternalActivityDAO();
    }
}
