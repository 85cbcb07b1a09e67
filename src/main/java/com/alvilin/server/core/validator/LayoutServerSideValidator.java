/*
 * Supplies the inherited name-uniqueness check with a new LayoutDAO, constructed again on each
 * validate call.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.LayoutDAO;

public class LayoutServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new LayoutDAO();
    }
}
