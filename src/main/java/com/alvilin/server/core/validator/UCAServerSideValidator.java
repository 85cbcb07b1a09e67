/*
 * Checks name uniqueness through the object registered in Registry under DAO_UCA, cast to
 * AbstractDAO; any lookup or cast failure becomes the parent's database-access error.
 */
package com.alvilin.server.core.validator;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.AbstractDAO;

public class UCAServerSideValidator extends LibraryObjectServerSideValidator {
    @Override
    protected AbstractDAO getDAO() throws AlraNoException
    {
        return (AbstractDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_UCA);
    }
}
