/*
 * Creates the DAO for activity flow components: each createDAO call returns a new BPDActivityDAO,
 * and the configuration passed to setConfig is not used.
 */
package com.alvilin.bpd.component.flowcomponent.activity.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.core.config.common.BPDFlowComponentDAOConfig;

/**
 * Factory class for generating BPD Activity DAO objects
 */
public class BPDActivityDAOFactory extends BPDFlowComponentDAOFactory {
    @Override
    public void setConfig(BPDFlowComponentDAOConfig config) throws BPDComponentException {
    }

    @Override
    public BPDFlowComponentDAO createDAO() throws BPDComponentException {
        return new BPDActivityDAO();
    }
}
