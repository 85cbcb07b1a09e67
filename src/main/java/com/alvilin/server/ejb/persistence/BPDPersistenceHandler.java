/*
 * Binds the favorite-creating exposable-items handler to BPD transfer data helpers stored through
 * a BPDTransferDataHelperDAO.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.BPDTransferDataHelperDAO;

public class BPDPersistenceHandler extends
		ExposableItemsHandler<POType.BPD, BPDTransferDataHelper> {
	
	/**
	 * allowName is handed up as the duplicate-check flag, and the security context comes from the
	 * registry.
	 */
	public BPDPersistenceHandler(BPDTransferDataHelperDAO dao, boolean allowName) {
		super(dao, allowName);
	}
	
	public BPDPersistenceHandler(BPDTransferDataHelperDAO dao, boolean allowName, SecurityContext sc) {
		super(dao, allowName, sc);
	}
}
