/*
 * Hands the inherited name-uniqueness check a new ICDAO, constructed afresh on every validate
 * call.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ICDAO;

public class ICServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ICDAO();
    }
}
