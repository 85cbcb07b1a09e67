/*
 * Connects Epv objects stored through an EpvDAO to the exposable-items handler and its favorite
 * bookkeeping.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.EpvDAO;

public class EPVPersistenceHandler extends
		ExposableItemsHandler<POType.Epv, Epv> {
	
	public EPVPersistenceHandler(EpvDAO dao, boolean allowName) {
		super(dao, allowName);
	}
	
	/**
	 * The given security context is used instead of the registry one.
	 */
	public EPVPersistenceHandler(EpvDAO dao, boolean allowName, SecurityContext sc) {
		super(dao, allowName, sc);
	}
}
