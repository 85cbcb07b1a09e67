/*
 * Defines the contract every registry source fulfils: user and role lookups, listings, existence
 * checks, a module id and an initialisation hook taking an options map.
 */
package com.alvilin.userorg;

import java.math.BigDecimal;
import java.util.Map;

import javax.ejb.EJBContext;

public interface AppServerUserRegistryInterface {


	String getCurrentUsername( EJBContext context );

	String getPrincipalDescription( String principal );

	String[] getUserMemberOf( String principal );

	String[] getRoleMembers( String role );

	String[] getAllUsers();

	BigDecimal getIdFromPrincipalName( String principal );


	boolean userExists( String user );

	String[] getAllRoles();

	boolean roleExists(String role);

	String getRoleDescription(String role);

	String[] getUsersWithFilter(String filter, int limit);

	String getModuleID();

	void 	initUserRegistryModule(Map options);
}
