/*
 * Stateless marker Filter; callers select behavior by its type alone.
 */
package com.alvilin.server.ejb.persistence;

public class FindOnlyToolkitsFilter implements Filter {

	public FindOnlyToolkitsFilter() {
	}

}
