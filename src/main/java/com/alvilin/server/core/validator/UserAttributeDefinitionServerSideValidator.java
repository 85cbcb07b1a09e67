/*
 * Supplies the inherited name-uniqueness check with a freshly constructed
 * UserAttributeDefinitionDAO, made again each time validate needs a DAO.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.UserAttributeDefinitionDAO;

public class UserAttributeDefinitionServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new UserAttributeDefinitionDAO();
    }
}
