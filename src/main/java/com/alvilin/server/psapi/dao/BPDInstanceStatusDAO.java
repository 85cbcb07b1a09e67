/*
 * Contract for listing process instance status names.
 */
package com.alvilin.server.psapi.dao;

import java.util.List;

public interface BPDInstanceStatusDAO {
	
	public List findBPDInstanceStatus() throws DAOException;

}
