/*
 * Ties Report objects stored through a ReportDAO to the exposable-items handler, so saves create
 * favorites in repository environments and removals clear them.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.ReportDAO;

public class ReportPersistenceHandler extends
		ExposableItemsHandler<POType.Report, Report> {
	
	public ReportPersistenceHandler(ReportDAO dao, boolean allowName) {
		super(dao, allowName);
	}
	
	/**
	 * This overload takes an explicit security context instead of the registry one.
	 */
	public ReportPersistenceHandler(ReportDAO dao, boolean allowName, SecurityContext sc) {
		super(dao, allowName, sc);
	}
	
}
