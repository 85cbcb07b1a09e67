/*
 * Hands TWProcess objects stored through a TWProcessDAO to the exposable-items handler, whose
 * saves create favorites in repository environments and whose removals clear them.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.TWProcessDAO;

public class TWProcessPersistenceHandler extends
		ExposableItemsHandler<POType.TWProcess, TWProcess> {
	
	public TWProcessPersistenceHandler(TWProcessDAO dao, boolean allowName) {
		super(dao, allowName);
	}
	
	/**
	 * This overload takes an explicit security context instead of the registry one.
	 */
	public TWProcessPersistenceHandler(TWProcessDAO dao, boolean allowName, SecurityContext sc) {
		super(dao, allowName, sc);
	}
}
