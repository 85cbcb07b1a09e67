/*
 * Stateless marker Filter; the class type is the only information it carries.
 */
package com.alvilin.server.ejb.persistence;

public class FindNamedFilter implements Filter {

	public FindNamedFilter() {
	}
}
