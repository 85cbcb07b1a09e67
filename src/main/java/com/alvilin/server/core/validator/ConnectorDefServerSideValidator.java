/*
 * Plugs a fresh ConnectorDAO into the inherited name-uniqueness check, creating a new DAO instance
 * each time validate runs.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ConnectorDAO;

public class ConnectorDefServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ConnectorDAO();
    }
}
