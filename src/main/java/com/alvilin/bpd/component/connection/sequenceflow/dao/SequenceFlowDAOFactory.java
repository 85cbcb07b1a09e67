package com.alvilin.bpd.component.connection.sequenceflow.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAO;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAOFactory;
import com.alvilin.core.config.common.BPDConnectionDAOConfig;

/**
 * SequenceFlowDAOFactory creates DAOs for a BPDFlow
 * @see com.alvilin.bpd.component.connection.sequenceflow.dao.SequenceFlowDAO
 */
public class SequenceFlowDAOFactory extends BPDConnectionDAOFactory {
    /** Sets the configuration for this BPDConnectionDAOFactory */
    public void setConfig(final BPDConnectionDAOConfig config) throws BPDComponentException {
    }

    /**
     * Creates a DAO for this components
     * @return DAO for a BPDFlow connection
     */
    public BPDConnectionDAO createDAO() throws BPDComponentException {
        // Stateless factory; setConfig ignores its config, so every call returns a new independent
        // DAO.
        return new SequenceFlowDAO();
    }
}
