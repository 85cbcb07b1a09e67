/*
 * Hands the inherited name-uniqueness check a new WebServiceDAO, constructed again each time
 * validate asks for one.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.WebServiceDAO;

public class WebServiceServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new WebServiceDAO();
    }
}
