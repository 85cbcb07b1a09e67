/*
 * Contract for loading process instances by their own id, by user or by task; data failures are
 * reported as DAOException.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.BPDInstance;

import java.util.Collection;

public interface BPDInstanceDAO {
	
	public BPDInstance findBPDInstanceById(long bpdInstanceId) throws DAOException;
	
	public Collection<BPDInstance> findBPDInstancesByUserId(long userId) throws DAOException;
	
	public BPDInstance findBPDInstanceByTaskId(long taskId) throws DAOException;

}
