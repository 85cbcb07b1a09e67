/*
 * Supplies EventDAO objects to the generic DAO factory lookup. It keeps no configuration and
 * builds a new EventDAO on every createDAO call.
 */
package com.alvilin.bpd.component.flowcomponent.event.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.core.config.common.BPDFlowComponentDAOConfig;

public class EventDAOFactory extends BPDFlowComponentDAOFactory {
	
	/**
	 * The DAO settings passed in are ignored.
	 */
	public void setConfig(BPDFlowComponentDAOConfig config) throws BPDComponentException {
	}
	
	public BPDFlowComponentDAO createDAO() throws BPDComponentException {
		return new EventDAO();
	}
}
