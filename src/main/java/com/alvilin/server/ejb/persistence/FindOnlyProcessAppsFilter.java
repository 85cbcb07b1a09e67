package com.alvilin.server.ejb.persistence;

/**
 * Filter to return only process apps.
 */
public class FindOnlyProcessAppsFilter implements Filter {

	/**
	 * Carries no state; the filter's type alone is the criterion.
	 */
	public FindOnlyProcessAppsFilter() {
	}

}
