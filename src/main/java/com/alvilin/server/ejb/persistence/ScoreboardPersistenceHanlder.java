/*
 * Puts Scoreboard objects stored through a ScoreboardDAO under the exposable-items handler, whose
 * saves create favorites in repository environments and whose removals clear them.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.ScoreboardDAO;

public class ScoreboardPersistenceHanlder extends
		ExposableItemsHandler<POType.Scoreboard, Scoreboard> {
	
	public ScoreboardPersistenceHanlder(ScoreboardDAO dao, boolean allowName) {
		super(dao, allowName);
	}
	
	/**
	 * This overload takes an explicit security context instead of the registry one.
	 */
	public ScoreboardPersistenceHanlder(ScoreboardDAO dao, boolean allowName, SecurityContext sc) {
		super(dao, allowName, sc);
	}
}
