package com.alvilin.bpd.component.connection.common.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;

/**
 * Manages persistence of a BPDConnection
 */
abstract public class BPDConnectionDAO {

    /**
     * Save properties of this connection
     * @param model BPDConnection to be saved
     * @param context BPDDAOContext with DAO properties
     */
    abstract public void save( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException;

    /**
     * Restore properties of this connection
     * @param model BPDConnection to be restored
     * @param context BPDDAOContext with DAO properties
     */
    abstract public void restore( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException;

    /**
     * Remove properties of this connection
     * @param model BPDConnection to be removed
     * @param context BPDDAOContext with DAO properties
     */
    abstract public void remove( BPDConnectionModel model, BPDDAOContext context ) throws BPDComponentException;
}
