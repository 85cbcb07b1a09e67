/*
 * Decides whether a permission is granted by testing membership, either in the repository
 * permission set of a SecurityContext or in a plain permission list; the static flag below is the
 * only state.
 */
package com.alvilin.gwtcommon.client.security;

import com.google.gwt.user.client.Window;
import com.alvilin.gwtcommon.client.clientObjects.ClientPermission;

import java.util.List;

/**
 * Utility methods for authorization checks
 *
 */
public class AuthorizationUtils 
{
	/**
	 * When true, each repository check first shows the context and the requested permission in a
	 * browser alert.
	 */
	private static boolean debug = false;
	
	public static boolean checkRepositoryPermission(SecurityContext userContext, ClientPermission permission) 
	{		
		if (debug)
			Window.alert(userContext.toString()+"\n"+permission.toString());
		
		if (userContext.getRepoPermissions().contains(permission)) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	public static boolean checkPermission(List<ClientPermission> userPermissions, ClientPermission permission) 
    {
        if (userPermissions.contains(permission)) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    }
}
