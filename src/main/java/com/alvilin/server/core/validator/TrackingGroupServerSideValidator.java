/*
 * Plugs a newly constructed TrackingGroupDAO into the inherited name-uniqueness check, creating
 * one again on every validate call.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.dao.TrackingGroupDAO;

public class TrackingGroupServerSideValidator extends LibraryObjectServerSideValidator {

    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return new TrackingGroupDAO();
    }
}
