package com.alvilin.gwtcommon.client.security;

/**
 * Thrown if operation can not be performed under given authorization
 *
 */
public class AuthorizationDeniedException extends Exception 
{
	/**
	 * The message is passed unchanged to Exception, so callers can show it as the reason for the
	 * refusal.
	 */
	public AuthorizationDeniedException(String message)
	{
		super(message);
	}
}
