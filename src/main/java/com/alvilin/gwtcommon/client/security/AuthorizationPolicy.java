package com.alvilin.gwtcommon.client.security;

/**
 * Marker for an authorization policy that could be applied in certain cases
 *
 */
public interface AuthorizationPolicy 
{
}
