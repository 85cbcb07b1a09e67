/*
 * Contract for loading a BPD record by the id of one of its instances.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.BPD;

public interface BPDDAO {
	
	public BPD findBPDByBPDInstanceId(long bpdInstanceId) throws DAOException;

}
