/*
 * Checks that a persisted library object's name is not already taken. Each subclass supplies the
 * DAO that does the name lookup, and validate adds ValidationErrors rather than throwing. Objects
 * that are not AbstractPO instances pass with no check at all.
 */
package com.alvilin.server.core.validator;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.ejb.persistence.AbstractDAO;

import java.util.Collection;

public abstract class LibraryObjectServerSideValidator extends AbstractServerSideValidator {

    public static final String MESSAGE_ID_NAME_NOT_UNIQUE
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_NAME_NOT_UNIQUE";
    public static final String MESSAGE_ID_DB_ACCESS_ERROR
            = LibraryObjectServerSideValidator.class.getName() + ".MESSAGE_ID_DB_ACCESS_ERROR";

    protected LibraryObjectServerSideValidator()
    {
    }

    public void validate(Object object, Collection<ValidationError> validationErrors)
    {
        if (object instanceof AbstractPO) {
            AbstractPO po = (AbstractPO) object;
            try {
                // getDAO runs on every validate call inside the try, so a failure to obtain or
                // cast the DAO is reported as a database access error.
                AbstractDAO dao = getDAO();
                // In record state 1, any existing id for the name counts as a clash.
                if (po.getRecordState() == 1) {
                    if (dao.getIdByName(dao.getName(po)) != null) {
                        String message =
                                MessageCache.getInstance().getMessage("server.ejb.persistence.DefaultHandler.name_must_be_unique",
                                        new Object[]{dao.getPOName(), dao.getName(po)});
                        validationErrors.add(new ValidationError(
                                4, (TWModelObject) object, "name", MESSAGE_ID_NAME_NOT_UNIQUE, message));
                    }
                } 
                else if (po.getRecordState() == 3) {
                    // In record state 3, a found id clashes only when it differs from the object's
                    // own: if the name maps to id 7, an object with id 7 passes and one with id 9
                    // gets an error. Other record states are not checked.
                    Object existingId = dao.getIdByName(dao.getName(po));
                    if (existingId != null && !existingId.equals(po.getId())) {
                        String message =
                                MessageCache.getInstance().getMessage("server.ejb.persistence.DefaultHandler.name_must_be_unique",
                                        new Object[]{dao.getPOName(), dao.getName(po)});
                        validationErrors.add(new ValidationError(
                                4, (TWModelObject) object, "name", MESSAGE_ID_NAME_NOT_UNIQUE, message));
                    }
                }
            }
            catch (Exception e) {
                String message;
                if (e.getMessage() == null)
                    message = e.toString();
                else
                    message = e.getMessage();
                validationErrors.add(new ValidationError(
                        4, (TWModelObject) object, "name", MESSAGE_ID_DB_ACCESS_ERROR, message));
            }
        }
    }

    /**
     * Subclasses return the DAO whose getIdByName, getName and getPOName calls drive the lookup
     * and the error text.
     */
    protected abstract AbstractDAO getDAO() throws AlraNoException;
}
