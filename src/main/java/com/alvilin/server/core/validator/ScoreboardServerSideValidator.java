/*
 * Hands the inherited name-uniqueness check a newly constructed ScoreboardDAO, created again each
 * time validate asks for one.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ScoreboardDAO;

public class ScoreboardServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ScoreboardDAO();
    }
}
