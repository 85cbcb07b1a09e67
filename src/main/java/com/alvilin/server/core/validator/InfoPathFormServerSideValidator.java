/*
 * Feeds the inherited name-uniqueness check a newly constructed InfoPathFormDAO, made again each
 * time validate needs one.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.InfoPathFormDAO;

public class InfoPathFormServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new InfoPathFormDAO();
    }
}
