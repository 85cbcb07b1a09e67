package com.alvilin.server.ejb.security;

import com.alvilin.server.ejb.persistence.Filter;

/**
 * A filter for regular groups.
 */
public class RegularGroupsFilter implements Filter {

}
