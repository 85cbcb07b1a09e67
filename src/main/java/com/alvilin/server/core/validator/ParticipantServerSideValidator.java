/*
 * Gives the inherited name-uniqueness check a freshly constructed ParticipantDAO, made again each
 * time validate calls it.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ParticipantDAO;

public class ParticipantServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ParticipantDAO();
    }
}
