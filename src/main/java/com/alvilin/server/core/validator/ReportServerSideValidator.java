/*
 * Supplies the inherited name-uniqueness check with a new ReportDAO, constructed again on every
 * validate call.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDAO;

public class ReportServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new ReportDAO();
    }
}
