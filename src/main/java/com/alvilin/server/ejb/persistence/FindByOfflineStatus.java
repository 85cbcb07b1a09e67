/*
 * Filter on an offline flag; unlike the other filters here, setOffline lets the flag change after
 * construction.
 */
package com.alvilin.server.ejb.persistence;

public class FindByOfflineStatus implements Filter{

	private boolean isOffline;
	
	public FindByOfflineStatus(boolean in)
	{
		this.isOffline = in;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	
	
}
